/*
 * Checks the Planning tools list reached from the main page tile. The intro text and five entries
 * must appear, and the grey-water aid's row must start an intent whose data is the configured URL.
 * planningList is public and static so that TankDesignTest reaches the calculator by the same
 * path.
 */
package de.zentedor.dehoust.app.tools.planning.list;

import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.zentedor.dehoust.app.R;

/** The main page's Planning tools tile: the list of web planning aids and the tank design entry. */
@RunWith(RobolectricTestRunner.class)
public class PlanningToolsTest {

	public static Activity planningList() throws Exception {
		return openTile(R.id.rlMainpagePlanningTools);
	}

	@Test
	public void listShowsIntroLinksAndCalculator() throws Exception {
		final Activity list = planningList();
		// The intro is awaited first, so the entry checks run against a loaded list.
		awaitText(list, list.getString(R.string.infoTextPlanungshilfen));
		for (final int text : new int[] { R.string.planning_service_rainwater, R.string.planning_service_greywater,
				R.string.tank_design, R.string.planning_service_station, R.string.planning_service_buffer }) {
			assertNotNull(awaitText(list, list.getString(text)));
		}
	}

	@Test
	public void planningAidOpensItsLink() throws Exception {
		final Activity list = planningList();
		clickText(list, list.getString(R.string.planning_service_greywater));
		// No await precedes this call, so the click must start the intent at once;
		// getNextStartedActivity also removes it from the queue.
		final Intent view = Shadows.shadowOf(list).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(list.getString(R.string.config_dehoust_string_url_planungshilfe_grauwasser), String.valueOf(view.getData()));
	}
}
