/*
 * Exercises the tank design calculator end to end: the form is reached from the planning list,
 * filled in and submitted to the result page. On that page the tests check variant stepping,
 * rotation, the corner buttons, the material list, the tank type wheel and the PDF print. The
 * static helpers form, enter and calculate build the same path for every test. form waits until
 * the form's fields have been filled; calculate waits for a queued started activity and then for a
 * tank type on the result page. freshInput runs before each test because the solver keeps its
 * state across tests.
 */
package de.zentedor.dehoust.app.tankdesign.result;

import static de.zentedor.dehoust.app.AppFlow.await;
import static de.zentedor.dehoust.app.AppFlow.click;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.find;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.returnResult;
import static de.zentedor.dehoust.app.AppFlow.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.report.element.PdfPages;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.pipes.TankVariantManager;
import de.zentedor.dehoust.app.tools.planning.list.PlanningToolsTest;
import de.zentedor.tools.ui.WheelView;
import stubs.pdf.ShadowPdfDocument;

/** The tank design calculator from the Planning tools list: form, solver, result page. */
@RunWith(RobolectricTestRunner.class)
public class TankDesignTest {

	@Before
	public void freshInput() {
		// the solver is one instance for the whole app: start each test from its defaults
		final TankVariantManager solver = TankVariantManager.getInstance(RuntimeEnvironment.getApplication());
		solver.resetSettings();
		// tankTypeWheelNarrowsToOneTank leaves the solver inactive (it asserts isActive() is
		// false), so the flag is set back to true here for the next test.
		solver.setActive(true);
		// The drawing's inner margins are cleared as well, so no margin state from an earlier test
		// reaches the next drawing.
		solver.getDrawState().getInnerMargins().clearState();
	}

	/**
	 * Opens the calculator from the planning list and returns the form only once edtVolume holds a
	 * value, so text entered afterwards is not written before the page has filled its fields.
	 */
	static Activity form() throws Exception {
		final Activity list = PlanningToolsTest.planningList();
		clickText(list, list.getString(R.string.tank_design));
		final Activity form = follow(list);
		// the form is filled from the settings once the page has loaded
		await(() -> form.findViewById(R.id.edtVolume) != null && text(form, R.id.edtVolume).length() > 0);
		return form;
	}

