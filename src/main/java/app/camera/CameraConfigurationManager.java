/*
 * Picks the camera preview size that best fits the preview container, and applies it together with
 * the autofocus and color-inversion settings. initFromCamera measures the container and runs
 * findBestPreviewSize, which keeps the chosen size twice: as the camera reports it, and rotated
 * for display. setDesiredParameters later writes the camera-side size into the parameters.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import app.util.MathUtils;
import app.article.CameraUtils;
import app.article.ParserDebug;

import de.zentedor.tools.ui.ViewUtils;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to
 * configure the camera hardware.
 */
public final class CameraConfigurationManager {

  private static final String tag = "c";


  private final Context context;
  private final boolean autoFocusEnabled;
  private final boolean invertEnabled;
  private final boolean portrait;
  /**
   * Null until initFromCamera, which afterwards updates these objects in place, so a point
   * returned by getBestPreviewSize stays current.
   */
  private Point screenResolution = null;
  /**
   * Holds the chosen size in the camera's own width and height; previewDisplaySize holds it after
   * rotateForOrientation.
   */
  private Point previewOriginSize = null;
  private Point previewDisplaySize = null;

  protected CameraConfigurationManager(Context context, boolean autoFocusEnabled, boolean invertEnabled) {
    this.context = context;
    this.autoFocusEnabled = autoFocusEnabled;
    this.invertEnabled = invertEnabled;
    // Fixed at construction; isPortrait() and every rotate method read this stored value.
    this.portrait = !ViewUtils.isLandscape(context);
  }

  private final boolean applyOptionalSetting(Camera.Parameters parameters, boolean autoFocus) {
    return CameraUtils.setCameraAutofocus(context, parameters, autoFocus);
  }

  private final void findBestPreviewSize(Camera.Parameters parameters, Point screenSize, Point previewDisplaySize, Point previewOriginSize) {
    boolean smallScreen = false;
    Point previewSize = new Point(0, 0);
    Point displayResolution = new Point(0, 0);
    // Float.MIN_VALUE is positive, so lastResolution > 0 holds until the first pick; after that it
    // holds the signed distance of the current pick.
    float lastResolution  = Float.MIN_VALUE;
    float resolutionDistance = Float.MAX_VALUE;
    for (Camera.Size cameraSize : parameters.getSupportedPreviewSizes()) {
      previewSize.set(cameraSize.width, cameraSize.height);

      rotateForOrientation(previewSize, displayResolution);

      // For a portrait screen of 1080x1920, size 640x480 rotates to 480x640, with ratios 2.25 and
      // 3.0, giving resolution 3.0, deviation 2 and distance 2. Size 1920x1080 gives resolution 1
      // and distance 0.
      float resolution = resolutionDistance(displayResolution, screenSize, true);
      // Absolute deviation from the screen ratio, and the same value signed (negative if below 1)
      float deviation;
      float distance;
      if (resolution <= 1) {
        deviation = 1 - resolution;
        distance = -deviation;
      } else {
        deviation = resolution - 1;
        distance = deviation;
      }

      // && binds before ||, so a size wins if it deviates less than the current pick, or if the
      // current pick's distance is positive and its own is not. In the example, 640x480 is taken
      // first and 1920x1080 then replaces it; its zero distance disables the first test for later
      // sizes.
      if (lastResolution > 0 && distance <= 0 || deviation < resolutionDistance) {
        previewOriginSize.set(previewSize.x, previewSize.y);
        previewDisplaySize.set(displayResolution.x, displayResolution.y);

        lastResolution = distance;
        resolutionDistance = deviation;
        smallScreen = true;
      }
    }

    // resolutionDistance starts at Float.MAX_VALUE, so the first size with a finite deviation is
    // always taken. This branch runs only when no such size exists, as with an empty list.
    if (!smallScreen) {
      // If no preview size was selected, read the default preview size
      Camera.Size defaultPreviewSize = parameters.getPreviewSize();
      previewSize.set(defaultPreviewSize.width, defaultPreviewSize.height);
      rotateForOrientation(previewSize, displayResolution);
    }
  }

