/*
 * The engine stand-in's record: every call the game makes into the engine, in order. Each call is
 * printed as "engine <- Name(args)" and kept for tests to read.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public final class Engine
{
    private static final List<String> calls = new ArrayList<>();

    public static void told(String name, Object... args)
    {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0) line.append(", ");
            line.append(args[i]);
        }
        line.append(')');
        synchronized (calls)
        {
            calls.add(line.toString());
        }
        System.out.println("engine <- " + line);
    }

    /** The calls so far, oldest first. */
    public static List<String> calls()
    {
        synchronized (calls)
        {
            return new ArrayList<>(calls);
        }
    }

    public static void clear()
    {
        synchronized (calls)
        {
            calls.clear();
        }
    }
}
