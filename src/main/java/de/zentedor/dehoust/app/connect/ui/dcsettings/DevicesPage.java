/*
 * Shows the stations of the currently selected project and, unless the page was reached from
 * registration, starts a device sync for that project with the stored login credentials. attach
 * reads the from-register flag from the intent and then clears it in the bundle. onLoad uses the
 * flag either to report success at once or to build a CsToolsConnectService request and run it
 * through an ApiLoader that reports back to this page. onEvent rebuilds the list and switches to
 * the empty-state view when there are no stations. Tapping a station selects it and opens
 * DeviceOverviewFragment.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.article.BundleStore;
import app.article.IntentBundle;
import api.loader.AccountStore;
import api.loader.ApiLoader;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.DeviceListAdapter;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.connect.cstools.CsToolsConnectService;
import de.zentedor.dehoust.app.connect.sync.DcsSyncService;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

import java.util.List;

public final class DevicesPage extends SetupBasePage implements ItemClickListener<Station>
  {
  /**
   * Stores the flag under the same intent extra that attach reads. true makes onLoad skip the
   * sync; ProjectsPage always passes false, so opening from the project list always syncs.
   */
  public static final void openFromRegister(final Context pContext, final boolean pFromRegisterPage)
    {
    final IntentBundle intent = UiSubpageActivity.createSubpageIntent(pContext);
    intent.putBoolean(R.id.intent_extra_id_connect_devices_from_registerpage, pFromRegisterPage);
    UiSubpageActivity.startSubpageWithIntent(pContext, DevicesPage.class, intent);
    }

  /**
   * Assigned only in onLoad's non-register branch, so it stays null when the page came from
   * registration.
   */
  private ApiLoader<CsToolsConnectService, DcsSyncService> connectTask;
  private boolean                                          fromRegisterPage = false;

  @Override
  protected final void onAsyncEvent(final int pEventCode, final Object pEventParam)
    {
    }

  @Override
  public final void onEvent(final int pEventCode, final Object pEventParam)
    {
    super.onEvent(pEventCode, pEventParam);
    final ListView liList = (ListView)find(R.id.lvDevicesList);
    // The selected project is set by ProjectsPage.onItemClick just before it opens this page.
    final List<Station> items = StationManager.getInstance().getSelectedProject().getStations();
    // the adapter attaches itself to the list view
    final DeviceListAdapter adapter = new DeviceListAdapter(getHost(), items, 0, liList, this);
    // An empty project shows tvDcDevicesListEmpty and hides the list with GONE, so the list takes
    // no space. A non-empty project leaves both visibilities unchanged. Each view is null-checked
    // because find may not locate it.
    if (items.isEmpty())
      {
      final View tvEmpty = find(R.id.tvDcDevicesListEmpty);
      if (tvEmpty != null)
        {
        tvEmpty.setVisibility(View.VISIBLE);
        }
      if (liList != null)
        {
        liList.setVisibility(View.GONE);
        }
      }
    }

  @Override
  protected boolean shouldReconnect()
    {
    // true lets SetupBasePage.onResume2 finish the activity once the account is no longer
    // authorized.
    return true;
    }

  @Override
  public void onItemClick(final BaseListAdapter<Station> pSender, final View pItemView, final int pPosition,
                          final Station pItem)
    {
    // Selects the station by its position, which relies on the adapter keeping the order returned
    // by getStations.
    StationManager.getInstance().selectStation(pPosition);
    DeviceOverviewFragment.start(getContext());
    }

  @Override
  public final int getLayoutResId()
    {
    return R.layout.lay_dc_devices;
    }

  @Override
  public final void attach(final SubpageActivity<?> pSubpageActivity)
    {
    super.attachWithFlag(pSubpageActivity, true);
    final BundleStore bs = pSubpageActivity.getIntentBuilder();
    // The current field value (false) is the default when the extra is absent. Resetting a true
    // extra to false means a later read of the same bundle, such as a reattach, starts a real
    // sync.
    this.fromRegisterPage = bs.getBoolean(R.id.intent_extra_id_connect_devices_from_registerpage, this.fromRegisterPage);
    if (this.fromRegisterPage)
      {
      bs.putBoolean(R.id.intent_extra_id_connect_devices_from_registerpage, false);
      }
    }

  @Override
  public final void onLoad(final Object pLastAsyncResult)
    {
    if (this.fromRegisterPage)
      {
      // The register path needs no sync and reports success to onResult with this page as sender.
      onResult(this, true);
      }
    else
      {
      final AccountStore accountStore = DcLoginManager.getInstance(getContext());

      // start a sync
      connectTask = new ApiLoader<CsToolsConnectService, DcsSyncService>(getContext(), DcsSyncService.class);
      final CsToolsConnectService service = new CsToolsConnectService(getContext());
      service.fetchDevices(getContext());
      // The request's user info is filled from the stored login and the password decrypted with
      // the current context.
      service.getUserInfo().withName(accountStore.getLoginInfo().getLogin()).withVersion(accountStore.getLoginInfo().decryptPassword(getContext()));
      // Adds the selected project to the request so the sync targets only that project.
      service.getService().add(StationManager.getInstance().getSelectedProject());
      // The page is the listener, so the loader's outcome arrives in onResult. loginfailed is the
      // toast text passed to the loader.
      connectTask.setRequest(service) //
                 .setListener(this) //
                 .setToastResId(R.string.loginfailed) //
                 .start();
      }
    }

  @Override
  public final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pDatum)
    {
    super.onActivityResult(pRequestCode, pResultCode, pDatum);
    }

  }