  /**
   * Divides the screen size by the camera size on each axis and returns the larger ratio when
   * smallDeviation is true, else the smaller. For camera 480x640 on screen 1080x1920 that gives
   * 3.0 or 2.25.
   */
  public static final float resolutionDistance(Point cameraResolution, Point screenResolution, boolean smallDeviation) {
    float xResolution = MathUtils.safeDivideFloat(screenResolution.x, cameraResolution.x);
    float yResolution = MathUtils.safeDivideFloat(screenResolution.y, cameraResolution.y);

    return smallDeviation ? Math.max(xResolution, yResolution) : Math.min(xResolution, yResolution);
  }

  private final void applyCameraSettings(Camera.Parameters parameters) {
    // Initializing modes
    applyOptionalSetting(parameters, autoFocusEnabled);
  }

  public final boolean isPortrait() {
    return portrait;
  }

  public final Point getBestPreviewSize() {
    return previewDisplaySize;
  }

  public final void rotateForOrientation(Point source, Point result) {
    if (!isPortrait()) {
      result.set(source.x, source.y);
    } else {
      result.set(source.y, source.x);
    }
  }

  /**
   * In portrait, swaps the axes in place, so Rect(10, 20, 30, 40) becomes Rect(20, 10, 40, 30); in
   * landscape the rect is left unchanged.
   */
  public final void rotateRect(Rect rect) {
    if (isPortrait()) {
      rect.set(rect.top, rect.left, rect.bottom, rect.right);
    }
  }

  public final void rotateRectTo(Rect source, Rect result) {
    if (!isPortrait()) {
      result.set(source.left, source.top, source.right, source.bottom);
    } else {
      result.set(source.top, source.left, source.bottom, source.right);
    }
  }

  /**
   * Reads, one time, values from the camera that are needed by the app.
   */
  final void initFromCamera(Camera camera, RelativeLayout previewContainer) {
    Camera.Parameters cameraParameters = camera.getParameters();

    // Measured sizes are 0 until the container has been measured, so this must run after layout to
    // get a usable screen size.
    int width = previewContainer.getMeasuredWidth();
    int height = previewContainer.getMeasuredHeight();

    if (screenResolution == null) {
      screenResolution = new Point(width, height);
    } else {
      screenResolution.set(width, height);
    }

    ParserDebug.logWarn(tag, "Screen resolution: " + screenResolution);

    if (previewOriginSize == null) {
      previewOriginSize = new Point(0, 0);
    }

    if (previewDisplaySize == null) {
      previewDisplaySize = new Point(0, 0);
    }

    // Get configuration from the camera parameters
    findBestPreviewSize(cameraParameters, screenResolution, previewDisplaySize, previewOriginSize);

    if (ParserDebug.debug) {
      ParserDebug.logWarn(tag, "Camera resolution: Origin: " + previewOriginSize);
      ParserDebug.logWarn(tag, "Camera resolution: Show: " + previewDisplaySize);
    }
  }

  protected final boolean isTorchOn(Camera camera) {
    return CameraUtils.isTorchOn(context, camera);
  }

  /**
   * Sets the camera up to take preview images.
   */
  final void setDesiredParameters(Camera camera, Activity activity) {
    Camera.Parameters cameraParameters = camera.getParameters();

    // Runs before the null check, so the orientation is updated even when no parameters come back.
    CameraUtils.updateCameraOrientation(activity, camera);

    if (cameraParameters == null) {
      ParserDebug.logTrace(tag, "Device error: no camera parameters are available. Proceeding without configuration.");
      return;
    }

    applyCameraSettings(cameraParameters);

    CameraUtils.setInvertColors(context, cameraParameters, invertEnabled);

    // Null only before initFromCamera; the parameters take the unrotated camera-side size.
    if (previewOriginSize != null) {
      cameraParameters.setPreviewSize(previewOriginSize.x, previewOriginSize.y);
    }

    camera.setParameters(cameraParameters);
  }

  protected final boolean setTorch(Camera camera, boolean on) {
    return CameraUtils.setTorch(context, camera, on);
  }

}
