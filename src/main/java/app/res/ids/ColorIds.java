package app.res.ids;

/**
 * This class contains the colour IDs.
 */
public final class ColorIds
{
	/**
	 * WebSubpageFragment uses this as the tool bar background colour.
	 */
	public static final int colorBackground = R.color.colorBackground;
	public static final int colorSecondary = R.color.colorSecondary;
	public static final int colorOutline = R.color.colorOutline;
}
