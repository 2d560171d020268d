/*
 * Logs in through ConnectFlow, opens one project from the project list and checks the device page
 * that follows. It expects exactly two station rows from the service stub and no station of
 * another project. The first row's status mark must be drawn and tinted, and it must sit to the
 * left of its status text. The last call the service received must be the device query for the
 * logged-in user.
 */
package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.AppFlow.*;
import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.R;

/** Projects -> a project -> the stations the service has for that project. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDevicesTest {
	/**
	 * With withDevice false, only the XML service stub runs around each test; no broker, device or
	 * paho service is started.
	 */
	@Rule
	public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(false);

	@Test
	public void aProjectListsItsStations() throws Exception {
		final Activity projects = loggedInProjects();
		clickRow(projects, R.id.lvProjectsList, "Neubau Schneider");
		final Activity devices = follow(projects);
		awaitText(devices, "Trennstation Keller");
		awaitText(devices, "Regenmanager Garten");
		assertEquals(2, ((ListView) devices.findViewById(R.id.lvDevicesList)).getCount());
		assertNull(textOf(devices, "Trennstation Regenwasser"));
		// each row marks its status beside its status word
		final View row = ((ListView) devices.findViewById(R.id.lvDevicesList)).getChildAt(0);
		final ImageView mark = row.findViewById(R.id.ivDcDevicesStatus);
		assertTrue(mark.getDrawable() != null && mark.getColorFilter() != null);
		// The status text's left edge lies at or past the mark's right edge, which means the mark
		// comes before the text and does not overlap it.
		assertTrue(row.findViewById(R.id.tvDcDevicesStatusValue).getLeft() >= mark.getRight());
		// Only the most recent call is compared, so the device query must be the last request the
		// page sent to the service.
		assertEquals("GetDevices " + USER, standIns.service.calls().get(standIns.service.calls().size() - 1));
	}
}
