/*
 * Gives the UI framework's layout ids the names its views inflate by. These are the wheel picker
 * column and screen, default content, image-text and simple rows, camera view, contact item,
 * dialog title, download progress, marker item and subpage.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Aliases of the UI framework's layouts.
 */
public final class LayoutRes
{
	public static final int COLUMN_LAYOUT = R.layout.ui_wheel_column;
	public static final int CS_WHEEL_VIEW_ACTIVITY = R.layout.ui_wheel_view_activity;
	public static final int DEFAULT_CONTENT = R.layout.ui_default_content;
	public static final int IMAGE_TEXT = R.layout.ui_image_text;
	public static final int SIMPLE_ROW = R.layout.ui_simple_row;
	public static final int cameraView = R.layout.ui_camera_view;
	public static final int contact_list_item = R.layout.ui_contact_list_item;
	public static final int dialogCustomTitle = R.layout.ui_dialog_custom_title;
	public static final int downloadProgress = R.layout.ui_download_progress;
	public static final int markerItem = R.layout.ui_marker_item;
	public static final int subpage = R.layout.ui_subpage;
}
