package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.zentedor.dehoust.app.R;
import stubs.connect.ConnectServiceStub;
import stubs.mqtt.Broker;
import stubs.mqtt.DeviceStub;

/** The overview's settings button -> the editor lists the device's parameters -> a change is saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private ConnectServiceStub service;
	private Broker broker;
	private DeviceStub device;

	@Before
	public void setUp() throws Exception {
		freshProcess();
		service = startService();
		broker = startBroker();
		device = startDevice();
		provideMqttService();
	}

	@After
	public void tearDown() throws Exception {
		de.zentedor.dehoust.app.connect.mqtt.MqttConnection.destroy();
		if (device != null) {
			device.stop();
		}
		if (broker != null) {
			broker.stop();
		}
		if (service != null) {
			service.stop();
		}
	}

	@Test
	public void aChangedSettingIsSavedOnTheDevice() throws Exception {
		final Activity overview = DeviceOverviewTest.openOverview();
		awaitText(overview, "Ver 0.7.80");
		click(DeviceOverviewTest.findButton(overview.findViewById(R.id.llActions), overview.getString(R.string.auto_settings_button_title)));
		final Activity editor = follow(overview);
		awaitText(editor, "Pumpenmodus");
		awaitText(editor, "Nachspeisung");
		awaitText(editor, "6 h");

		// switch "Automatik" (option byte 2) off, then save
		final View row = (View) awaitText(editor, "Automatik").getParent();
		final CompoundButton automatic = row.findViewById(R.id.swRowDcMenuSwitch);
		automatic.performClick();
		idle();
		final View save = editor.findViewById(R.id.cs_btnSave);
		await(() -> save.isShown());
		click(save);
		final Activity saving = follow(editor);
		final String saved = saving.getString(R.string.save_settings_success);
		await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, device.value("OPT_DATEN")[2]);
		assertEquals(2, device.value("OPT_DATEN")[3]);
	}
}
