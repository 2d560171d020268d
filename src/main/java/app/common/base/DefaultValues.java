package app.common.base;

import de.zentedor.dehoust.app.R;

/**
 * Texts of the permission dialogs used when the caller's options name none.
 */
public final class DefaultValues
{
	/** title of both permission dialogs */
	public static final int DEFAULT_THEME_ID = R.string.ui_permission_title;
	/** message of the settings dialog after a permanent denial */
	public static final int DEFAULT_DIALOG_STYLE = R.string.ui_permission_denied_message;
	/** list title of the settings dialog after a permanent denial */
	public static final int DEFAULT_THEME_STYLE = R.string.ui_permission_denied_list;
	/** message of the explanation dialog before the request */
	public static final int DEFAULT_MESSAGE_RES = R.string.ui_permission_message;
	/** list title of the explanation dialog before the request */
	public static final int DEFAULT_GROUPS_DIALOG_STYLE = R.string.ui_permission_list;
}
