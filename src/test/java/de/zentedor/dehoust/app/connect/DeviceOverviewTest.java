/*
 * Opens a station's overview through login, project list and device list while the MQTT broker and
 * device stub run. It then checks what the device reports and what the app sends back. The status
 * icon must differ from its row's background, and the schema web view must request this station
 * with the user's credentials in its encoded p parameter. Dismissing the pump alarm must publish
 * its reset to the device, and a system alarm set on the device must appear. openOverview and
 * findButton are shared with DeviceSettingsTest.
 */
package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.AppFlow.*;
import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.DcElemAlertView;
import stubs.connect.ConnectServiceStub;

/**
 * A station's overview, live over MQTT from the device stand-in: firmware and state, the pump alarm it has raised
 * (the ERRORP topic), a new system alarm, and the dismissed alarm's reset published back to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceOverviewTest {
	@Rule
	public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(true);

	/**
	 * Each follow takes the activity started by the previous click, so the steps must run in this
	 * order.
	 */
	static Activity openOverview() throws Exception {
		final Activity projects = loggedInProjects();
		clickRow(projects, R.id.lvProjectsList, "Neubau Schneider");
		final Activity devices = follow(projects);
		clickRow(devices, R.id.lvDevicesList, "Trennstation Keller");
		return follow(devices);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void overviewShowsTheDeviceLiveAndResetsItsAlarm() throws Exception {
		final Activity overview = openOverview();
		awaitText(overview, "Ver 0.7.80");
		// the status icon can be told from its row
		final Bitmap icon = ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.ivConnectionStatus)).getDrawable()).getBitmap();
		// If pixel (0,0) matched the row's colour, the icon would blend into its background.
		assertNotEquals(((ColorDrawable) overview.findViewById(R.id.cs_llConnectionStatus).getBackground()).getColor(), icon.getPixel(0, 0));
		awaitText(overview, overview.getString(R.string.alert_errorp20_reason));

		// the schema page is asked for this station with the logged-in user's credentials
		final String url = Shadows.shadowOf((WebView) overview.findViewById(R.id.wvSchema)).getLastLoadedUrl();
		assertEquals("dclg=S1001&user=" + USER + "&password=" + PASSWORD,
				ConnectServiceStub.decrypt(Uri.parse(url).getQueryParameter("p")));

		// quitting the pump alarm publishes its reset; the device clears it
		final ViewGroup actions = overview.findViewById(R.id.llActions);
		assertTrue(actions.getChildAt(0) instanceof DcElemAlertView);
		click(findButton(actions.getChildAt(0), "X"));
		// The device stub records the messages it received; ERRORP20=0 is the reset for the pump
		// alarm shown above.
		await(() -> standIns.device.received().contains("ERRORP20=0"));
		// The lambda returns null while the alarm text is still shown and TRUE once it is gone.
		await(() -> textOf(overview, overview.getString(R.string.alert_errorp20_reason)) == null ? Boolean.TRUE : null);

		// the device raises a system alarm (bit 2: tank full)
		standIns.device.set("syserror", new byte[] {2});
		awaitText(overview, overview.getString(R.string.alert_syserror_tankfull_reason));
	}

	/**
	 * Depth-first search for the first Button whose text equals the given text. contentEquals
	 * compares the CharSequence without building a String. It returns null when no button in the
	 * tree matches, and also for a null root, since instanceof fails on null.
	 */
	static View findButton(final View root, final String text) {
		if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				final View found = findButton(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
