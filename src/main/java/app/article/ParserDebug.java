/*
 * Holds the debug switch and the logging entry points that the parsers call. debug is computed
 * once, when the class loads, from readDebugFlag, which always returns false, so every branch
 * guarded by it is skipped.
 */
package app.article;

import androidx.annotation.NonNull;

/**
 * Logging hooks used by the parsers; the log methods do nothing.
 */
public final class ParserDebug
{
    public static final boolean debug = readDebugFlag();

    public static final void logDebug(@NonNull Object src, @NonNull Object value)
    {
    }

    public static final void logError(@NonNull Object src, @NonNull Object value, boolean wtf)
    {
    }

    public static final void logInfo(@NonNull Object src, @NonNull Object value)
    {
    }

    public static final void logVerbose(@NonNull Object src, @NonNull Object value)
    {
    }

    public static final void logWarn(@NonNull Object src, @NonNull Object value)
    {
    }

    public static final void logTrace(@NonNull Object src, @NonNull Object value)
    {
    }

    /**
     * Returns false unconditionally after the Flags.ignore call.
     */
    private static boolean readDebugFlag()
    {
        Flags.ignore(false);
        return false;
    }
}
