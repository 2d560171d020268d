package de.zentedor.dehoust.app.connect.ui.dcsettings;

import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;

/**
 * Shared resume check for the setup pages.
 */
abstract class SetupBasePage extends BaseSubpage {
  /**
   * Returning true makes onResume2 finish setup once the account is no longer authorized.
   */
  protected abstract boolean shouldReconnect();

  @Override
  public void onResume2() {
    super.onResume2();
    // leave the setup flow once the account is no longer authorized
    if (!DcLoginManager.getInstance(getContext()).isAuthorized(this) && shouldReconnect()) {
      this.finishActivity();
    }
  }
}
