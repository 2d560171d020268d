package app.res;

import de.zentedor.dehoust.app.R;

/**
 * Strings of the checklist views.
 */
public final class StringIds2
{
	public static final int a = R.string.cscl_gps_confirm_title;
	public static final int b = R.string.cscl_address_saved;
	public static final int c = R.string.cscl_gps_confirm_header;
	public static final int d = R.string.cscl_gps_confirm_label;
	public static final int defaultName = R.string.cscl_default_name;
	public static final int emptyText = R.string.cscl_empty_text;
	public static final int f = R.string.cscl_new_project_message;
	public static final int g = R.string.cscl_footer_finish;
	public static final int h = R.string.cscl_no_addresses;
	public static final int j = R.string.cscl_edit;
	public static final int k = R.string.cscl_new_project_title;
	public static final int l = R.string.cscl_rename_title;
	public static final int m = R.string.cscl_sort_title;
	public static final int o = R.string.cscl_new_project_name;
	public static final int orderByDate = R.string.cscl_order_by_date;
	public static final int orderByName = R.string.cscl_order_by_name;
	public static final int orderBySync = R.string.cscl_order_by_sync;
	public static final int p = R.string.cscl_footer_next;
	public static final int q = R.string.cscl_rename_cancel;
	public static final int r = R.string.cscl_cancel;
	public static final int s = R.string.cscl_rename_ok;
	public static final int t = R.string.cscl_ok;
}
