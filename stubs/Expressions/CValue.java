package Expressions;

/** Stand-in for the engine runtime's expression value: a number or a text. */
public class CValue
{
	private int intValue;
	private String stringValue;

	public void forceInt(int value)
	{
		intValue = value;
		stringValue = null;
	}
	public void forceString(String value)
	{
		intValue = 0;
		stringValue = value;
	}
	public int getInt()
	{
		return intValue;
	}
	public String toString()
	{
		return stringValue != null ? stringValue : String.valueOf(intValue);
	}
}
