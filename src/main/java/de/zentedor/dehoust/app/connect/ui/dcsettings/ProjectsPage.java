/*
 * Lists the account's projects after a project sync, or without a sync when reached from
 * registration, and lets the user pick one to open its DevicesPage. buildArgs puts two origin
 * flags into the intent and attach reads them back. onLoad uses fromRegisterPage to skip or start
 * the sync, and onResult turns the loader's response into the connected flag. onAsyncEvent later
 * reads that flag to leave the page or to build the list with search. Confirming logout on
 * dismissal calls goBack, which uses fromLoginPage to choose between a back press and showing
 * LoginPage.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import api.loader.AccountStore;
import api.loader.ApiLoader;
import api.loader.ApiXmlResponse;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.article.ResourceRef;
import app.loader.file.ContentLoader;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.connect.cstools.CsToolsConnectService;
import de.zentedor.dehoust.app.connect.sync.PrsSyncService;
import de.zentedor.dehoust.app.connect.ui.ProjectListAdapter;
import de.zentedor.dehoust.app.connect.ui.UiDetectableScrollListView;
import de.zentedor.dehoust.app.connect.ui.UiSearchView;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.question.Project;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.tools.ui.DialogDelegate;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.DialogResultListener;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

public final class ProjectsPage extends SetupBasePage implements ItemClickListener<Project> {
  /**
   * Both flags go under resource-id extras that attach reads back, with false as the default when
   * an extra is missing.
   */
  private static final IntentBundle buildArgs(final Context pContext, boolean pFromLoginPage,
      final boolean pFromRegisterPage) {
    final IntentBundle result = UiSubpageActivity.createSubpageIntent(pContext);
    result.putBoolean(R.id.intent_extra_id_connect_project_from_loginpage, pFromLoginPage);
    result.putBoolean(R.id.intent_extra_id_connect_project_from_registerpage, pFromRegisterPage);
    return result;
  }

  /**
   * Used by LoginPage after a successful login, so the result comes back under LoginPage's request
   * code.
   */
  static final void openFromActivity(final ResourceRef pResRef, final Activity pHost, final boolean pFromLoginPage,
      final boolean pFromRegisterPage) {
    UiSubpageActivity.startSubpageForResultWithIntent(pResRef, pHost, ProjectsPage.class,
        ProjectsPage.buildArgs(pHost, pFromLoginPage, pFromRegisterPage));
  }

  /**
   * Logs out before navigating. When opened from LoginPage, a back press returns to it; otherwise
   * LoginPage is shown inside this activity.
   */
  private final void goBack() {
    this.getAccount().logoutFrom(this);
    if (this.fromLoginPage) {
      this.getHost().onBackPressed();
    } else {
      LoginPage.closeSelf(this);
    }
  }

  /**
   * Stores the flag that onAsyncEvent checks and forwards the outcome with projectTask as sender.
   * On the register path projectTask is still null at this point.
   */
  private final void setConnected(final boolean pvalue) {
    this.connected = pvalue;
    super.onResult(projectTask, pvalue);
  }

  public static final void open(final Context pContext, final boolean pFromLoginPage, final boolean pFromRegisterPage) {
    UiSubpageActivity.startSubpageWithIntent(pContext, ProjectsPage.class,
        ProjectsPage.buildArgs(pContext, pFromLoginPage, pFromRegisterPage));
  }

  private UiDetectableScrollListView projectList;
  private ApiLoader<CsToolsConnectService, PrsSyncService> projectTask;
  private boolean fromLoginPage = false;
  private boolean fromRegisterPage = false;
  /**
   * Stays false until setConnected runs, so the page leaves itself if onAsyncEvent runs before any
   * result.
   */
  private boolean connected = false;
  private boolean pendingReload = false;
  private boolean searchVisible = false;

  @Override
  protected final void onAsyncEvent(final int pEventCode, final Object pEventParam) {
    this.searchVisible = false;
    UiSearchView searchView;
    this.projectList = (UiDetectableScrollListView) this.getContentView().findViewById(R.id.lvProjectsList);
    searchView = (UiSearchView) this.find(R.id.srhProjectsList);

    // Without a successful sync (or the register path), the page backs out instead of showing a
    // list.
    if (!this.connected) {
      getHost().onBackPressed();
    } else {
      if (searchVisible) {
        ViewUtils.setVisibleFlipped(false, this.getContentView());
      }
      // The adapter receives the project list view and this page as click listener. It is also the
      // search listener, so search input is handled through it.
      final ProjectListAdapter adapter = new ProjectListAdapter(getHost(), StationManager.getInstance().getProjects(),
          this.projectList, this);
      if (searchView != null) {
        searchView.setSearchListener(adapter);
      }
    }
  }

  @Override
  protected void onEvent(int pEventCode, Object pEventParam) {
  }

  @Override
  public final int getFooterResource() {
    return R.drawable.ico_plus;
  }

  @Override
  public boolean isCollapsible() {
    return true;
  }

  @Override
  public final int getOptionsResource() {
    return R.drawable.ico_logout2;
  }

  @Override
  public final int getActionResource() {
    return 0;
  }

  /**
   * Stops a running sync before dismissing. -1 equals Activity.RESULT_OK, so LoginPage finishes
   * its activity when this result arrives under its request code.
   */
  @Override
  public final void dismiss() {
    final ContentLoader task = this.projectTask;
    if (task != null) {
      task.interrupt();
    }
    this.setResultCode(-1);
    super.dismiss();
  }

  @Override
  public final boolean isSearchEnabled() {
    // The register path reads the shared PrsSyncService instance; otherwise the loader's response
    // is used, and a null loader counts as no response. Search also requires a user with
    // isCraftsmanConnect.
    PrsSyncService response = this.fromRegisterPage ? PrsSyncService.getInstance() : this.projectTask == null ? null
        : this.projectTask.getResponse();
    return response != null && DcLoginManager.getInstance(getContext()).getUser().isCraftsmanConnect();
  }

  @Override
  public final void onPostShow() {
  }

  @Override
  public final void onDismissed() {
    // Only drPositive logs out and navigates back; any other answer keeps the page and session.
    final DialogResultListener dismissListener = new DialogResultListener() {
      @Override
      public final void onDialogResult(final DialogDelegate pDialogWindow, final DialogResult pResult) {
        if (pResult == DialogResult.drPositive) {
          ProjectsPage.this.goBack();
        }
      }
    };
    BaseSubpage.confirmLogout(this.getContext(), dismissListener);
  }

  @Override
  protected boolean shouldReconnect() {
    return true;
  }

  @Override
  public void onItemClick(final BaseListAdapter<Project> pSender, final View pItemView, final int pPosition,
      final Project pItem) {
    // Selects the project by position, then opens DevicesPage with the register flag false, so
    // that page runs its own device sync.
    StationManager.getInstance().selectProject(pPosition);
    DevicesPage.openFromRegister(getContext(), false);
  }

  @Override
  public final int getLayoutResId() {
    return R.layout.lay_dc_projects;
  }

  @Override
  protected final boolean onDataReceived(Object pLoadData) {
    // Only pages opened from LoginPage use the base handling. Others show LoginPage and report the
    // data as handled.
    if (this.fromLoginPage) {
      return super.onDataReceived(pLoadData);
    }
    LoginPage.closeSelf(this);
    return true;
  }

  @Override
  public final void attach(final SubpageActivity<?> pSubpageActivity) {
    super.attachWithFlag(pSubpageActivity, true);
    final BundleStore bs = pSubpageActivity.getIntentBuilder();
    this.fromLoginPage = bs.getBoolean(R.id.intent_extra_id_connect_project_from_loginpage, this.fromLoginPage);
    this.fromRegisterPage = bs.getBoolean(R.id.intent_extra_id_connect_project_from_registerpage, this.fromRegisterPage);
  }

  @Override
  public final void onLoad(final Object pLastAsyncResult) {
    if (this.fromRegisterPage) {
      // Registration already produced the data, so the page counts as connected without a sync.
      this.setConnected(true);
    } else {
      final AccountStore accountStore = DcLoginManager.getInstance(getContext());

      // start a sync
      this.projectTask = new ApiLoader<CsToolsConnectService, PrsSyncService>(getContext(), PrsSyncService.class);
      final CsToolsConnectService service = new CsToolsConnectService(getContext());
      service.fetchProjects(getContext());
      service.getUserInfo().withName(accountStore.getLoginInfo().getLogin()).withVersion(accountStore.getLoginInfo().decryptPassword(getContext()));
      this.projectTask.setRequest(service) //
          .setListener(this) //
          .setToastResId(R.string.loginfailed) //
          .start();
    }
  }

  @Override
  public final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pDatum) {
    super.onActivityResult(pRequestCode, pResultCode, pDatum);
  }

  @Override
  public final void onResult(final Object pFrom, final boolean pOk) {
    // Matches by identity with the current loader. connected becomes true only for a non-null
    // response whose isSuccess is true; pOk is ignored here.
    if (pFrom != null && pFrom == this.projectTask) {
      ApiXmlResponse response = projectTask.getResponse();
      setConnected(response != null && response.isSuccess());
    } else {
      super.onResult(pFrom, pOk);
    }
  }

  @Override
  public final void onResume2() {
    super.onResume2();
    if (this.pendingReload) {
      this.pendingReload = false;
    }
  }
}
