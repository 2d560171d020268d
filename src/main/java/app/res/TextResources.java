/*
 * Holds the string id of the generic error text; resolve it with getString before showing it.
 */
package app.res;

import de.zentedor.dehoust.app.R;

/**
 * The text resources the libraries fall back to.
 */
public final class TextResources
{
    public static final int defaultError = R.string.base_default_error;
}
