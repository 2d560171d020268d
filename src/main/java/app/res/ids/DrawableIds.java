/*
 * Constants that map names to the app's generated Android resource IDs in R: drawables for footer
 * icons and for the button backgrounds of two action-list styles, plus one string-array ID. The
 * class holds no state and computes nothing.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * This class contains the array IDs.
 */
public final class DrawableIds
{
	/**
	 * Holds a string-array resource ID, not a drawable; WebSubpageFragment reads it with
	 * StringUtils.getStringArrayResource and passes the strings to LinkOpener.setPatterns before
	 * its web view loads the URL.
	 */
	public static final int backgroundDrawable = R.array.linkOpenerPatterns;
	/** footer icons of the question pages and of the projects overview */
	public static final int footerIconPrimary = R.drawable.base_footer_icon_primary;
	public static final int footerIconSecondary = R.drawable.base_footer_icon_secondary;
	/** CsActionList button backgrounds, styles 1 and 2 */
	public static final int actionVerticalUnselectedLast1 = R.drawable.base_action_vertical_unselected_last_1;
	/**
	 * Only the first and last entries come in horizontal and vertical forms; the middle and single
	 * entries have one drawable each for selected and unselected.
	 */
	public static final int actionHorizontalUnselectedFirst1 = R.drawable.base_action_horizontal_unselected_first_1;
	public static final int actionUnselectedMiddle1 = R.drawable.base_action_unselected_middle_1;
	public static final int actionHorizontalUnselectedLast1 = R.drawable.base_action_horizontal_unselected_last_1;
	public static final int actionUnselectedSingle1 = R.drawable.base_action_unselected_single_1;
	public static final int actionVerticalUnselectedFirst1 = R.drawable.base_action_vertical_unselected_first_1;
	public static final int actionVerticalSelectedLast1 = R.drawable.base_action_vertical_selected_last_1;
	public static final int actionHorizontalSelectedFirst1 = R.drawable.base_action_horizontal_selected_first_1;
	public static final int actionSelectedMiddle1 = R.drawable.base_action_selected_middle_1;
	public static final int actionHorizontalSelectedLast1 = R.drawable.base_action_horizontal_selected_last_1;
	public static final int actionSelectedSingle1 = R.drawable.base_action_selected_single_1;
	public static final int actionVerticalSelectedFirst1 = R.drawable.base_action_vertical_selected_first_1;
	/**
	 * Style 2 repeats the twelve style 1 entries in the same order, differing only in the suffix
	 * of the resource name.
	 */
	public static final int actionVerticalUnselectedLast2 = R.drawable.base_action_vertical_unselected_last_2;
	public static final int actionHorizontalUnselectedFirst2 = R.drawable.base_action_horizontal_unselected_first_2;
	public static final int actionUnselectedMiddle2 = R.drawable.base_action_unselected_middle_2;
	public static final int actionHorizontalUnselectedLast2 = R.drawable.base_action_horizontal_unselected_last_2;
	public static final int actionUnselectedSingle2 = R.drawable.base_action_unselected_single_2;
	public static final int actionVerticalUnselectedFirst2 = R.drawable.base_action_vertical_unselected_first_2;
	public static final int actionVerticalSelectedLast2 = R.drawable.base_action_vertical_selected_last_2;
	public static final int actionHorizontalSelectedFirst2 = R.drawable.base_action_horizontal_selected_first_2;
	public static final int actionSelectedMiddle2 = R.drawable.base_action_selected_middle_2;
	public static final int actionHorizontalSelectedLast2 = R.drawable.base_action_horizontal_selected_last_2;
	public static final int actionSelectedSingle2 = R.drawable.base_action_selected_single_2;
	public static final int actionVerticalSelectedFirst2 = R.drawable.base_action_vertical_selected_first_2;
}
