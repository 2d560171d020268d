package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * This object contains the style IDs.
 */
public final class StyleIds
{
	/** the style IDs */
	public static final int styleTheme = R.style.AppTheme;
	/**
	 * These fields only alias generated style IDs; renamed styles must be updated here.
	 */
	public static final int styleDialog = R.style.styleDialog;
	/** the dialog themes of DialogDelegate */
	public static final int defaultDialogTheme = R.style.styleDialog;
	public static final int alternateDialogTheme = R.style.ui_dialog_alternate;
}
