/*
 * Holds one integer layout resource identifier as a compile-time constant.
 */
package app.res;

public final class LayoutIds
{
    public static final int layoutMain = 2130903047;
}
