/*
 * Names the string ids of the checklist screens: GPS address confirmation, saved-address notice,
 * project creation, renaming, sorting and page footers. Each field holds an id, and the text comes
 * from getString or setText(int), so it follows the device language when a translation exists.
 */
package app.res;

import de.zentedor.dehoust.app.R;

/**
 * Strings of the checklist views.
 */
public final class StringIds2
{
	public static final int gpsConfirmTitle = R.string.cscl_gps_confirm_title;
	public static final int addressSaved = R.string.cscl_address_saved;
	public static final int gpsConfirmHeader = R.string.cscl_gps_confirm_header;
	public static final int gpsConfirmLabel = R.string.cscl_gps_confirm_label;
	public static final int defaultName = R.string.cscl_default_name;
	public static final int emptyText = R.string.cscl_empty_text;
	public static final int newProjectMessage = R.string.cscl_new_project_message;
	public static final int footerFinish = R.string.cscl_footer_finish;
	public static final int noAddresses = R.string.cscl_no_addresses;
	public static final int edit = R.string.cscl_edit;
	public static final int newProjectTitle = R.string.cscl_new_project_title;
	public static final int renameTitle = R.string.cscl_rename_title;
	public static final int sortTitle = R.string.cscl_sort_title;
	public static final int newProjectName = R.string.cscl_new_project_name;
	/**
	 * The three order strings are separate resources, one for each sort key: date, name and sync.
	 */
	public static final int orderByDate = R.string.cscl_order_by_date;
	public static final int orderByName = R.string.cscl_order_by_name;
	public static final int orderBySync = R.string.cscl_order_by_sync;
	public static final int footerNext = R.string.cscl_footer_next;
	/**
	 * renameCancel and renameOk are separate resources from cancel and ok, so changing the wording
	 * of one pair leaves the other unchanged.
	 */
	public static final int renameCancel = R.string.cscl_rename_cancel;
	public static final int cancel = R.string.cscl_cancel;
	public static final int renameOk = R.string.cscl_rename_ok;
	public static final int ok = R.string.cscl_ok;
}
