package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.IOException;

// This object wraps the Camera service object and expects to be the only one talking to it. The
// implementation encapsulates the steps needed to take preview-sized images, which are used for
// both preview and decoding.

public class CameraManager {

  /**
   * Guards startPreview and stopPreview so each acts only on a real state change.
   */
  private boolean previewing = false;
  protected Camera camera;

  protected final CameraConfigurationManager configManager;
  private final PreviewFrameReceiver previewCallback;
  private final AutoFocusReceiver autoFocusCallback;

  public CameraManager(Context context, boolean autoFocusEnabled, boolean invertEnabled) {
    configManager = new CameraConfigurationManager(context, autoFocusEnabled, invertEnabled);
    previewCallback = new PreviewFrameReceiver(configManager);
    autoFocusCallback = new AutoFocusReceiver();
  }

  public final boolean isPortrait() {
    return configManager.isPortrait();
  }

  /**
   * Closes the camera driver if still in use.
   */
  public void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
      previewing = false;
    }
  }

  /**
   * Hook that runs last in openDriver, after parameters are applied; it does nothing by default.
   */
  protected void afterOpen(CameraSession session) {
  }

  public final Point getCameraResolution() {
    return configManager.getBestPreviewSize();
  }

  protected final CameraConfigurationManager getConfigManager() {
    return configManager;
  }

  public final void convertRect(Rect source, Rect result) {
    configManager.rotateRectTo(source, result);
  }

  public final boolean isTorchOn() {
    return getConfigManager().isTorchOn(camera);
  }

  /**
   * Opens the camera driver and initializes the hardware parameters.
   *
   * @throws IOException if the camera driver fails to open
   */
  public final void openDriver(CameraSession session, RelativeLayout previewContainer, Activity activity) throws IOException {
    // Reuses an already opened camera; Camera.open() returns null when the device has no
    // back-facing camera.
    Camera theCamera = camera;
    if (theCamera == null) {
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException();
      }
      camera = theCamera;
    }
    // The order matters: attach first, then read sizes, then apply parameters that depend on those
    // sizes.
    session.attachCamera(theCamera);

    configManager.initFromCamera(theCamera, previewContainer);
    configManager.setDesiredParameters(theCamera, activity);
    afterOpen(session);
  }

  /**
   * Asks the camera hardware to perform an autofocus.
   *
   * @param handler The Handler to notify when the autofocus completes.
   * @param message The message to deliver.
   */
  public final void requestAutoFocus(Handler handler, int message) {
    // Ignored without a camera or running preview; the handler is set before autoFocus so the
    // callback can post.
    if (camera != null && previewing) {
      autoFocusCallback.configure(handler, message);
      camera.autoFocus(autoFocusCallback);
    }
  }

  /**
   * A single preview frame will be returned to the handler supplied. The data will arrive as byte[]
   * in the message.obj field, with width and height encoded as message.arg1 and message.arg2,
   * respectively.
   *
   * @param handler The handler to send the message to.
   * @param message The what field of the message to be sent.
   */
  public final void requestPreviewFrame(Handler handler, int message) {
    Camera theCamera = camera;
    if (theCamera != null && previewing) {
      // The callback is one-shot, so each call yields at most one frame.
      previewCallback.configure(handler, message);
      theCamera.setOneShotPreviewCallback(previewCallback);
    }
  }

  public final boolean setTorch(boolean enabled) {
    return getConfigManager().setTorch(camera, enabled);
  }

  /**
   * Tells the camera to start drawing preview frames.
   */
  public final void startPreview() {
    Camera theCamera = camera;
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public final void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // Clearing both handlers means callbacks arriving after stop only log instead of posting
      // messages.
      previewCallback.configure(null, 0);
      autoFocusCallback.configure(null, 0);
      previewing = false;
    }
  }

}
