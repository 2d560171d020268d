/*
 * Checks that a FieldDialog shown with showForResult survives a recreation of its host activity
 * and still hands back the positive answer. The test takes the caller's started intent and runs it
 * by hand in the OsLowTransparent host. It idles the looper so the dialog shows, recreates the
 * host, idles again and presses the positive button. The host must then finish with RESULT_OK, and
 * DialogDelegate.restoreFrom must rebuild the dialog from the result intent through ActionData.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.fragment.ActionData;

/**
 * A dialog shown through DialogHost in its own transparent activity: the button pressed comes back
 * as the host's result, with the dialog itself, also when the host was recreated meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHostTest {

	@Test
	public void positiveAnswerReachesCallerAfterRecreate() {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is not shown in the caller: showForResult starts a host activity for result
		// with request code 9, which the test picks up next.
		new FieldDialog().setMessageText("Datensatz löschen?").setPositiveButtonText(R.string.ja).setNegativeButtonText(R.string.nein)
				.showForResult(caller, 9, DialogResult.allValues);

		final ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(9, request.requestCode);
		ActivityController<CsReflectedActivity.SimpleActivity.OsLowTransparent> host =
				Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, request.intent).setup();
		// Idling the main looper runs whatever the host posted, so the dialog is on screen before
		// it is asserted.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// recreate() destroys and rebuilds the host as a configuration change would. The returned
		// controller replaces the old one, and the dialog is looked up again because the old one
		// belonged to the destroyed instance.
		host = host.recreate();
		ShadowLooper.idleMainLooper();
		final Activity hostActivity = host.get();
		// The host was built directly by Robolectric, so the caller is set by hand to give the
		// result a target.
		Shadows.shadowOf(hostActivity).setCallingActivity(caller.getComponentName());
		final AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(hostActivity.isFinishing());
		final ShadowActivity shadow = Shadows.shadowOf(hostActivity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		final FieldDialog answered = DialogDelegate.restoreFrom(caller, ActionData.fromIntent(caller, shadow.getResultIntent()));
		assertNotNull(answered);
	}
}
