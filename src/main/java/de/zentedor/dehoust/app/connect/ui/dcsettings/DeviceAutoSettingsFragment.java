/*
 * Shows the device settings of the selected station and lets the user save or discard changes to
 * them. onLoad picks the station, onAsyncEvent looks up the views and registers for MQTT
 * descriptions, and onDescription feeds each payload into the station until it reports ready. When
 * the data is ready and the CRC is valid, updates stop and the parameter list is shown on the UI
 * thread; otherwise a failure text is shown. The settings field is shared by nearly every callback
 * and stays null until onLoad runs, so the methods that use it check it first.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ResourceRef;
import app.core.events.Receiver;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.asyncsave.AsyncSaveActivity;
import de.zentedor.dehoust.app.connect.ui.menu.DcMenuAdapter;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.item.Parameter;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.CsLinearLayout;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ActionData;

import java.util.List;

public final class DeviceAutoSettingsFragment extends SetupBasePage
        implements MqttConnection.DataListener,
        Receiver,
        View.OnClickListener {

    /**
     * Column keys handed to DcMenuAdapter, which uses them for the name and value shown in each
     * row.
     */
    private final static ResourceRef colNameKey = RequestCodes.variant1Request;
    private final static ResourceRef colValueKey = RequestCodes.variant2Request;

    /**
     * Request keys, resolved through resolveWith, that let onResultHandled tell the save prompt's
     * answer apart from the result of the save activity started after it.
     */
    private final static ResourceRef requestSaveDialog = RequestCodes.variant3Request;
    private final static ResourceRef requestExitDialog = RequestCodes.variant4Request;

    private Station settings = null;
    private TextView titleView = null;
    private RecyclerView settingsList = null;
    private CsButton saveButton = null;
    private CsLinearLayout loadingView = null;

    /* Offers to save pending changes before the page is left */
    @Override
    public boolean allowsBackground() {
        // Returns true only when there are unsaved changes and the save prompt has been shown; the
        // user's answer comes back through onResultHandled under requestSaveDialog.
        if (settings != null && settings.isSettingsChanged()) {
            FieldDialog dialogBuilder = new FieldDialog();
            dialogBuilder = (FieldDialog) dialogBuilder
                    .setTitleText(R.string.save_settings_title)
                    .setMessageResId(R.string.save_settings_text)
                    .setPositiveButtonText(R.string.save_settings_button_positive_text)
                    .setNegativeButtonText(R.string.save_settings_button_negative_text);
            dialogBuilder.showForResult(getHost(), requestSaveDialog, DialogResult.drPositive, DialogResult.drNegative);
            return true;
        }
        return false;
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Changes can be saved through AsyncSaveActivity while this page is paused, so the save
        // button's visibility is checked again on each resume.
        updateSaveButton();
    }

    @Override
    protected boolean shouldReconnect() {
        return true;
    }

    /**
     * Called on the UI thread from onDescription. It swaps the loading view for the title and
     * list, and only ever shows the save button here, never hides it. Each call builds a new
     * adapter with this page as its listener.
     */
    private void showSettings(final List<Parameter> params) {
        if (settings != null) {
            ViewUtils.setVisible(loadingView, false);
            ViewUtils.setVisible(settingsList, true);
            ViewUtils.setVisible(titleView, true);
            if (saveButton != null && settings.isSettingsChanged())
                ViewUtils.setVisible(saveButton, true);

            if (settingsList != null) {
                DcMenuAdapter adapter = new DcMenuAdapter(getHost(), params, colNameKey, colValueKey);
                adapter.setListener(this);
                settingsList.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onAsyncEvent(int what, Object data) {
        // Views are looked up here and any of them may be null if the layout lacks it, which is
        // why the later methods check each one before use.
        titleView = (TextView) find(R.id.tvDcMenuTitle);
        settingsList = (RecyclerView) find(R.id.cs_rcvDcSettingsList);
        loadingView = (CsLinearLayout) find(R.id.cs_llLoadingView);
        saveButton = (CsButton) find(R.id.cs_btnSave);

        final MqttConnection connection = MqttConnection.getInstance();
        // Registering is what makes onDescription receive payloads; if there is no connection
        // instance, the page stays on its loading view.
        if (connection != null) connection.registerListener(this);

        if (saveButton != null) {
            updateSaveButton();
            saveButton.setOnClickListener(this);
        }
    }

    private void updateSaveButton() {
        if (saveButton != null && settings != null) {
            ViewUtils.setVisible(saveButton, settings.isSettingsChanged());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.lay_dc_device_auto_settings;
    }

    @Override
    public void onDescription(final String descType, final byte[] data) {
        // Payloads that arrive before onLoad sets settings are dropped. An unknown or null
        // descType stores nothing but still triggers the readiness check below.
        if (settings != null) {
            if (descType != null) {
                switch (descType) {
                    case "JSONDESC":
                        settings.parseSegments(data);
                        break;
                    case "OPT_DATEN":
                        settings.applySettings(data);
                        break;
                    case "OPT_DATEN_CRC32":
                        settings.setCrcBytes(data);
                        break;
                }
            }

            if (settings.isReady()) {
                // Updates stop once valid data is complete, so later payloads can't change the
                // station while it is shown. The list is posted to the UI thread because this
                // callback may run on another thread.
                if (settings.isCrcValid()) {
                    final MqttConnection connection = MqttConnection.getInstance();
                    if (connection != null) connection.stopUpdates();

                    final List<Parameter> parameters = settings.getSegments();
                    if (parameters != null) {
                        ViewUtils.runOnUiThread(getHost(), new Runnable() {
                            @Override
                            public void run() {
                                showSettings(parameters);
                            }
                        });
                    }
                } else {
                    /* Something went wrong... */
                    ViewUtils.runOnUiThread(getHost(), new Runnable() {
                        @Override
                        public void run() {
                            TextView infoTitle = (TextView) find(R.id.tvInfoTitle);
                            TextView infoText = (TextView) find(R.id.tvInfoText);

                            if (infoTitle != null) infoTitle.setText(R.string.loading_failed_title);
                            if (infoText != null) infoText.setText(R.string.loading_failed_text);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void attach(SubpageActivity<?> host) {
        super.attach(host);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Starts the save without waiting for a result, unlike the exit path, which waits for
            // requestExitDialog.
            if (view == saveButton) {
                AsyncSaveActivity.start(getContext());
            }
        }
    }

    @Override
    public void deliver(Object data) {
        // Receiver callback: whatever data arrives, only the save button's visibility is
        // recomputed.
        updateSaveButton();
    }

    @Override
    protected void onLoad(Object data) {
        StationManager manager = StationManager.getInstance();
        // The other callbacks test settings for null, so a null station here means nothing is ever
        // shown.
        settings = manager.getSelectedStation();
    }

    @Override
    protected boolean onResultHandled(int resultCode, int buttonKind, ActionData data) {
        // Positive starts the save and waits for its result under requestExitDialog; buttonKind 1
        // discards pending changes and closes the page without saving. Either way the result
        // counts as handled.
        if (resultCode == resolveWith(requestSaveDialog)) {
            if(buttonKind == Dialog.BUTTON_POSITIVE) {
                AsyncSaveActivity.startForResult(getHost(), resolveWith(requestExitDialog));
            } else if(buttonKind == 1) {
                if (settings != null) settings.resetChanges();
                finishActivity();
            }
            return true;
        } else if (resultCode == resolveWith(requestExitDialog)) {
            // Only a positive result from the save activity resets the changes and closes; any
            // other result leaves the page open with its changes kept.
            if(buttonKind == Dialog.BUTTON_POSITIVE) {
                if (settings != null) settings.resetChanges();
                finishActivity();
            }
            return true;
        }
        return super.onResultHandled(resultCode, buttonKind, data);
    }

    @Override
    public void onMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowChanged(isInMultiWindowMode);

        // Entering multi-window mode stops MQTT updates; leaving it does not restart them here.
        if (isInMultiWindowMode) {
            final MqttConnection connection = MqttConnection.getInstance();
            if (connection != null) connection.stopUpdates();
        }
    }

    /**
     * Opens this page as a subpage of UiSubpageActivity.
     */
    public static void start(Context context) {
        UiSubpageActivity.startSubpage(context, DeviceAutoSettingsFragment.class);
    }
}
