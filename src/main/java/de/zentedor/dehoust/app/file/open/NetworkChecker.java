/*
 * Reports whether an active network is connected, returning false when the connectivity service or
 * the active network info is null.
 */
package de.zentedor.dehoust.app.file.open;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {

	public static final boolean isOnline(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
