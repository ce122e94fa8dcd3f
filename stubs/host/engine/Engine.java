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
    private static final List<Object> handed = new ArrayList<>();

    public static void told(String name, Object... args)
    {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0) line.append(", ");
            boolean plain = args[i] == null || args[i] instanceof String || args[i] instanceof Number || args[i] instanceof Boolean;
            line.append(plain ? String.valueOf(args[i]) : args[i].getClass().getSimpleName());
            if (!plain) synchronized (calls) { handed.add(args[i]); }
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

    /** The last object of that type the engine was handed (an ad object, a surface), or null. */
    public static <T> T last(Class<T> type)
    {
        synchronized (calls)
        {
            for (int i = handed.size() - 1; i >= 0; i--)
            {
                if (type.isInstance(handed.get(i))) return type.cast(handed.get(i));
            }
            return null;
        }
    }

    public static void clear()
    {
        synchronized (calls)
        {
            calls.clear();
            handed.clear();
        }
    }
}
