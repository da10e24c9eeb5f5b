package Actions;

import RunLoop.CRun;

/** Stand-in for the engine runtime's action: its parameters, as the event sheet gives them. */
public class CActExtension
{
	private final Object[] params;

	public CActExtension(Object... params)
	{
		this.params = params;
	}
	public String getParamExpString(CRun rh, int num)
	{
		return params[num].toString();
	}
	public int getParamExpression(CRun rh, int num)
	{
		return Integer.parseInt(params[num].toString().trim());
	}
}
