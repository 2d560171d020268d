/*
 * Gathers view ids of the inspection screens together with ids used as keys. Every R.id value is
 * distinct, so a key never clashes with a view id or another key.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * View ids and bundle keys of the oil-tank inspection screens.
 */
public final class ResourceIds
{
	public static final int btnLeft = R.id.ots_btn_left;
	public static final int button = R.id.ots_button;
	public static final int buttonView = R.id.ots_button_view;
	public static final int closeButton = R.id.ots_close_button;
	public static final int extraKey = R.id.ots_extra_key;
	public static final int header = R.id.ots_header;
	public static final int imageZoom = R.id.ots_image_zoom;
	public static final int infoButton = R.id.ots_info_button_view;
	public static final int info_button = R.id.ots_info_button;
	public static final int list_view = R.id.ots_list_view;
	public static final int partPageId = R.id.ots_part_page_id;
	public static final int pdf_button = R.id.ots_pdf_button;
	public static final int projectsOverviewId = R.id.ots_projects_overview_id;
	/**
	 * radioGroup borrows the checklist id cscl_radio_group, the same value as ViewIds.RADIO_GROUP,
	 * so it finds the radio group in checklist layouts.
	 */
	public static final int radioGroup = R.id.cscl_radio_group;
	public static final int returnCodeId = R.id.ots_return_code_id;
	public static final int second_button = R.id.ots_second_button;
	public static final int second_button_area = R.id.ots_second_button_area;
	public static final int status_layout = R.id.ots_status_layout;
	public static final int subpageExtra = R.id.ots_subpage_extra;
	public static final int text_view = R.id.ots_text_view;
	/**
	 * toolBar and tool_bar hold the same id, while toolBarId below is the checklist toolbar id,
	 * the same as ViewIds.toolbar, and finds a different view.
	 */
	public static final int toolBar = R.id.ots_tool_bar;
	public static final int toolBarId = R.id.cscl_toolbar;
	public static final int tool_bar = R.id.ots_tool_bar;
	public static final int tvTitle = R.id.ots_tv_title;
	public static final int webView = R.id.ots_web_view;
}
