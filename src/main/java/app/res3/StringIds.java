/*
 * Two constants that point at the history-delete yes and no string resources, under title and
 * message names.
 */
package app.res3;

import de.zentedor.dehoust.app.R;

/**
 * Texts of the history's delete confirmation; the dialog shows them on its positive and negative
 * buttons.
 */
public final class StringIds {
	public static final int titleResId = R.string.zxing_history_delete_yes;
	public static final int messageResId = R.string.zxing_history_delete_no;
}
