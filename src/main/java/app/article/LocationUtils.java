/*
 * Looks up the system LocationManager and reports whether GPS can be used. That requires location
 * permission, a non-null manager and an enabled GPS provider.
 */
package app.article;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils {

  public final static LocationManager getLocationManager(Context context) {
    LocationManager manager = null;

    if (context != null)
      try {
        // "location" is the value of Context.LOCATION_SERVICE. Any exception is logged and yields
        // null.
        manager = (LocationManager) context.getSystemService("location");
      }
      catch (Exception e) {
        ParserDebug.logInfo(LocationUtils.class, e);
        manager = null;
      }
    return manager;
  }

  public final static boolean isGpsAvailable(Context context, LocationManager locationManager) {

    // Short-circuit order means isProviderEnabled is only reached with permission granted and a
    // non-null manager.
    return PermissionUtils.hasLocationPermission(context) && locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

}
