/*
 * Tests the address question rows of the first checklist page through their two buttons. type
 * fills the five fields of an address view in a fixed order. startGps grants the location
 * permissions, enables the GPS provider, taps the third address row's second button and returns
 * the GPS activity that button starts. awaitFinish polls until an activity finishes. Saved
 * addresses live in the CsPreferences shared preferences. A chosen or found address ends up in the
 * questionnaire's TextQuestion, read back through ProjectManager.
 */
package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.form.page.ProjectManager;
import app.form.question.TextQuestion;
import app.ids.ComponentIds;
import de.zentedor.dehoust.app.R;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemAddressView;
import de.zentedor.tools.gps.ui.CsGpsDlgActivity;
import stubs.geo.ShadowGeocoderData;

/**
 * The address questions: the first button saves the address and takes a saved one, the second
 * finds the address of the current position (GPS fix and geocoder), or gives up after the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private static void type(final CsClElemAddressView view, final String... parts) {
		// The order of the ids fixes the order of the parts: street, house number, zip, city,
		// country. Passing fewer than five parts throws on the first missing index.
		final int[] ids = { R.id.cscl_street, R.id.cscl_house_number, R.id.cscl_zip, R.id.cscl_city, R.id.cscl_country };
		for (int i = 0; i < ids.length; i++) {
			((EditText) view.findViewById(ids[i])).setText(parts[i]);
		}
	}

	@Test
	public void addressIsSavedAndTakenFromTheSavedOnes() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// A foreign key is written first to show that saving an address leaves other entries in
		// the same preferences alone.
		ctx.getSharedPreferences("CsPreferences", Context.MODE_PRIVATE).edit().putString("other", "kept").commit();
		final Activity overview = QuestionnaireFlow.openOverview();
		final Activity page = ChecklistPageTest.openPage(overview, 0);
		final List<CsClElemAddressView> addresses = ChecklistPageTest.rows(page, CsClElemAddressView.class);

		// Values are placed by position only, so the fifth value lands in the country field and is
		// read back below as the fifth part.
		type(addresses.get(0), "Jane Owner", "Main Street 1", "12345", "Springfield", "jane@example.com");
		QuestionnaireFlow.click(addresses.get(0).findViewById(R.id.cscl_first_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		QuestionnaireFlow.click(dialog.findViewById(R.id.cscl_address_save));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cscl_address_saved), ShadowToast.getTextOfLatestToast());

		final SharedPreferences prefs = ctx.getSharedPreferences("CsPreferences", Context.MODE_PRIVATE);
		// Addresses are stored as one string set under the key addresses, and after one save the
		// set holds one entry.
		final Set<String> saved = prefs.getStringSet("addresses", null);
		assertEquals(1, saved.size());
		assertEquals("kept", prefs.getString("other", null));

		// the owner's address is taken from the saved ones
		QuestionnaireFlow.click(addresses.get(1).findViewById(R.id.cscl_first_button));
		// The second row's first button now offers the saved list. Taking its first row copies the
		// saved address into the owner's question, ComponentIds.secondaryContact.
		dialog = ShadowDialog.getLatestDialog();
		final ListView list = dialog.findViewById(R.id.cscl_address_list);
		final ListAdapter rows = list.getAdapter();
		// The row view is built from the adapter and clicked directly, with no layout pass of the
		// list.
		QuestionnaireFlow.click(rows.getView(0, null, list).findViewById(R.id.cscl_string_row_container));
		final TextQuestion owner = (TextQuestion) ProjectManager.getQuestionnaire(page).findQuestion(ComponentIds.secondaryContact);
		// trim makes the check ignore any whitespace around the stored parts.
		assertEquals("jane@example.com", owner.getFifthPart().trim());
		assertEquals("Springfield", owner.getFourthPart().trim());
	}

	private static Activity startGps(final Activity page) throws Exception {
		// The permissions are granted and the provider enabled before the tap, so the GPS activity
		// starts with location access available.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		final LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The third address row is the inspector's, and its second button starts the GPS search.
		final CsClElemAddressView inspector = ChecklistPageTest.rows(page, CsClElemAddressView.class).get(2);
		QuestionnaireFlow.click(inspector.findViewById(R.id.cscl_second_button));
		final Activity gps = QuestionnaireFlow.follow(page);
		assertEquals(CsGpsDlgActivity.class, gps.getClass());
		return gps;
	}

	private static void awaitFinish(final Activity act, final int seconds) throws Exception {
		// Checks every 50 ms, that is 20 times a second, so 10 seconds allow 200 rounds. idle lets
		// posted work and timers run between the sleeps.
		for (int n = 0; n < seconds * 20 && !act.isFinishing(); n++) {
			Thread.sleep(50);
			QuestionnaireFlow.idle();
		}
		assertTrue(act.isFinishing());
	}

	/**
	 * The shadow supplies the geocoder's answer. Native graphics are enabled for this test, the
	 * one that checks the line counts of the dialog's buttons.
	 */
	@Test
	@Config(shadows = ShadowGeocoderData.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gpsFillsTheAddressFromThePositionAndTheGeocoder() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();
		final Activity page = ChecklistPageTest.openPage(overview, 0);
		final Activity gps = startGps(page);
		// The fix is stamped with the current time and delivered through the GPS activity's
		// shadowed LocationManager.
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(49.7915);
		fix.setLongitude(9.9530);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		awaitFinish(gps, 10);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gps).getResultCode());

		// the page asks to confirm the address found and writes it into the inspector's address
		final Intent result = Shadows.shadowOf(gps).getResultIntent();
		// The result is handed to the page by hand, with the GPS activity's own intent as the
		// request, because no result is delivered automatically here.
		Shadows.shadowOf(page).receiveResult(gps.getIntent(), Activity.RESULT_OK, result);
		QuestionnaireFlow.idle();
		final Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm.findViewById(R.id.cscl_confirm_address));
		// Each of the three confirm buttons must fit its label on one line.
		for (final int button : new int[] { R.id.cscl_confirm_ok, R.id.cscl_confirm_cancel, R.id.cscl_confirm_edit }) {
			assertEquals(1, ((TextView) confirm.findViewById(button)).getLineCount());
		}
		// Confirming writes the geocoded street, zip and city into the inspector's question,
		// ComponentIds.tertiaryContact.
		QuestionnaireFlow.click(confirm.findViewById(R.id.cscl_confirm_ok));
		final TextQuestion inspector = (TextQuestion) ProjectManager.getQuestionnaire(page).findQuestion(ComponentIds.tertiaryContact);
		assertEquals("Domstrasse 10", inspector.getSecondPart());
		assertEquals("97070", inspector.getThirdPart());
		assertEquals("Wuerzburg", inspector.getFourthPart());
	}

	@Test
	public void gpsGivesUpAfterTheTimeoutWithoutAFix() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();
		final Activity page = ChecklistPageTest.openPage(overview, 0);
		final Activity gps = startGps(page);
		// No fix is simulated, so the GPS activity runs into its own timeout, and 45 seconds of
		// polling leave room for it.
		awaitFinish(gps, 45);
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(gps).getResultCode());
		// Giving up cancels the result and shows the not-found toast.
		assertEquals(gps.getString(R.string.cs_gps_address_not_found), ShadowToast.getTextOfLatestToast());
	}
}
