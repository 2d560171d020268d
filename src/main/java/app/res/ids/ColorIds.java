package app.res.ids;

import de.zentedor.dehoust.app.R;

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
	/** header title and tool bar of the project page */
	public static final int primary = R.color.base_primary;
	public static final int tool_bar_text = R.color.base_tool_bar_text;
	/** CsActionList text of buttons not selected, styles 1 and 2 */
	public static final int actionText1 = R.color.base_action_text_1;
	public static final int actionText2 = R.color.base_action_text_2;
}
