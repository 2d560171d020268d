/*
 * Two constants that map the OK and cancel string resources.
 */
package app.shared.core;

import de.zentedor.dehoust.app.R;

/**
 * Texts of the standard dialog buttons.
 */
public final class Strings
{
	public static final int ok = R.string.ui_ok;
	public static final int cancel = R.string.ui_cancel;
}
