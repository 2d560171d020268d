package app.res.misc;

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
}
