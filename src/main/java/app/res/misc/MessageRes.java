/*
 * Holds the string id of the error toast text; Toast.makeText also accepts such an id directly.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Messages shown by the UI framework.
 */
public final class MessageRes
{
	public static final int ERROR_TOAST = R.string.ui_error_toast;
}
