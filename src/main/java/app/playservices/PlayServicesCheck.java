package app.playservices;

import android.content.Context;

import com.google.android.gms.common.d_2;

import app.article.ParserDebug;

public final class PlayServicesCheck {
	/**
	 * Only a result of zero counts as available. Any exception is logged and reported as
	 * unavailable.
	 */
	public static final boolean isAvailable(Context context) {
		try {
			return d_2.n().g(context) == 0;
		} catch (Exception exception) {
			ParserDebug.logError(PlayServicesCheck.class, exception, true);
			return false;
		}
	}
}
