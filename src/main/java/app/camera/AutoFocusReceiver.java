/*
 * Delivers one autofocus result to a Handler: configure sets the handler and message code, and
 * onAutoFocus posts the success flag as a Boolean after 1.5 seconds. It then clears the handler,
 * so later callbacks are only logged until configure runs again.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.article.ParserDebug;

public final class AutoFocusReceiver implements Camera.AutoFocusCallback {

  private static final String tag = AutoFocusReceiver.class.getSimpleName();

  private int messageWhat;
  private Handler handler;

  protected AutoFocusReceiver() {
    super();
  }

  protected final void configure(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      Message message = handler.obtainMessage(messageWhat, Boolean.valueOf(success));
      handler.sendMessageDelayed(message, 1500L);
      handler = null;
    } else {
      ParserDebug.logDebug(tag, "Got auto-focus callback, but no handler for it");
    }
  }

}
