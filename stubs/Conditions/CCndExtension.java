package Conditions;

/** Stand-in for the engine runtime's condition; this object reads nothing from it. */
public class CCndExtension
{
}
