/*
 * Collects the view ids that checklist code looks up with findViewById in the inflated checklist
 * layouts. An id is unique within R but may be used in several layouts. findViewById returns the
 * first match below the view it is called on, so a lookup must start from the right row or dialog
 * root. A few fields alias the same id, noted where they occur.
 */
package app.res;

import de.zentedor.dehoust.app.R;

/**
 * View ids looked up in the checklist layouts.
 */
public final class ViewIds
{
	/**
	 * Fields from ADDRESS_TITLE to ZIP cover the address form (street, house number, zip, city,
	 * country), the date row, the two buttons, the value and unit fields and the generic
	 * containers.
	 */
	public static final int ADDRESS_TITLE = R.id.cscl_address_title;
	public static final int CHECKBOX = R.id.cscl_checkbox;
	public static final int CITY = R.id.cscl_city;
	public static final int COUNTRY = R.id.cscl_country;
	public static final int DATE_TITLE = R.id.cscl_date_title;
	public static final int DATE_VALUE = R.id.cscl_date_value;
	public static final int FIRST_BUTTON = R.id.cscl_first_button;
	/**
	 * ADDRESS_LIST and PROJECT_LIST are the list views of the address dialog and the projects
	 * overview.
	 */
	public static final int ADDRESS_LIST = R.id.cscl_address_list;
	public static final int PROJECT_LIST = R.id.cscl_project_list;
	public static final int HOUSE_NUMBER = R.id.cscl_house_number;
	public static final int CONTAINER = R.id.cscl_container;
	public static final int IMAGE = R.id.cscl_image;
	public static final int IME_NEXT_VIEW = R.id.cscl_ime_next_view;
	public static final int LABEL = R.id.cscl_label;
	public static final int CONFIRM_ADDRESS = R.id.cscl_confirm_address;
	public static final int RADIO_GROUP = R.id.cscl_radio_group;
	public static final int ROOT = R.id.cscl_root;
	public static final int SECOND_BUTTON = R.id.cscl_second_button;
	public static final int STREET = R.id.cscl_street;
	public static final int TITLE = R.id.cscl_title;
	public static final int CONFIRM_HEADER = R.id.cscl_confirm_header;
	public static final int UNIT = R.id.cscl_unit;
	public static final int VALUE = R.id.cscl_value;
	/**
	 * Same id as valueEdit below; either name finds the same view.
	 */
	public static final int VALUE_EDIT = R.id.cscl_value_edit;
	public static final int ZIP = R.id.cscl_zip;
	/**
	 * From addressSave to confirmLabel: the button of the address form and the parts of the
	 * address confirmation dialog.
	 */
	public static final int addressSave = R.id.cscl_address_save;
	public static final int confirmOk = R.id.cscl_confirm_ok;
	public static final int confirmCancel = R.id.cscl_confirm_cancel;
	public static final int confirmEdit = R.id.cscl_confirm_edit;
	public static final int confirmTitle = R.id.cscl_confirm_title;
	public static final int confirmLabel = R.id.cscl_confirm_label;
	public static final int addressHeaderText = R.id.cscl_address_header_text;
	/**
	 * Holds the same id as STREET.
	 */
	public static final int l = R.id.cscl_street;
	/**
	 * page* ids are looked up in page rows and project* ids in project rows.
	 */
	public static final int pageChapter = R.id.cscl_page_chapter;
	public static final int pageChapterContainer = R.id.cscl_page_chapter_container;
	public static final int pageCheck = R.id.cscl_page_check;
	public static final int pageDivider = R.id.cscl_page_divider;
	public static final int pageIcon = R.id.cscl_page_icon;
	public static final int pageTitle = R.id.cscl_page_title;
	public static final int pageValue = R.id.cscl_page_value;
	/**
	 * pageView and projectView here are view ids, while the same names in ControlTypes hold layout
	 * ids.
	 */
	public static final int pageView = R.id.cscl_page_view;
	public static final int projectBackground = R.id.cscl_project_background;
	public static final int projectCreationDate = R.id.cscl_project_creation_date;
	public static final int projectEditDate = R.id.cscl_project_edit_date;
	public static final int projectIcon = R.id.cscl_project_icon;
	public static final int projectName = R.id.cscl_project_name;
	public static final int projectSync = R.id.cscl_project_sync;
	public static final int projectView = R.id.cscl_project_view;
	public static final int radioButton = R.id.cscl_radio_button;
	public static final int radioInfoButton = R.id.cscl_radio_info_button;
	public static final int elem = R.id.cscl_elem;
	public static final int selectButton = R.id.cscl_select_button;
	/**
	 * status* ids belong to the status header, and toolBar* ids to the toolbar layout.
	 */
	public static final int statusLeftIcon = R.id.cscl_status_left_icon;
	public static final int statusRightIcon = R.id.cscl_status_right_icon;
	public static final int statusTitle = R.id.cscl_status_title;
	public static final int stringRowContainer = R.id.cscl_string_row_container;
	public static final int stringRowText = R.id.cscl_string_row_text;
	public static final int toolbar = R.id.cscl_toolbar;
	public static final int titleFrame = R.id.cscl_title_frame;
	public static final int titleText = R.id.cscl_title_text;
	public static final int toolBarBackground = R.id.cscl_tool_bar_background;
	public static final int toolBarLeftIcon = R.id.cscl_tool_bar_left_icon;
	public static final int toolBarMalusContainer = R.id.cscl_tool_bar_malus_container;
	public static final int toolBarMalusView = R.id.cscl_tool_bar_malus_view;
	public static final int toolBarRightIcon = R.id.cscl_tool_bar_right_icon;
	public static final int toolBarSubtitle = R.id.cscl_tool_bar_subtitle;
	public static final int toolBarTitle = R.id.cscl_tool_bar_title;
	public static final int toolBarValue = R.id.cscl_tool_bar_value;
	public static final int icon = R.id.cscl_icon;
	/**
	 * Same id as VALUE_EDIT.
	 */
	public static final int valueEdit = R.id.cscl_value_edit;
}
