package app.camera;

import android.os.Handler;

/**
 * With autoPreview, starts the preview at construction, and quitSynchronously acts only then. The
 * no-argument Handler constructor needs a Looper on the constructing thread.
 */
public class CameraHandler extends Handler {
  private final CameraManager cameraManager;
  private final boolean autoPreview;

  public CameraHandler(CameraManager manager, boolean autoPreview) {
    this.cameraManager = manager;
    this.autoPreview = autoPreview;

    if (autoPreview) {
      if (manager != null) {
        manager.startPreview();
      }
    }
  }

  public void quitSynchronously() {
    if (autoPreview && cameraManager != null) {
      cameraManager.stopPreview();
    }
  }

  protected CameraManager getCameraManager() {
    return cameraManager;
  }

}
