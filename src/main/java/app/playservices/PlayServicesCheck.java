/*
 * Reports whether Google Play services is usable on the device, treating any exception from the
 * availability check as unavailable and logging it.
 */
package app.playservices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import app.article.ParserDebug;

public final class PlayServicesCheck {
	public static final boolean isAvailable(Context context) {
		try {
			return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
		} catch (Exception exception) {
			ParserDebug.logError(PlayServicesCheck.class, exception, true);
			return false;
		}
	}
}
