/*
 * Holds the string ids of the download confirmation dialog, its confirm button, and the progress
 * dialog's title and message.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Texts of the download flow (FileTransferDialogs).
 */
public final class TextRes
{
	public static final int confirmTitle = R.string.ui_download_confirm_title;
	public static final int confirmButton = R.string.ui_download_confirm_button;
	public static final int downloadTitle = R.string.ui_download_title;
	public static final int downloadMessage = R.string.ui_download_message;
}
