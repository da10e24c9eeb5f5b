package RunLoop;

/** Stand-in for the engine runtime's creation info of an object; this object reads nothing from it. */
public class CCreateObjectInfo
{
}
