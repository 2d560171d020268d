/*
 * Resource ids of the left and right header icons, taken from the generated R class.
 */
package app.core.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Icons of the oil-tank inspection header.
 */
public final class DrawableIds
{
	public static final int header_left_icon = R.drawable.ots_header_left_icon;
	public static final int header_right_icon = R.drawable.ots_header_right_icon;
}
