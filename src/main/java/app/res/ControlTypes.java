/*
 * Collects the layout ids the checklist views inflate, under the names those views use, so a
 * layout can be renamed in one place. Several fields are aliases of the same layout: the *_LAYOUT
 * and elem* names repeat ids that also have a STYLE_* name. Each field holds a resource id
 * resolved when the app is built, so renaming or deleting a layout file stops this class from
 * compiling.
 */
package app.res;

import de.zentedor.dehoust.app.R;

/**
 * Layouts of the checklist views: the row wrappers (TYPE_*), the question contents (STYLE_*) and the part views.
 */
public final class ControlTypes
{
	/**
	 * ADDRESS_LAYOUT, BOOL_LAYOUT, COMBO_LAYOUT and DATE_LAYOUT hold the same ids as
	 * STYLE_ADDRESS, STYLE_BOOL, STYLE_COMBO and STYLE_DATE, so a view inflated through either
	 * name is identical.
	 */
	public static final int ADDRESS_LAYOUT = R.layout.cscl_style_address;
	public static final int BOOL_LAYOUT = R.layout.cscl_style_bool;
	public static final int COMBO_LAYOUT = R.layout.cscl_style_combo;
	public static final int DATE_LAYOUT = R.layout.cscl_style_date;
	public static final int F = R.layout.cscl_projects_header_row;
	public static final int L = R.layout.cscl_address_confirm_dialog;
	/**
	 * Same id as STYLE_LONG_STRING.
	 */
	public static final int LONG_STRING_LAYOUT = R.layout.cscl_style_long_string;
	public static final int M = R.layout.cscl_part_page_view;
	public static final int N = R.layout.cscl_part_projects_ov_view;
	/**
	 * Points at the integer style layout, the same id as STYLE_INT.
	 */
	public static final int NUMBER_LAYOUT = R.layout.cscl_style_int;
	public static final int P = R.layout.cscl_address_list_dialog;
	/**
	 * Same id as STYLE_RADIO.
	 */
	public static final int RADIO_LAYOUT = R.layout.cscl_style_radio;
	/**
	 * STYLE_* layouts are the question contents placed inside a row, and the TYPE_* layouts below
	 * are the row wrappers, so a question row needs one of each.
	 */
	public static final int STYLE_ADDRESS = R.layout.cscl_style_address;
	public static final int STYLE_BOOL = R.layout.cscl_style_bool;
	public static final int STYLE_BUTTON = R.layout.cscl_style_button;
	public static final int STYLE_COMBO = R.layout.cscl_style_combo;
	public static final int STYLE_DATE = R.layout.cscl_style_date;
	public static final int STYLE_DOUBLE = R.layout.cscl_style_double;
	public static final int STYLE_IMAGE = R.layout.cscl_style_image;
	public static final int STYLE_INT = R.layout.cscl_style_int;
	public static final int STYLE_LABEL = R.layout.cscl_style_label;
	public static final int STYLE_LONG_STRING = R.layout.cscl_style_long_string;
	public static final int STYLE_RADIO = R.layout.cscl_style_radio;
	public static final int STYLE_STRING = R.layout.cscl_style_string;
	public static final int STYLE_STRING_SELECT = R.layout.cscl_style_string_select;
	/**
	 * TYPE_ADDRESS and TYPE_ADDRESS_MULTILINE are separate wrapper layouts for the same address
	 * content, and TYPE_PLAIN_STRING has no matching STYLE_ entry.
	 */
	public static final int TYPE_ADDRESS = R.layout.cscl_type_address;
	public static final int TYPE_ADDRESS_MULTILINE = R.layout.cscl_type_address_multiline;
	public static final int TYPE_BOOL = R.layout.cscl_type_bool;
	public static final int TYPE_BUTTON = R.layout.cscl_type_button;
	public static final int TYPE_COMBO = R.layout.cscl_type_combo;
	public static final int TYPE_DATE = R.layout.cscl_type_date;
	public static final int TYPE_DOUBLE = R.layout.cscl_type_double;
	public static final int TYPE_IMAGE = R.layout.cscl_type_image;
	public static final int TYPE_INT = R.layout.cscl_type_int;
	public static final int TYPE_LABEL = R.layout.cscl_type_label;
	public static final int TYPE_LONG_STRING = R.layout.cscl_type_long_string;
	public static final int TYPE_PLAIN_STRING = R.layout.cscl_type_plain_string;
	public static final int TYPE_RADIO = R.layout.cscl_type_radio;
	public static final int TYPE_STRING = R.layout.cscl_type_string;
	public static final int TYPE_STRING_SELECT = R.layout.cscl_type_string_select;
	/**
	 * elemString and elemStringSelect repeat STYLE_STRING and STYLE_STRING_SELECT.
	 */
	public static final int elemString = R.layout.cscl_style_string;
	public static final int elemStringSelect = R.layout.cscl_style_string_select;
	/**
	 * pageView and projectView here are layout ids, while ViewIds has fields with the same names
	 * that hold view ids, so the class qualifier decides which kind is meant.
	 */
	public static final int pageRow = R.layout.cscl_page_row;
	public static final int pageView = R.layout.cscl_page_view;
	public static final int projectRow = R.layout.cscl_project_row;
	public static final int projectView = R.layout.cscl_project_view;
	public static final int radioQuestionView = R.layout.cscl_radio_question_view;
	public static final int s = R.layout.cscl_address_list_header;
	public static final int statusHeaderView = R.layout.cscl_status_header_view;
	public static final int stringRow = R.layout.cscl_string_row;
	public static final int toolBarView = R.layout.cscl_tool_bar_view;
}
