/*
 * Five resource ids for the GPS address dialog: the not-found message, the disabled title and
 * message, and the settings and cancel buttons.
 */
package app.shared.tools.gps;

import de.zentedor.dehoust.app.R;

/**
 * Strings of the GPS address dialog.
 */
public final class StringIds
{
	public static final int addressNotFound = R.string.cs_gps_address_not_found;
	public static final int gpsDisabledTitle = R.string.cs_gps_disabled_title;
	public static final int gpsDisabledMessage = R.string.cs_gps_disabled_message;
	public static final int openSettings = R.string.cs_gps_open_settings;
	public static final int cancel = R.string.cs_gps_cancel;
}
