package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * This class contains the array IDs.
 */
public final class DrawableIds
{
	/**
	 * Despite the field name, this is an array resource, read as the link opener patterns.
	 */
	public static final int backgroundDrawable = R.array.linkOpenerPatterns;
	/** footer icons of the question pages and of the projects overview */
	public static final int footerIconPrimary = R.drawable.base_footer_icon_primary;
	public static final int footerIconSecondary = R.drawable.base_footer_icon_secondary;
}
