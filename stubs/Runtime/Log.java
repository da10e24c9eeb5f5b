package Runtime;

/** Stand-in for the engine runtime's log: it prints the line. */
public class Log
{
	public static void Log(String line)
	{
		System.out.println(line);
	}
}
