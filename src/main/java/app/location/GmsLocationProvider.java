/*
 * Obtains a location fix through the Play services fused location API, with a time limit.
 * requestUpdates2 only connects the client; onConnected stores the last known location, requests
 * high-accuracy updates and starts a TimeoutThread. A real update stops the timer and goes to the
 * LocationCallback, and if the timer expires first, onValue delivers the stored last location
 * instead, which may be null. Pausing the activity runs removeUpdates2, which stops the timer,
 * removes updates if connected and disconnects.
 */
package app.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import app.article.ParserDebug;
import app.location2.LocationCallback;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.fragment.AnimationStartListener;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;

public final class GmsLocationProvider
		implements GoogleApiClient.ConnectionCallbacks, LocationListener, LifecycleCallbacks.ResumeCallback, LifecycleCallbacks.CreateCallback,
		LifecycleCallbacks.PauseCallback, AnimationStartListener, LifecycleCallbacks.StopCallback,
		LifecycleCallbacks.DestroyCallback {
	private static final String tag = "b";
	private final LocationRequest locationRequest;
	private final GoogleApiClient apiClient;
	/**
	 * Compared by TimeoutThread against elapsed milliseconds before falling back to lastLocation.
	 */
	private final long maxDuration;
	/**
	 * Set in onConnected and read only by onValue, as the fallback after a timeout.
	 */
	private Location lastLocation;
	/**
	 * Replaced on every connection; the previous timer is interrupted first so an older one does
	 * not also fire.
	 */
	private TimeoutThread timeoutThread;
	private final LocationCallback listener;

	public GmsLocationProvider(BaseActivity activity, LocationCallback listener, GoogleApiClient.OnConnectionFailedListener conListener, long fastestInterval,
			long interval, long maxDuration) {
		this.listener = listener;
		this.maxDuration = maxDuration;
		if (activity != null) {
			// Registering as a lifecycle listener is what makes onPause4 end updates when the
			// activity pauses.
			activity.addLifecycleListener(this);
		}

		apiClient = new GoogleApiClient.Builder(activity)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(conListener)
				.build();
		// Both intervals come from the caller; fastestInterval caps how often this listener
		// receives updates even when other clients request them faster.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(interval);
		locationRequest.setFastestInterval(fastestInterval);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void onConnected(Bundle connectionHint) {
		ParserDebug.logDebug(tag, "onConnected()");
		// Read before updates are requested, so a fallback exists even if no update arrives before
		// the timer ends; it is null when no cached fix exists.
		this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
		LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
		if (this.timeoutThread != null) {
			this.timeoutThread.interrupt();
		}
		this.timeoutThread = new TimeoutThread(this.maxDuration, this);
		this.timeoutThread.start();
	}

	public final void removeUpdates2() {
		ParserDebug.logDebug(tag, "removeUpdates()");
		// Stopping the timer first keeps onValue from delivering a fallback after updates have
		// ended.
		if (this.timeoutThread != null) {
			this.timeoutThread.interrupt();
		}
		// Updates are removed only while connected, but disconnect runs in either case.
		if (this.apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
		}
		this.apiClient.disconnect();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		ParserDebug.logDebug(tag, "onConnectionSuspended()");
	}

	/**
	 * Maps the connection error code to a name and reports it as "Error: " plus that name with a
	 * null location, for example code 7 gives "Error: NETWORK_ERROR"; a code not listed gives a
	 * null message.
	 */
	public final void handleConnectionError(ConnectionResult result) {
		ParserDebug.logDebug(tag, "handleConnectionResultError()");
		if (result != null) {
			String resultState = null;
			switch (result.getErrorCode()) {
			case 10:
				resultState = "DEV_ERROR";
				break;
			case 8:
				resultState = "INTERNAL_ERROR";
				break;
			case 5:
				resultState = "INVALID_ACCOUNT";
				break;
			case 11:
				resultState = "LICENSE_CHECK_FAILED";
				break;
			case 7:
				resultState = "NETWORK_ERROR";
				break;
			case 6:
				resultState = "RESOLUTION_REQUIRED";
				break;
			case 3:
				resultState = "SERVICE_DISABLED";
				break;
			case 9:
				resultState = "SERVICE_INVALID";
				break;
			case 1:
				resultState = "SERVICE_MISSING";
				break;
			case 2:
				resultState = "SERVICE_VERSION_UPDATE_REQUIRED";
				break;
			case 4:
				resultState = "SIGN_IN_REQUIRED";
				break;
			case 1500:
				resultState = "DRIVE_EXTERNAL_STORAGE_REQUIRED";
				break;
			}
			if (this.listener != null) {
				this.listener.deliverLocation(null, resultState != null ? "Error: " + resultState : null);
			}
		} else {
			this.listener.deliverLocation(null, null);
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void onValue(Thread timer) {
		ParserDebug.logDebug(tag, "Maximum duration(" + this.maxDuration
				+ ") has been reached. lastknown Location will be used: "
				+ (this.lastLocation != null ? this.lastLocation : "null"));
		if (this.listener != null) {
			this.listener.deliverLocation(this.lastLocation, null);
		}
	}

	@Override
	public final void onLocationChanged(Location loc) {
		ParserDebug.logDebug(tag, "onLocationChanged()");
		// Updates that arrive while not connected are dropped, not queued.
		if (this.listener != null && this.apiClient.isConnected()) {
			if (loc != null) {
				// Interrupting the timer keeps onValue from also delivering the older fallback
				// after this fix.
				if (this.timeoutThread != null) {
					this.timeoutThread.interrupt();
				}
				this.listener.deliverLocation(loc, null);
			} else {
				ParserDebug.logDebug(tag, "onLocationChanged(), but location is null");
			}
		}
	}

	@Override
	public final void onPause4(BaseActivity activity) {
		removeUpdates2();
	}

	public final void requestUpdates2() {
		ParserDebug.logDebug(tag, "requestUpdates()");
		// This only starts the connection. The update request and the timer start in onConnected().
		this.apiClient.connect();
	}

	@Override
	public final void onStop2(BaseActivity activity) {
	}

	@Override
	public final void onCreate(BaseActivity activity) {
		// Stops any timer left from an earlier run when the activity is created again.
		if (this.timeoutThread != null) {
			this.timeoutThread.interrupt();
		}
	}

	@Override
	public final void onResume4(BaseActivity activity) {
	}

	@Override
	public final void onDestroy3(BaseActivity activity) {
	}
}
