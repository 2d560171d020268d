/*
 * Holds one integer style resource identifier as a compile-time constant.
 */
package app.res;

public final class StyleIds
{
    public static final int styleDialog = 2131755557;
}
