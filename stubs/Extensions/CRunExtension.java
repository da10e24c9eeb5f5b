package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Services.CBinaryFile;
import android.content.Intent;

/**
 * Stand-in for the engine runtime's base of extension objects: what the runtime calls on an
 * object. Not the engine's code.
 */
public abstract class CRunExtension
{
	public static final int REFLAG_DISPLAY = 2;
	public CExtension ho;	// the object as the runtime holds it
	public CRun rh;			// the run loop

	public abstract boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version);
	public abstract void destroyRunObject(boolean bFast);
	public abstract void pauseRunObject();
	public abstract void continueRunObject();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract int getNumberOfConditions();
	public abstract boolean condition(int num, CCndExtension cnd);
	public abstract void action(int num, CActExtension act);
	public abstract CValue expression(int num);
}
