/*
 * Holds the colour id of the contact list background; resolve it before setting it on a view.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Colours of the UI framework's lists.
 */
public final class ColorRes
{
	public static final int contact_list_background = R.color.ui_contact_list_background;
}
