package RunLoop;

/** Stand-in for the engine runtime's run loop, handed to the action parameter getters. */
public class CRun
{
}
