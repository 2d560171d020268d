/*
 * Contract for receiving a location with an accompanying string, or a reset.
 */
package app.location2;

import android.location.Location;

public interface LocationCallback {
    public abstract void deliverLocation(Location location, String string);
    public abstract void reset();
}
