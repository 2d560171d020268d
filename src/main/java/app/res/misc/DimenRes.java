/*
 * Holds the dimension id for the height of the contact list separators.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Dimensions of the UI framework's lists.
 */
public final class DimenRes
{
	public static final int contact_separator_height = R.dimen.ui_contact_separator_height;
}
