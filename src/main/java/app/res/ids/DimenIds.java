/*
 * Gives CsActionList's horizontal and vertical action padding as dimension ids, to be read with
 * getDimensionPixelSize or a similar call.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Dimensions of CsActionList.
 */
public final class DimenIds
{
	public static final int actionPaddingHorizontal = R.dimen.base_action_padding_horizontal;
	public static final int actionPaddingVertical = R.dimen.base_action_padding_vertical;
}
