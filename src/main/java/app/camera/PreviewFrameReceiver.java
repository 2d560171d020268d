/*
 * Hands one preview frame to a Handler: configure stores the handler and message code.
 * onPreviewFrame sends the frame bytes, with the preview display width and height as arg1 and
 * arg2, or 0 and 0 before a size has been chosen. The handler is then cleared, so further frames
 * are only logged until configure is called again.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.article.ParserDebug;

public final class PreviewFrameReceiver implements Camera.PreviewCallback {
  private static final String tag = PreviewFrameReceiver.class.getSimpleName();

  private final CameraConfigurationManager configManager;
  private Handler handler;
  private int messageWhat;

  protected PreviewFrameReceiver(CameraConfigurationManager configurationManager) {
    this.configManager = configurationManager;
  }

  protected final void configure(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getBestPreviewSize();
    Handler theHandler = handler;
    if (theHandler != null) {
      Message message = theHandler.obtainMessage(messageWhat,
          cameraResolution == null ? 0 : cameraResolution.x,
          cameraResolution != null ? cameraResolution.y : 0, data);
      message.sendToTarget();
      handler = null;
    } else {
      ParserDebug.logDebug(tag, "Got preview callback, but no handler for it");
    }
  }

}
