/*
 * Opens the settings editor from a live station overview and waits for the device's parameters to
 * be listed. It then turns off the Automatik switch and saves. Saving runs on a further page,
 * whose success toast marks the end of the save; after that, the device stub's OPT_DATEN value is
 * checked byte by byte.
 */
package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.AppFlow.*;
import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.zentedor.dehoust.app.R;

/** The overview's settings button -> the editor lists the device's parameters -> a change is saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	@Rule
	public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(true);

	@Test
	public void aChangedSettingIsSavedOnTheDevice() throws Exception {
		final Activity overview = DeviceOverviewTest.openOverview();
		awaitText(overview, "Ver 0.7.80");
		click(DeviceOverviewTest.findButton(overview.findViewById(R.id.llActions), overview.getString(R.string.auto_settings_button_title)));
		final Activity editor = follow(overview);
		awaitText(editor, "Pumpenmodus");
		awaitText(editor, "Nachspeisung");
		awaitText(editor, "6 h");
		awaitText(editor, "Spülintervall");

		// switch "Automatik" (option byte 2) off, then save
		final View row = (View) awaitText(editor, "Automatik").getParent();
		final SwitchCompat automatic = row.findViewById(R.id.swRowDcMenuSwitch);
		assertNotNull(automatic.getThumbDrawable());
		assertNotNull(automatic.getTrackDrawable());
		automatic.performClick();
		idle();
		final View save = editor.findViewById(R.id.cs_btnSave);
		// Waiting until save is shown ties the save to the switch change having been registered by
		// the editor.
		await(() -> save.isShown());
		click(save);
		final Activity saving = follow(editor);
		final String saved = saving.getString(R.string.save_settings_success);
		await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// Index 2 is the option byte switched off above; index 3 must also read 2 after the save.
		assertEquals(0, standIns.device.value("OPT_DATEN")[2]);
		assertEquals(2, standIns.device.value("OPT_DATEN")[3]);
	}
}
