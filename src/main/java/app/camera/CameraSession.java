/*
 * Receives the opened camera through attachCamera, and exposes the screen resolution and the
 * framing rectangle.
 */
package app.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.IOException;

public interface CameraSession {
  Point getScreenResolution();
  Rect getFramingRect();
  void attachCamera(Camera camera) throws IOException;
}
