/*
 * Names drawable ids for the camera torch button, the map marker and the contact list items. The
 * four contact item backgrounds come in plain, first, last and single variants, so a row can match
 * its place in the list.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Drawables of the UI framework's views.
 */
public final class DrawableRes
{
	public static final int cameraTorch = R.drawable.ui_camera_torch;
	/**
	 * Same id as DefaultRes.DEFAULT_BACKGROUND.
	 */
	public static final int DEFAULT_BACKGROUND = R.drawable.ui_default_background;
	public static final int markerIcon = R.drawable.ui_marker_icon;
	public static final int contact_imprint = R.drawable.ui_contact_imprint;
	public static final int contact_item_background = R.drawable.ui_contact_item_background;
	public static final int contact_item_background_first = R.drawable.ui_contact_item_background_first;
	public static final int contact_item_background_last = R.drawable.ui_contact_item_background_last;
	public static final int contact_item_background_single = R.drawable.ui_contact_item_background_single;
}
