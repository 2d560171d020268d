/*
 * Same timed single-fix pattern as the Play services provider, built on the platform
 * LocationManager's GPS provider instead. startUpdates registers for GPS updates and starts a
 * TimeoutThread; a non-null update stops the timer and reaches the LocationCallback, while expiry
 * delivers the GPS provider's last known location. stopUpdates, also run when the activity pauses,
 * stops the timer and unregisters, and provider on/off changes call listener.reset().
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.article.LocationUtils;
import app.article.ParserDebug;
import app.location2.LocationCallback;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.fragment.AnimationStartListener;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;

public final class GpsLocationProvider
		implements LocationListener, LifecycleCallbacks.ResumeCallback, LifecycleCallbacks.CreateCallback,
		LifecycleCallbacks.PauseCallback, AnimationStartListener, LifecycleCallbacks.StopCallback,
		LifecycleCallbacks.DestroyCallback {
	private static final String tag = GpsLocationProvider.class.getSimpleName();
	private final LocationManager locationManager;
	private final long minTime;
	private final long maxDuration;
	private TimeoutThread timeoutThread;
	private final LocationCallback listener;

	public GpsLocationProvider(BaseActivity activity, long minTime, long maxDuration, LocationCallback listener) {
		if (activity != null) {
			activity.addLifecycleListener(this);
		}
		// startUpdates and stopUpdates skip all manager calls when this is null.
		this.locationManager = LocationUtils.getLocationManager(activity);
		this.minTime = minTime;
		this.maxDuration = maxDuration;
		this.listener = listener;
	}

	public final boolean isEnabled(Context context) {
		return LocationUtils.isGpsAvailable(context, this.locationManager);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onValue(Thread timer) {
		// Read at timeout rather than at start, so it reflects any fix the GPS provider cached in
		// the meantime; null if there is none.
		Location location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		ParserDebug.logDebug(tag,
				"Maximum duration(" + this.maxDuration + ") has been reached. Last known Location will be used: "
						+ (location != null ? location : "null"));
		if (this.listener != null) {
			this.listener.deliverLocation(location, null);
		}
	}

	public final void startUpdates() {
		if (this.locationManager != null) {
			ParserDebug.logDebug(tag, "requestLocationUpdates");
			// A minimum distance of 0.0F means updates are limited only by minTime milliseconds,
			// not by movement.
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, 0.0F, this);
			// A repeated startUpdates replaces the timer, interrupting the old one so only the
			// newest can fire.
			if (this.timeoutThread != null) {
				this.timeoutThread.interrupt();
			}
			this.timeoutThread = new TimeoutThread(this.maxDuration, this);
			this.timeoutThread.start();
		}
	}

	public final void stopUpdates() {
		// The timer stops before unregistering so no fallback is delivered after updates end.
		if (this.timeoutThread != null) {
			this.timeoutThread.interrupt();
		}
		if (this.locationManager != null) {
			ParserDebug.logDebug(tag, "removeUpdates");
			this.locationManager.removeUpdates(this);
		}
	}

	@Override
	public final void onLocationChanged(Location loc) {
		ParserDebug.logDebug(tag, "onLocationChanged()");
		if (this.listener != null) {
			if (loc != null) {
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
		stopUpdates();
	}

	@Override
	public void onCreate(BaseActivity activity) {
		// Stops any timer left from an earlier run when the activity is created again.
		if (this.timeoutThread != null) {
			this.timeoutThread.interrupt();
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		ParserDebug.logDebug(tag, "onStatusChanged(): Provider: " + provider + ", Status: " + status);
	}

	@Override
	public final void onProviderEnabled(String provider) {
		ParserDebug.logDebug(tag, "onProviderEnabled(): Provider: " + provider);
		if (this.listener != null) {
			this.listener.reset();
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		ParserDebug.logDebug(tag, "onProviderDisabled(): Provider: " + provider);
		if (this.listener != null) {
			this.listener.reset();
		}
	}

	@Override
	public final void onResume4(BaseActivity activity) {
	}

	@Override
	public final void onStop2(BaseActivity activity) {
	}

	@Override
	public final void onDestroy3(BaseActivity activity) {
	}
}
