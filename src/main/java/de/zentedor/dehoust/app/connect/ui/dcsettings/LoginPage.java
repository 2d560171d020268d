/*
 * Collects a login name, password and save-password choice, writes them into the account's
 * credentials and runs a login request through an ApiLoader. onAsyncEvent binds the views and the
 * button handler. onEvent, and onResume2 while unauthorized, refill the fields from the stored
 * credentials, so the views must be bound before either fill runs. A successful response from the
 * current loader opens ProjectsPage for a result. A RESULT_OK for that request code finishes the
 * whole activity.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import api.loader.AccountStore;
import api.loader.ApiLoader;
import api.loader.ApiXmlResponse;
import app.article.ResourceRef;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.cstools.CsToolsConnectService;
import de.zentedor.dehoust.app.connect.sync.DcLoginSyncService;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtils;

public final class LoginPage extends SetupBasePage implements View.OnClickListener {
  /**
   * Request code under which ProjectsPage is opened. onActivityResult matches incoming results
   * against it.
   */
  private static final ResourceRef resolutionRequestCode = RequestCodes.variant3Request;
  private CsEditText               loginNameEdit         = null;
  private CsEditText               loginPasswordEdit     = null;
  private CheckBox                 saveAuthCheckBox      = null;
  private Button                   connectButton         = null;
  private ApiLoader<CsToolsConnectService, DcLoginSyncService> loginTask;

  /**
   * Forwards the outcome to the base onResult with loginTask as sender. Only on success does it
   * open ProjectsPage with fromLoginPage true and fromRegisterPage false.
   */
  private final void onLoginFinished(boolean pOk) {
    super.onResult(this.loginTask, pOk);
    if (pOk) {
      ProjectsPage.openFromActivity(resolutionRequestCode, this.getHost(), true, false);
    }
  }

  /**
   * Lets ProjectsPage return to the login form inside its own activity. It does nothing when the
   * page has no activity.
   */
  static final void closeSelf(final BaseSubpage pPage) {
    final UiSubpageActivity pa = pPage.getSubpageActivity();
    if (pa != null) {
      pa.showSubpage(LoginPage.class);
    }
  }

  public static final void open(final Context pContext) {
    UiSubpageActivity.startSubpage(pContext, LoginPage.class);
  }

  /**
   * Requires the views bound in onAsyncEvent, otherwise the field accesses fail.
   */
  private final void fillFromAuth() {
    AccountStore.LoginCredentials sessionAuth = this.getAccount().getLoginInfo();
    this.loginNameEdit.setValue(sessionAuth.getLogin());
    this.loginPasswordEdit.setPassword(sessionAuth.decryptPassword(getContext()));
    this.saveAuthCheckBox.setChecked(sessionAuth.isPasswordSaved());
  }

  @Override
  protected final void onAsyncEvent(int pEventCode, Object pEventParam) {
    this.loginNameEdit = this.findCsEditText(R.id.edtLoginName);
    this.loginPasswordEdit = this.findCsEditText(R.id.edtLoginPw);
    this.saveAuthCheckBox = this.findCheckBox(R.id.chkLoginSaveAuth);
    this.connectButton = this.findButton(R.id.btnLoginConnect);
    // connectButton is the only view whose clicks onClick handles.
    ViewUtils.setOnClick(this, this.connectButton);
  }

  @Override
  public final void onEvent(int pEventCode, Object pEventParam) {
    this.fillFromAuth();
  }

  @Override
  protected boolean shouldReconnect() {
    // false keeps SetupBasePage from finishing the activity while unauthorized, because this page
    // is where the user logs in.
    return false;
  }

  @Override
  public final int getLayoutResId() {
    return R.layout.lay_dc_login;
  }

  @Override
  public final void onClick(final View pv) {
    if (pv == this.connectButton) {
      final AccountStore accountStore = this.getAccount();
      final AccountStore.LoginCredentials loginInfo = accountStore.getLoginInfo();
      // The typed values are written into the account before the request runs, so they are stored
      // even when the login then fails.
      loginInfo.setLogin(this.loginNameEdit.getText().toString()) //
          .setPassword(getContext(), this.loginPasswordEdit.getText().toString())//
          .setPasswordSaved(this.saveAuthCheckBox.isChecked());
      // Each click creates a new loader. Results from an earlier loader no longer match loginTask
      // in onResult and go to the base class.
      this.loginTask = new ApiLoader<CsToolsConnectService, DcLoginSyncService>(getContext(), DcLoginSyncService.class);
      CsToolsConnectService service = new CsToolsConnectService(getContext());
      service.fetchUserData(getContext());
      service.getUserInfo().withName(loginInfo.getLogin()).withVersion(loginInfo.decryptPassword(getContext()));

      this.loginTask.setRequest(service) //
          .setListener(this) //
          .setToastResId(R.string.loginfailed) //
          .start();
    }
  }

  @Override
  public final void onLoad(final Object pLastAsyncResult) {
    final AccountStore accountStore = this.getAccount();
  }

  @Override
  public final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pDatum) {
    // Results for the ProjectsPage request stop here and never reach the base class. Only
    // RESULT_OK (-1) finishes the activity; any other code leaves the login form open.
    if (ResourceRef.resolve(this.getContext(), pRequestCode, LoginPage.resolutionRequestCode) == LoginPage.resolutionRequestCode) {
      if (pResultCode == android.app.Activity.RESULT_OK) {
        this.finishActivity();
      }
      return;
    }
    super.onActivityResult(pRequestCode, pResultCode, pDatum);
  }

  @Override
  public final void onResult(final Object pFrom, final boolean pOk) {
    // Matches by identity with the current loader. Success needs a non-null response whose
    // isSuccess is true, and the pOk flag is ignored for this sender.
    if (pFrom != null && pFrom == this.loginTask) {
      ApiXmlResponse response = this.loginTask.getResponse();
      onLoginFinished(response != null && response.isSuccess());
    } else {
      super.onResult(pFrom, pOk);
    }
  }

  @Override
  public void onResume2() {
    // Refills the fields only while the account is not authorized, so the form shows the stored
    // credentials again.
    if (!getAccount().isAuthorized(this)) {
      this.fillFromAuth();
    }
  }
}
