/*
 * Shows the selected station's status, a web schema page, a list of setting cells and a pager for
 * active alarms, and keeps them in step with an MQTT connection. onLoad takes the station from
 * StationManager, builds its menu and alert list, and connects an MqttConnection for its first
 * device. onDataReceived decodes each topic's payload into the station or into the matching
 * Question, then calls a change hook that redraws the page. refresh rebuilds cellViews in the same
 * order as the station's menu items, so a cell's index equals its Question's index; onCellChanged
 * and onSettingUpdated rely on this to publish or refresh values. awaitingResult and skipNextStop
 * keep the connection open while the automatic settings page is visited.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.article.ParserDebug;
import app.util.ByteUtils;
import app.util.CollectionUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.AbstractElemView;
import de.zentedor.dehoust.app.connect.ui.ButtonElemView;
import de.zentedor.dehoust.app.connect.ui.ComboboxElemView;
import de.zentedor.dehoust.app.connect.ui.DcCellChangedListener;
import de.zentedor.dehoust.app.connect.ui.DcElemAlertView;
import de.zentedor.dehoust.app.connect.ui.FloatElemView;
import de.zentedor.dehoust.app.connect.ui.PlusMinusElemView;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.question.Alert;
import de.zentedor.dehoust.app.question.AlertKeys;
import de.zentedor.dehoust.app.question.Device;
import de.zentedor.dehoust.app.question.Question;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsImageView;
import de.zentedor.tools.ui.CsLinearLayout;
import de.zentedor.tools.ui.ViewAnimations;
import de.zentedor.tools.ui.ViewUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class DeviceOverviewFragment extends SetupBasePage implements View.OnClickListener, MqttConnection.ConnectionListener, DcCellChangedListener {

	private static final String TAG = DeviceOverviewFragment.class.getSimpleName();

	private CsLinearLayout hideableContainer = null;
	private CsLinearLayout connectionStatusLayout = null;
	private CsLinearLayout stagnationProtectionLayout = null;
	private CsLinearLayout firmwareVersionLayout = null;
	private TextView connectionStatusText = null;
	private TextView firmwareVersionText = null;
	private TextView stagnationProtectionText = null;
	private WebView schemaWebView;

	private LinearLayout actionsLayout;
	private CsButton hideSchemaButton = null;
	private CsImageView connectionStatusImage = null;


	/**
	 * Created in onLoad only when the station has a first device, so it can stay null; onResume2
	 * and onMultiWindowChanged check for null before using it.
	 */
	private MqttConnection mqttClient;

	/**
	 * Toggled by the hide button; true means the schema and the hideable container are expanded.
	 */
	private boolean schemaVisible = true;


	/**
	 * Set from StationManager in onLoad and null before that; refresh returns early while it is
	 * null.
	 */
	private Station currentDevice = null;

	/**
	 * Index into getActiveItems of the alarm card being shown, written by createAlarmView; the
	 * next and previous buttons step from this value.
	 */
	private int currentAlarmIndex = -1;

	/**
	 * Holds one view per menu item, in the order of getMenuItems, and is rebuilt on every refresh;
	 * that order is what maps a view back to its Question.
	 */
	private final List<AbstractElemView> cellViews = new ArrayList<AbstractElemView>();

	/**
	 * awaitingResult is set when the auto settings page opens; onMultiWindowChanged uses it to
	 * keep the MQTT connection and sets skipNextStop, so the next onResume2 does not connect
	 * again.
	 */
	private boolean awaitingResult = false;
	private boolean skipNextStop = false;

	public static final void start(Context c) {
		UiSubpageActivity.startSubpage(c, DeviceOverviewFragment.class);
	}

	/**
	 * Builds the card for the active alert at idx, wrapping an index that is out of range and
	 * storing the result in currentAlarmIndex; returns null when no alert is active. Example with
	 * 3 alerts: idx 3 becomes 0 with the title "Alarm (1/3) ", and idx -1 becomes 2 with "Alarm
	 * (3/3) ". With a single alert the title is "Alarm " and the arrows are hidden.
	 */
	private final DcElemAlertView createAlarmView(int idx) {
		List<Alert> alerts = currentDevice.getActiveItems();
		if (alerts.size() > 0) {
			// wrap around at both ends of the alarm list
			if (idx < 0)
				idx = alerts.size() - 1;
			else if (idx >= alerts.size())
				idx = 0;
			currentAlarmIndex = idx;

			Alert a = alerts.get(idx);
			String ti = alerts.size() > 1 ?  "Alarm (" + (idx + 1) + "/" + alerts.size() + ") ":"Alarm ";
			DcElemAlertView dceav = new DcElemAlertView(getContext());
			dceav.setTitle(ti);
			dceav.setArrowVisibility(alerts.size() > 1);
			dceav.setInfo(a.describe(getContext()));
			// The quit button shows only for coded alerts; pressing it reports the alert through
			// the MQTT client.
			dceav.setBtnXVisibility(a.isCoded());
			dceav.setQuitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissCurrentAlarm();
				}
			});
			dceav.setNextListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNextAlarm();
				}
			});
			dceav.setPrevListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPreviousAlarm();
				}
			});

			return dceav;
		}
		return null;
	}

	private final void dismissCurrentAlarm() {
		dismissAlarm(currentAlarmIndex);
	}

	/**
	 * Looks up the alert with getOrNull and does nothing when that yields no alert; otherwise the
	 * alert reports itself over mqttClient for this station.
	 */
	private final void dismissAlarm(int idx) {
		Alert a = CollectionUtils.getOrNull(currentDevice.getActiveItems(), idx);
		if (a != null) {
			a.report(mqttClient, currentDevice);
		}
	}

	/**
	 * Creates a fresh cell for each menu item, in order, and picks the view type from the data
	 * type. Bool and Byte items get comboboxes, IntPlusMinus gets a stepper, an Int item named
	 * "dummy" gets a button, and other Int items and the remaining scalar types get a text cell.
	 * Each cell gets the item's editable and active state and this page as its change listener.
	 */
	private void rebuildCells() {
		cellViews.clear();
		for (Question q : currentDevice.getMenuItems()) {
			AbstractElemView dcv = null;

			switch (q.getDataType()) {
				case SegmentDatatypeBool:
				case SegmentDatatypeByte: {
					ComboboxElemView cev = new ComboboxElemView(getContext());
					dcv = cev;
					cev.setTitle(q.getCaption());
					cev.setSelectionList(q.getLabels());
					int idx = q.getSelectedIndex();
					String key = q.getKey();
					// An AutoMode item that has no selection is shown at index 3.
					if (key != null && key.equalsIgnoreCase("AutoMode") && idx == -1)
						idx = 3;
					cev.setIndex(idx);
				}
				break;

				case SegmentDatatypeInt: {
					String name = q.getName();
					if (StringUtils.equalsIgnoreCase(name, "dummy")) {
						// a dummy element is shown as a button that opens the automatic settings
						ButtonElemView bev = new ButtonElemView(getContext());
						dcv = bev;
						Context context = getContext();
						String title = StringUtils.getResourceString(context, R.string.auto_settings_title);
						String buttonTitle = StringUtils.getResourceString(context, R.string.auto_settings_button_title);

						bev.setTitle(title);
						bev.setButtonTitle(buttonTitle);
						// The button row is active only when the station reports that its firmware
						// is supported.
						q.setActive(currentDevice.isFirmwareSupported());
						break;
					}
				}
				// An Int item that is not named "dummy" falls through to here and is shown as a
				// text cell.
				case SegmentDatatypeLong:
				case SegmentDatatypeFloat:
				case SegmentDatatypeDouble:
				case SegmentDatatypeDateTime:
				case SegmentDatatypeDate:
				case SegmentDatatypeString: {
					// TEXT CELL
					FloatElemView fev = new FloatElemView(getContext());
					dcv = fev;
					fev.setTitle(q.getCaption());

					fev.setValue(q.getDisplayValue());
					// The unit comes from the first option, so the item must have at least one
					// option.
					fev.setUnit(q.getOptions().get(0).getText());

				}
				break;
				case SegmentDatatypeIntPlusMinus: {
					PlusMinusElemView pmev = new PlusMinusElemView(getContext());
					dcv = pmev;
					pmev.setTitle(q.getCaption());
					pmev.setValue(q.getValue());
					// The minimum, the number of decimals and the step all come from the item's
					// first option.
					pmev.setMinValue(q.getOptions().get(0).getNumericValue());
					pmev.setDecimals(q.getOptions().get(0).getDecimals(), true);
					pmev.setInterval(q.getOptions().get(0).getScale());
				}
				break;
				default:
					break;
			}
			ViewUtils.setEnabledSafe(dcv, q.isEditable());
			ViewUtils.setVisible(dcv, q.isActive());
			dcv.setOnDcCellChangedListener(this);
			cellViews.add(dcv);
		}
	}

	/**
	 * Publishes s on the topic given by the question's label; a null question or null value sends
	 * nothing.
	 */
	private final void writeCellValue(String s, Question q) {
		if (q != null && s != null) {
			mqttClient.publishString(q.getLabel(), s);
		}
	}

	/**
	 * Removes the alarm card at the top of actionsLayout, only if the first child is one, and
	 * inserts the card for the next index, which wraps from the last alert back to the first.
	 */
	private final void showNextAlarm() {
		if (actionsLayout != null) {
			if (actionsLayout.getChildAt(0) instanceof DcElemAlertView)
				actionsLayout.removeViewAt(0);
			DcElemAlertView dceav = createAlarmView(currentAlarmIndex + 1);
			actionsLayout.addView(dceav, 0);
		}
	}

	private final void showPreviousAlarm() {
		if (actionsLayout != null) {
			if (actionsLayout.getChildAt(0) instanceof DcElemAlertView)
				actionsLayout.removeViewAt(0);
			DcElemAlertView dceav = createAlarmView(currentAlarmIndex - 1);
			actionsLayout.addView(dceav, 0);
		}
	}

	/**
	 * Updates an existing cell in place instead of rebuilding it; the cell is enabled only when
	 * the item is editable and not hidden. The cast follows the data type, so the view must be the
	 * type that rebuildCells chose for it.
	 */
	private final void refreshCell(AbstractElemView dcView, Question q) {
		dcView.setEnabled(q.isEditable() && !q.isHidden());
		ViewUtils.setVisible(dcView, q.isActive());

		switch (q.getDataType()) {
			case SegmentDatatypeBool:
			case SegmentDatatypeByte: {
				ComboboxElemView cev = (ComboboxElemView) dcView;
				int idx = q.getSelectedIndex();
				cev.setIndex(idx);
			}

			break;

			case SegmentDatatypeInt:
			case SegmentDatatypeLong:
			case SegmentDatatypeFloat:
			case SegmentDatatypeDouble:
			case SegmentDatatypeDateTime:
			case SegmentDatatypeDate:
			case SegmentDatatypeString: {
				FloatElemView fev = (FloatElemView) dcView;
				fev.setValue(q.getDisplayValue());

			}
			break;

			case SegmentDatatypeIntPlusMinus: {
				PlusMinusElemView pmev = (PlusMinusElemView) dcView;
				pmev.setValue(q.getValue());
			}
			break;

			default:
				break;
		}
	}

	private void refreshView() {
		refresh(false);
	}

	/**
	 * With force set, also reloads the schema page. When the station has a first device, it
	 * redraws the status, firmware and stagnation rows, then updates the menu states, rebuilds the
	 * cells, and refills actionsLayout with the cells and, on top, the card for alert 0.
	 */
	private void refresh(boolean force) {

		if (currentDevice == null) return;

		if (force && schemaWebView != null) {
			// WebView settings and loadUrl run on the UI thread through the host.
			ViewUtils.runOnUiThread(getHost(), new Runnable() {
				@Override
				@SuppressLint("SetJavaScriptEnabled")
				public void run() {
					StationManager dcsm = StationManager.getInstance();

					WebSettings sets = schemaWebView.getSettings();
					sets.setLoadWithOverviewMode(true);
					sets.setUseWideViewPort(true);
					sets.setDomStorageEnabled(true);
					sets.setSaveFormData(true);
					sets.setJavaScriptEnabled(true);

					String strUrlNoParamater = StringUtils.getResourceString(getContext(), R.string.connect_schema_url);

					// login parameters for the schema page, passed encrypted and URL encoded
					String strParameterNoPassword = "dclg=" + currentDevice.getStationId() + "&user=" + DcLoginManager.getInstance(getContext()).getLoginInfo().getLogin();
					String strParameter = strParameterNoPassword + "&password=" + DcLoginManager.getInstance(getContext()).getLoginInfo().decryptPassword(getContext());
					// The whole query string is run through the StationManager cipher and sent as
					// the single p parameter of the schema URL.
					String strParameterCrypt = dcsm.transformWithCipher(getContext(), strParameter);
					String strParameterCryptUrl = StringUtils.urlEncodeDefault(strParameterCrypt);
					String strCompleteLink = strUrlNoParamater + "?p=" + strParameterCryptUrl;
					ParserDebug.logDebug(TAG, "Baseurl=" + strUrlNoParamater);
					// Only the base URL and the parameters with the password masked are logged.
					ParserDebug.logDebug(TAG, "parameter=" + strParameterNoPassword + "&password=***");
					schemaWebView.loadUrl(strCompleteLink);
				}
			});
		}

		if (currentDevice.getFirstDevice() != null) {

			Context c = getContext();
			if (connectionStatusText != null)
				connectionStatusText.setText(currentDevice.getStatusText(c));
			if (connectionStatusLayout != null)
				connectionStatusLayout.setBackgroundColor(currentDevice.getAlertColor(c));

			if (connectionStatusImage != null)
				connectionStatusImage.setImageResource(currentDevice.getStatusIcon());

			if (firmwareVersionLayout != null) {
				// Each optional row is shown only when the station has that data; the stagnation
				// row also takes the station's status color.
				ViewUtils.setVisible(firmwareVersionLayout, currentDevice.hasFirmware());
				if (firmwareVersionText != null)
					firmwareVersionText.setText(currentDevice.getFirmwareLabel(c));
			}

			if (stagnationProtectionLayout != null) {
				ViewUtils.setVisible(stagnationProtectionLayout, currentDevice.hasStagnationTime());
				if (stagnationProtectionText != null)
					stagnationProtectionText.setText(currentDevice.getStagnationText(c));
				stagnationProtectionLayout.setBackgroundColor(currentDevice.getStatusColor(c));
			}
		}

		// Menu states are updated before the cells are rebuilt, so the new cells pick up the
		// current active and editable flags.
		currentDevice.updateMenuStates();
		rebuildCells();

		if (actionsLayout != null) {
			// removeAllViews also drops the old alarm card; the new one goes in at position 0,
			// above the cells.
			actionsLayout.removeAllViews();

			for (View cell : cellViews)
				actionsLayout.addView(cell);

			if (currentDevice.getActiveItems().size() > 0) {
				DcElemAlertView dceav = createAlarmView(0);
				if (dceav != null)
					actionsLayout.addView(dceav, 0);
			}
		}
	}

	/**
	 * Looks up the page views. Tapping the connection status row forces a full refresh that
	 * reloads the schema.
	 */
	@Override
	protected void onAsyncEvent(int eventId, Object data) {
		schemaWebView = (WebView) find(R.id.wvSchema);
		actionsLayout = (LinearLayout) find(R.id.llActions);
		connectionStatusText = (TextView) find(R.id.tvConnectionStatus);
		firmwareVersionText = (TextView) find(R.id.tvFirmwareVersion);
		stagnationProtectionText = (TextView) find(R.id.tvStagnationProtection);
		hideSchemaButton = (CsButton) find(R.id.cs_btnHideSchema);
		hideableContainer = (CsLinearLayout) find(R.id.cs_llHideableContainer);
		connectionStatusLayout = (CsLinearLayout) find(R.id.cs_llConnectionStatus);
		stagnationProtectionLayout = (CsLinearLayout) find(R.id.cs_llStagnationProtection);
		firmwareVersionLayout = (CsLinearLayout) find(R.id.cs_llFirmwareVersion);
		connectionStatusImage = (CsImageView) find(R.id.ivConnectionStatus);

		if (connectionStatusLayout != null)
			connectionStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh(true);
				}
			});

		if (hideSchemaButton != null)
			hideSchemaButton.setOnClickListener(this);
	}

	@Override
	protected void onEvent(int eventId, Object data) {
		// Any event forces a full refresh, including the schema reload.
		refresh(true);
	}

	@Override
	protected boolean shouldReconnect() {
		return true;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.lay_dc_device_ov;
	}

	/**
	 * The station change hooks below each redraw the page without reloading the schema.
	 */
	public void onErrorChanged(Station station) {
		refreshView();
	}

	@Override
	public void onStatusChanged(String status) {
	}

	public void onAutodrainChanged(Station station, boolean autoDrain) {
		refreshView();
	}

	public void onFirmwareVersionChanged(Station station) {
		refreshView();
	}

	public void onNspCountChanged(Station station, int nsp) {
		refreshView();
	}

	public void onOpModeChanged(Station station) {
		refreshView();
	}

	public void onRwIntegratedChanged(Station station, boolean rwIntegrated) {
		refreshView();
	}

	/**
	 * Dispatches on the topic, ignoring case. value is the first payload byte as signed decimal
	 * text, so {0x05} gives "5" and {0xFF} gives "-1"; it feeds the boolean topics, NSPCount and
	 * plain menu items. With an empty payload, ByteBuffer.get throws BufferUnderflowException
	 * before any topic is checked.
	 */
	@Override
	public void onDataReceived(String topic, byte[] payload) {
		String value = Byte.toString(ByteBuffer.wrap(payload).get());
		if (topic != null) {
			String key = topic;
			if (StringUtils.equalsIgnoreCase(key, "RWIntegrated")) {
				boolean autoMode = StringUtils.toBoolean(value);
				currentDevice.setAutoMode(autoMode);
				onRwIntegratedChanged(currentDevice, autoMode);
			} else if (StringUtils.equalsIgnoreCase(key, "Autodrain")) {
				boolean autoDrain = StringUtils.toBoolean(value);
				currentDevice.setAutoDrain(autoDrain);
				onAutodrainChanged(currentDevice, autoDrain);
			} else if (StringUtils.equalsIgnoreCase(key, "NSPCount")) {
				int nspLevel = StringUtils.parseInt(value);
				currentDevice.setNspLevel(nspLevel);
				onNspCountChanged(currentDevice, nspLevel);
			} else if (StringUtils.equalsIgnoreCase(key, "syserror")) {
				// one byte in multiple bit config
				if (payload.length == 1) {
					// The status byte is stored and handed to updateSysErrors; a payload of any
					// other length is ignored and causes no redraw.
					byte status = payload[0];
					currentDevice.setStateCode(status);
					Alert.AlertList errorList = currentDevice.getItemsList();
					if (errorList != null)
						errorList.updateSysErrors(status);
					onErrorChanged(currentDevice);
				}
			} else if (StringUtils.equalsIgnoreCase(key, "FWVersion")) {
				// The firmware version arrives as UTF-8 text.
				String version = StringUtils.newString(payload, "UTF-8");
				currentDevice.parseFirmwareVersion(version);
				onFirmwareVersionChanged(currentDevice);
			} else if (StringUtils.equalsIgnoreCase(key, "TimerStagnation")) {
				// TimerStagnation and OPMode use the whole payload, converted by
				// ByteUtils.bytesToInt, not just the first byte.
				currentDevice.setStagnationSeconds(ByteUtils.bytesToInt(payload));
				onStagnationChanged(currentDevice);
			} else if (StringUtils.equalsIgnoreCase(key, "OPMode")) {
				currentDevice.setOperatingMode(ByteUtils.bytesToInt(payload));
				onOpModeChanged(currentDevice);
			} else if (key.startsWith(AlertKeys.HW_ERROR_KEY)) {
				key = key.substring(AlertKeys.HW_ERROR_KEY.length());
				if (StringUtils.isDigits(key)) {
					int idx = StringUtils.parseIntOr(key, -1);
					Alert.AlertList errorList = currentDevice.getItemsList();
					if (errorList != null)
						errorList.setHwError(idx, payload);
				}
				onErrorChanged(currentDevice);
			} else if (key.startsWith(AlertKeys.ERROR_P_KEY)) {
				key = key.substring(AlertKeys.ERROR_P_KEY.length());
				if (StringUtils.isDigits(key)) {
					int idx = StringUtils.parseIntOr(key, -1);
					Alert.AlertList errorList = currentDevice.getItemsList();
					if (errorList != null)
						errorList.setPumpError(idx, payload);
				}
				onErrorChanged(currentDevice);
			} else {
				// NOTSTOPP and AutoMode also mark the station, then go on to be matched against
				// the menu items like any other topic.
				if (StringUtils.equalsIgnoreCase(key, "NOTSTOPP")) {
					currentDevice.markEmergencyStop();
				} else if (StringUtils.equalsIgnoreCase(key, "AutoMode")) {
					currentDevice.markAutoWater();
				}

				// Every menu item whose key equals the topic gets the value, and each match
				// triggers onSettingUpdated.
				for (Question q : currentDevice.getMenuItems()) {
					// Must map topic to menu item, value to option
					if (StringUtils.equalsIgnoreCase(key, q.getKey())) {
						switch (q.getDataType()) {
							// Int items take the whole payload through bytesToInt; the other types
							// take the text of the first byte.
							case SegmentDatatypeInt:
								q.setValue(String.valueOf(ByteUtils.bytesToInt(payload)));
								break;
							case SegmentDatatypeBool:
							case SegmentDatatypeByte:
							case SegmentDatatypeLong:
							case SegmentDatatypeFloat:
							case SegmentDatatypeDouble:
							case SegmentDatatypeDateTime:
							case SegmentDatatypeDate:
							case SegmentDatatypeString:
							case SegmentDatatypeIntPlusMinus:
								q.setValue(value);
								break;
							default:
								break;
						}
						onSettingUpdated(currentDevice, q);
					}
				}
			}
		}
		// Every received message marks the station online, including unknown topics and a null
		// topic.
		currentDevice.setOnline();
	}

	/**
	 * Does nothing unless this station is still the selected one. It finds the first menu item
	 * with the same name as item and then refreshes the cell at item's own index, if that cell
	 * exists. When that first match has the AutoMode key, the whole page is redrawn.
	 */
	public void onSettingUpdated(Station station, Question item) {
		if (currentDevice != StationManager.getInstance().getSelectedStation())
			return;

		// only the first menu item with the same name is handled
		for (Question q : currentDevice.getMenuItems()) {
			String s = q.getName();

			if (s == null)
				continue;

			if (s.equals(item.getName())) {
				int idx = currentDevice.getMenuItems().indexOf(item);

				if (idx != -1 && idx < cellViews.size()) {
					AbstractElemView dcv = cellViews.get(idx);
					refreshCell(dcv, item);
				}

				String key = q.getKey();
				if (key != null && key.equals("AutoMode"))
					refreshView();
				break;
			}
		}
	}

	public void onStagnationChanged(Station station) {
		refreshView();
	}

	@Override
	public void onClick(View v) {

		if (v == null)
			return;

		// Toggles the schema and the container with a 500 ms height animation; the button shows
		// the up triangle while they are expanded.
		if (v == hideSchemaButton) {
			schemaVisible = !schemaVisible;
			schemaWebView.setVisibility(schemaVisible ? View.VISIBLE : View.GONE);

			ViewAnimations.startHeightAnimation(schemaVisible, 500, schemaWebView, true, null);
			if (hideableContainer != null)
				ViewAnimations.startHeightAnimation(schemaVisible, 500, hideableContainer, true, null);

			hideSchemaButton.setText(schemaVisible ? R.string.cs_symbol_triangle_up : R.string.cs_symbol_triangle_down);
		}
	}

	@Override
	protected void onLoad(Object payload) {
		// The menu and the item list are built before connecting, because onDataReceived reads
		// both as soon as messages arrive.
		currentDevice = StationManager.getInstance().getSelectedStation();

		if (currentDevice != null) {
			currentDevice.buildMenu();
			currentDevice.createItemList();

			Device dev = currentDevice.getFirstDevice();

			if (dev != null) {
				mqttClient = MqttConnection.create(getContext(), dev.getDeviceId(), dev.getDisplayName(), this);
				mqttClient.connect(getContext());
			}
		}
	}

	@Override
	public void onConnectionLost() {
	}

	/**
	 * A button opens the auto settings page and sets awaitingResult. A combobox publishes the
	 * option value at its selected index; for example, selection 1 with values ["0","1"] publishes
	 * "1". A stepper publishes its value. Any other view returns with no redraw, and a button cell
	 * also ends there.
	 */
	@Override
	public void onCellChanged(View dcv) {

		if (dcv instanceof ButtonElemView) {
			awaitingResult = true;
			DeviceAutoSettingsFragment.start(getContext());
		}

		if (dcv instanceof ComboboxElemView) {
			int idx = cellViews.indexOf(dcv);

			if (idx != -1) {
				Question q = CollectionUtils.getOrNull(currentDevice.getMenuItems(), idx);

				if (q != null) {
					List<String> items = q.getOptionValues();
					int selIdx = ((ComboboxElemView) dcv).getIndex();

					// A selection outside the option values, such as -1, publishes nothing.
					if (CollectionUtils.hasIndex(items, selIdx)) {
						String item = "" + items.get(selIdx);
						writeCellValue(item, q);
					}
				}
			}
		} else if (dcv instanceof PlusMinusElemView) {
			int idx = cellViews.indexOf(dcv);

			if (idx != -1) {
				Question q = CollectionUtils.getOrNull(currentDevice.getMenuItems(), idx);

				if (q != null)
					writeCellValue(((PlusMinusElemView) dcv).getValue(), q);
			}
		} else {
			return;
		}

		refreshView();
	}

	/**
	 * Reconnects on resume unless skipNextStop was set while the auto settings page was open; in
	 * that case the flag is only cleared.
	 */
	@Override
	public void onResume2() {
		if (skipNextStop) {
			skipNextStop = false;
		} else {
			if (mqttClient != null)
				mqttClient.connect(getContext());
		}

		super.onResume2();
	}

	/**
	 * Disconnects unless the page is awaiting the auto settings result outside multi-window mode;
	 * in that case it keeps the connection and hands over to skipNextStop. Entering multi-window
	 * mode also resets the station and destroys the MqttConnection.
	 */
	@Override
	public void onMultiWindowChanged(boolean inMultiWindow) {
		super.onMultiWindowChanged(inMultiWindow);

		ParserDebug.logDebug(TAG, "onStop: Disconnecting from MQTT");

		if (!awaitingResult || inMultiWindow) {
			if (mqttClient != null)
				mqttClient.disconnect();
		} else {
			awaitingResult = false;
			skipNextStop = true;
		}

		if (inMultiWindow) {
			currentDevice.reset();
			MqttConnection.destroy();
		}
	}

	@Override
	public void onConnected() {
		// nothing required for this page
	}
}
