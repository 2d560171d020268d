/*
 * Holds two integer resource identifier constants used as compile-time values.
 */
package app.res;

public final class StringIds
{
    public static final int colorGaugeBackground = 2131099779;
    public static final int colorCurrentProject = 2131099780;
}
