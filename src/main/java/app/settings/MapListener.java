/*
 * Receives a CsMapView together with a zoom factor when the map changes.
 */
package app.settings;

import de.zentedor.tools.ui.CsMapView;

public interface MapListener {
  void onMapChanged(CsMapView mapView, int zoomFactor);
}
