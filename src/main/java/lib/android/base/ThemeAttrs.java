/*
 * Exposes two of R's color fields as constants under this class, so code reads them from here
 * without naming R.
 */
package lib.android.base;

import de.zentedor.dehoust.app.R;

/**
 * Colour resources of the system bars that BaseActivity applies by default (ViewUtils.getColor reads
 * them as colour ids; 0 would mean "not set").
 */
public final class ThemeAttrs
{
	public static final int statusBarColorAttr = R.color.ui_status_bar;
	public static final int navigationBarColorAttr = R.color.ui_navigation_bar;
}
