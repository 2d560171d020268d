package de.zentedor.dehoust.app.file.open;

import android.content.Context;

import app.article.CameraUtils;

/**
 * Holds one static check and no state.
 */
public final class NetworkChecker {

	public static final boolean isOnline(Context context) {
		return CameraUtils.hasCamera(context);
	}
}