	/**
	 * Current text of the view with that id, as a String. The view must exist and be a TextView,
	 * or the cast or the dereference throws.
	 */
	static String text(final Activity act, final int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Values are plain strings as a user would type them, for example 3000 with 4 and 3.
	 * tankTypeWheelNarrowsToOneTank and printWritesPdfAndSharesIt skip this step and keep the
	 * form's own values.
	 */
	static void enter(final Activity form, final String volume, final String width, final String length) {
		((TextView) form.findViewById(R.id.edtVolume)).setText(volume);
		((TextView) form.findViewById(R.id.edtWidth)).setText(width);
		((TextView) form.findViewById(R.id.edtLength)).setText(length);
	}

	static Activity calculate(final Activity form) throws Exception {
		click(form.findViewById(R.id.btnNext));
		// await polls until the lambda gives a non-null intent, so follow has a started activity
		// to pick up.
		await(() -> Shadows.shadowOf(form).peekNextStartedActivity());
		final Activity result = follow(form);
		// The result page counts as ready only once tvTanktype holds text.
		await(() -> result.findViewById(R.id.tvTanktype) != null && text(result, R.id.tvTanktype).length() > 0);
		return result;
	}

	@Test
	public void formGivesResultWithVariantsCornersAndMaterials() throws Exception {
		final Activity form = form();
		enter(form, "3000", "4", "3");
		// a filled field hides its hint: the caption above it still names it
		assertNotNull(textOf(form, form.getString(R.string.tankdesign_hint_volume)));
		final Activity result = calculate(form);

		// The volume entered as 3000 comes back with a space and the unit: "3000 l".
		assertEquals("3000 l", text(result, R.id.tvTotalVolumeValue));
		assertNotNull(textOf(result, result.getString(R.string.tankdesign_caption_volume)));
		// Only the separator is checked here, because the exact dimensions depend on the solver's
		// choice.
		assertTrue(text(result, R.id.tvBatteryDimensionsValue).contains(" x "));
		assertTrue(text(result, R.id.tvTargetPriceValue).contains("€"));
		// the tank row and its accessories
		assertTrue(((LinearLayout) result.findViewById(R.id.llMaterialList)).getChildCount() >= 2);
		assertNotNull(result.findViewById(R.id.tdcLeinwand));

		// the first (cheapest) variant can be placed turned as well: rotate swaps the first two dimensions
		final String one = result.getString(R.string.variante) + " 1 ";
		// Steps left at most three times until the indicator starts with the variant caption
		// followed by " 1 ". The trailing space keeps a label for variant 10 or above from
		// matching. If variant 1 never shows, the loop stops and the assert below fails.
		for (int i = 0; i < 3 && !text(result, R.id.tvAufstellungIndicator).startsWith(one); i++) {
			click(result.findViewById(R.id.btnAufstellungLeft));
		}
		assertTrue(text(result, R.id.tvAufstellungIndicator).startsWith(one));
		final String dimensions = text(result, R.id.tvBatteryDimensionsValue);
		assertTrue(result.findViewById(R.id.btnRotateTank2).isEnabled());
		click(result.findViewById(R.id.btnRotateTank2));
		// This only holds when the first two dimensions differ: 2 x 3 turned gives 3 x 2, while 2
		// x 2 would read the same.
		assertNotEquals(dimensions, text(result, R.id.tvBatteryDimensionsValue));

		final String first = text(result, R.id.tvAufstellungIndicator);
		// Right and then left must land on the same indicator text, so each button moves exactly
		// one step.
		click(result.findViewById(R.id.btnAufstellungRight));
		assertNotEquals(first, text(result, R.id.tvAufstellungIndicator));
		click(result.findViewById(R.id.btnAufstellungLeft));
		assertEquals(first, text(result, R.id.tvAufstellungIndicator));

		// a tank corner button starts a new search with the tank in that corner, and shows that it is chosen
		click(result.findViewById(R.id.btnTankTopRight));
		// Polled with await, so the test does not assume the corner is marked as selected within
		// the click itself.
		await(() -> result.findViewById(R.id.btnTankTopRight).isSelected());
		// A chosen corner shows a different text colour; top left, not chosen, serves as the
		// reference.
		assertNotEquals(((TextView) result.findViewById(R.id.btnTankTopLeft)).getCurrentTextColor(),
				((TextView) result.findViewById(R.id.btnTankTopRight)).getCurrentTextColor());
		// the third row moves the boiler
		assertNotNull(textOf(result, result.getString(R.string.tankdesign_caption_kettle)));
	}

	@Test
	public void roomTooSmallShowsTheNoSolutionDialog() throws Exception {
		final Activity form = form();
		// A 1.2 by 1.2 room with 3000 litres must produce no variant: the page started by Next
		// shows the no-solution dialog instead of a result.
		enter(form, "3000", "1.2", "1.2");
		click(form.findViewById(R.id.btnNext));
		await(() -> Shadows.shadowOf(form).peekNextStartedActivity());
		// follow runs the started page so that its dialog exists; the returned activity is not
		// needed.
		follow(form);
		assertEquals(form.getString(R.string.tankdesign_error_solution),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tankTypeWheelNarrowsToOneTank() throws Exception {
		final Activity form = form();
		final Activity result = calculate(form);
		click(result.findViewById(R.id.edtTanktyp));
		// The started intent is kept so that returnResult can pair the wheel's answer with the
		// request that opened it.
		final Intent started = Shadows.shadowOf(result).peekNextStartedActivity();
		final Activity wheel = follow(result);
		// The wheel activity was built directly, so the result page is set as its caller by hand
		// to give the result a target.
		Shadows.shadowOf(wheel).setCallingActivity(result.getComponentName());
		// entry 0 is "all tanks", entry 1 the first tank found
		find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(1);
		click(wheel.findViewById(de.zentedor.dehoust.app.R.id.ui_CONFIRM_LABEL));
		returnResult(result, started, wheel);
		final TankVariantManager solver = TankVariantManager.getInstance(result);
		assertFalse(solver.isActive());
		// After one tank is picked, the solver reports inactive and edtTanktyp shows the title of
		// getTanks().get(0).
		assertEquals(solver.getTanks().get(0).getTitle(), text(result, R.id.edtTanktyp));
	}

	/**
	 * NATIVE graphics mode makes Robolectric draw through real native graphics instead of no-op
	 * shadows, so the PDF pages hold ink that can be measured.
	 */
	@Test
	@Config(shadows = ShadowPdfDocument.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void printWritesPdfAndSharesIt() throws Exception {
		final Activity form = form();
		final Activity result = calculate(form);
		// both parts: the report and the Datanorm list with a block per article
		((CheckBox) result.findViewById(R.id.cbPrintProject)).setChecked(true);
		((CheckBox) result.findViewById(R.id.cbPrintDatanorm)).setChecked(true);
		click(result.findViewById(R.id.btnPrintProject));
		// The name dialog is its own activity started from the result page. The name goes into its
		// AlertDialog's EditText, OK is pressed, and returnResult hands the dialog activity's
		// result back with the intent that started it.
		final Intent askName = Shadows.shadowOf(result).peekNextStartedActivity();
		final Activity nameDialog = follow(result);
		Shadows.shadowOf(nameDialog).setCallingActivity(result.getComponentName());
		final android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Musterhaus");
		click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		returnResult(result, askName, nameDialog);
		// the entered name heads the report
		assertEquals("Musterhaus", TankVariantManager.getInstance(result).getDisplayName());

		// the export page renders and writes the PDF on its own thread, then the result page shares it
		await(() -> Shadows.shadowOf(result).peekNextStartedActivity());
		follow(result);
		// Each getNextStartedActivity call takes one intent off the queue, so intents started
		// before the chooser are skipped. await repeats the lambda until it returns non-null.
		final Intent share = await(() -> {
			final Intent next = Shadows.shadowOf(result).getNextStartedActivity();
			return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
		});
		// The chooser wraps the share intent in EXTRA_INTENT; the type and the stream are checked
		// on that inner intent.
		final Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		final File pdf = new File(result.getCacheDir(), "pdfreport/" + result.getString(R.string.print_project) + ".pdf");
		// A length above zero shows that bytes were written to the file in the cache's pdfreport
		// folder.
		assertTrue(pdf.length() > 0);
		// every A4 page (595 x 842 points) keeps its 10 mm margins clear and ends with the footer,
		// the later page too, which holds the drawing
		final List<Rect> pages = PdfPages.inkBounds(pdf);
		// More than one page, so the loop also checks the page that holds the drawing, not only
		// the first.
		assertTrue(pages.size() > 1);
		for (final Rect ink : pages) {
			// The ink must keep 20 points from each edge: 595 - 20 = 575 on the right, 842 - 20 =
			// 822 at the bottom.
			assertTrue(ink.toString(), ink.left >= 20 && ink.top >= 20 && ink.right <= 575 && ink.bottom <= 822);
			// The ink must reach below 780, into the last 42 points above the 822 limit, where the
			// footer is drawn.
			assertTrue(ink.toString(), ink.bottom > 780);
		}
	}
}
