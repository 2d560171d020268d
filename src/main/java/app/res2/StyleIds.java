/*
 * Holds one constant integer resource identifier, referenced by its name.
 */
package app.res2;

public final class StyleIds {
    public static final int downloadFailed = 2131689909;
}
