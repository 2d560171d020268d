/*
 * Passes an ItemListSection with one column of four options to CsWheelViewActivity2 with request
 * code 7 and builds the started activity with the caller set. It then taps a row, lays the window
 * out at 1080 by 470 pixels and presses OK. The result intent is read back with
 * getModelFromIntent, so the model travels out and back through intents. The chosen row comes back
 * as the column's offset.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.choice.typed.StringListOption;
import app.ui.form.ItemListSection;
import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import wheel.widget.WheelPicker;

/**
 * The wheel picker: a model goes in, the user turns the wheel and confirms, and the model with the
 * chosen item comes back as the activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

	@Test
	public void confirmedSelectionComesBackAsResult() {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final ItemListSection model = new ItemListSection();
		model.getTimeConfig().setText("Tankart");
		// Offset 0 selects the first entry, "alle", of the column's four options.
		model.addNewItem().setOffset(0).addItem(StringListOption.ofArray("alle", "A", "B", "C"));
		CsWheelViewActivity2.startForResult(caller, 7, model);

		final ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(7, request.requestCode);
		final ActivityController<CsWheelViewActivity2> controller = Robolectric.buildActivity(CsWheelViewActivity2.class, request.intent);
		final CsWheelViewActivity2 wheelActivity = controller.get();
		// The caller is set before setup so that the result has a target when the activity
		// finishes.
		Shadows.shadowOf(wheelActivity).setCallingActivity(caller.getComponentName());
		controller.setup();
		ShadowLooper.idleMainLooper();

		final LinearLayout columns = wheelActivity.findViewById(R.id.ui_COLUMNS_LAYOUT);
		final WheelPicker wheel = AppFlow.find(columns, WheelPicker.class);
		assertNotNull(wheel);
		// the wheel shows the current item and the ones below it; a tap on the third row moves to item 2
		wheel.getChildAt(2).performClick();
		assertEquals(2, wheel.getCurrentItem());
		// in a short window the wheel gives way: the OK row stays inside it
		final View decor = wheelActivity.getWindow().getDecorView();
		// Measuring and laying out the decor view 470 pixels high forces the short-window case.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 470);
		final View confirm = wheelActivity.findViewById(R.id.ui_CONFIRM_LABEL);
		final int[] at = new int[2];
		confirm.getLocationInWindow(at);
		// The height check rules out a confirm row that fits only because it was squeezed to
		// nothing; its bottom must be at or above y = 470 in window coordinates.
		assertTrue(confirm.getHeight() > 0 && at[1] + confirm.getHeight() <= 470);
		confirm.performClick();

		final ShadowActivity shadow = Shadows.shadowOf(wheelActivity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		final ItemListSection result = CsWheelViewActivity2.getModelFromIntent(caller, shadow.getResultIntent());
		// getItemAt(0) is the only column, and offset 2 is the row tapped earlier, so the
		// selection is carried back in the returned model.
		assertEquals(2, result.getItemAt(0).getOffset());
	}
}
