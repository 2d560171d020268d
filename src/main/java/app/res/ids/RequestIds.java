/*
 * Names integer resources whose values serve as request codes for the GPS dialog and settings,
 * location, questionnaire, scan, subpage and wheel flows. Each field holds the resource id, not
 * the code itself, so the code must first be read with Resources.getInteger.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Request codes (integer resources, read through ResourceRef).
 */
public final class RequestIds
{
	public static final int gpsDialogId = R.integer.request_gps_dialog_id;
	public static final int gpsSettingsId = R.integer.request_gps_settings_id;
	public static final int locationId = R.integer.request_location_id;
	public static final int questionnaireId = R.integer.request_questionnaire_id;
	public static final int scanId = R.integer.request_scan_id;
	public static final int subpageId = R.integer.request_subpage_id;
	public static final int wheelId = R.integer.request_wheel_id;
}
