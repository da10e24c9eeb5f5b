package Objects;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine runtime's side of one extension object: it creates the object from its
 * edit data, hands it actions and expressions, and raises on the next frame the conditions that
 * the object queued. Not the engine's code.
 */
public class CExtension
{
	public final CRunExtension ext;
	private final ArrayList<Integer> queued = new ArrayList<Integer>();
	private final CValue expParam = new CValue();

	public CExtension(CRunExtension ext, byte[] editData)
	{
		this.ext = ext;
		ext.ho = this;
		ext.rh = new CRun();
		ext.createRunObject(new CBinaryFile(editData), new CCreateObjectInfo(), 0);
		MMFRuntime.inst.extensions.add(ext);
	}
	public void destroy()
	{
		MMFRuntime.inst.extensions.remove(ext);
		ext.destroyRunObject(false);
	}
	public void pushEvent(int code, int param)
	{
		queued.add(code);
	}
	public void activityEvent(int code, int param)
	{
		queued.add(code);
	}
	public CValue getExpParam()
	{
		return expParam;
	}
	public void action(int num, Object... params)
	{
		ext.action(num, new CActExtension(params));
	}
	public CValue expression(int num, int param)
	{
		expParam.forceInt(param);
		return ext.expression(num);
	}
	// A frame raises each queued condition through condition() and returns those that were true
	public List<Integer> frame()
	{
		ArrayList<Integer> raised = new ArrayList<Integer>();
		for (int code : queued)
		{
			if (ext.condition(code, new CCndExtension())) raised.add(code);
		}
		queued.clear();
		return raised;
	}
}
