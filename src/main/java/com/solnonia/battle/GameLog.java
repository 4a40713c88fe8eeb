/*
 * Static debug logger that writes to standard error. Every overload checks the private enabled
 * flag first and prints a line only when it is true. The flag starts false and nothing here sets
 * it, so as shown each call prints nothing.
 */
package com.solnonia.battle;

public final class GameLog
{
    /**
     * Gate shared by all overloads; when false, the message text is still built by callers but
     * nothing is printed.
     */
    private static boolean enabled;
    public static GameLog instance;
    
    /**
     * Resets the shared state when the class loads, before any log call.
     */
    static
    {
        instance = null;
        enabled = false;
    }

    /**
     * The Integer parameter accepts boxed values, so an int argument is autoboxed, and a null
     * prints as "null".
     */
    public static void log(Integer value)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>  " + value + "     -------");
        }
    }

    /**
     * Prints both values on one line, separated by arrows.
     */
    public static void log(Integer value1, byte value2)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>   " + value1 + "   <<<<<<<<<<<  " + value2 + "     -------");
        }
    }

    public static void log(String string)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>  " + string + "     -------");
        }
    }

    public static void log(String string, byte value)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>  " + string + "  <<<<<<<<<<<  " + value + "     -------");
        }
    }

    public static void log(String string, Integer value)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>  " + string + "  <<<<<<<<<<<  " + value + "     -------");
        }
    }

    /**
     * Same layout as the other pairs, with a Long value.
     */
    public static void log(String string, Long value)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>   " + string + "   <<<<<<<<<<<  " + value + "     -------");
        }
    }

    public static void log(String string, short value)
    {
        if (enabled)
        {
            System.err.println("GameLOG>>>>>>>>>>  " + string + "  <<<<<<<<<<<  " + value + "     -------");
        }
    }
}
