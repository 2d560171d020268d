/*
 * Runs the whole download path by hand under Robolectric. FileOpener.openDownload starts a flow
 * activity, which starts a DialogHost warning for result; a positive answer is fed back. The flow
 * then starts the progress screen, which must finish and start an ACTION_VIEW intent for the
 * stored file. Each started activity is taken from the queue of started intents with nextFor and
 * built with buildActivity. The test then drives it by idling the main looper, with sleeps so the
 * download thread can progress.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.file.open.FileOpener;

/**
 * The download flow as a document link starts it: the cost warning is shown through DialogHost; once
 * confirmed, the progress screen downloads the file from the web service stand-in, stores it and
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

	/** the stand-in on a device with its storage mounted and access granted */
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();

	@Test
	public void warningThenProgressThenStoredFileOpened() throws Exception {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The file name in this URL is checked again at the end, on the data of the view intent.
		FileOpener.openDownload(caller, false, "http://127.0.0.1:18080/files/preisliste.pdf");
		final Intent flowIntent = Shadows.shadowOf(caller).getNextStartedActivity();
		assertNotNull(flowIntent);
		final ActivityController<CsReflectedActivity.SimpleActivity.OsTransparent> flow =
				Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsTransparent.class, flowIntent).setup();
		ShadowLooper.idleMainLooper();

		// the cost warning, shown through DialogHost
		final ShadowActivity.IntentForResult warning = nextFor(flow.get(), "DialogHost");
		assertNotNull(warning);
		// The warning's host is checked by class: DialogHost runs in OsLowTransparent, while the
		// flow itself runs in OsTransparent.
		assertEquals(CsReflectedActivity.SimpleActivity.OsLowTransparent.class.getName(), warning.intent.getComponent().getClassName());
		// The host is built from the warning intent and its positive button is pressed.
		// returnResult then feeds the host's result back into the flow, as a returning activity
		// would on a device.
		final Activity dialogHost = AppFlow.startForResult(flow.get(), warning.intent);
		AppFlow.click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppFlow.returnResult(flow.get(), warning.intent, dialogHost);

		final ShadowActivity.IntentForResult progressStart = nextFor(flow.get(), "DownloadProgressDialog");
		assertNotNull(progressStart);
		// the progress screen downloads on the retained loader's thread, then opens the stored file
		final Activity progress = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, progressStart.intent).setup().get();
		assertNotNull(progress.findViewById(de.zentedor.dehoust.app.R.id.ui_totalProgress));
		// Polls for at most 200 × 50 ms = 10 s. The download runs on its own thread, so the sleep
		// lets it progress, and each idle delivers what it posted to the main thread.
		for (int i = 0; (i < 200) && !progress.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(progress.isFinishing());
		Intent view;
		// Takes intents off the queue until an ACTION_VIEW intent comes up and skips the others. A
		// null ends the loop, so the assert below reports a missing view.
		while (((view = Shadows.shadowOf(progress).getNextStartedActivity()) != null) && !Intent.ACTION_VIEW.equals(view.getAction())) {
			// the started intents are queued app-wide
		}
		assertNotNull(view);
		assertTrue(String.valueOf(view.getData()).endsWith("preisliste.pdf"));
	}

	/** the next started activity that hosts the named item (the started intents are queued app-wide) */
	private static ShadowActivity.IntentForResult nextFor(final Activity starter, final String item) {
		ShadowActivity.IntentForResult next;
		while ((next = Shadows.shadowOf(starter).getNextStartedActivityForResult()) != null) {
			// The item is matched by name inside the extras' string form, for example
			// DownloadProgressDialog. Intents that do not match are taken off the queue and lost.
			if (String.valueOf(next.intent.getExtras()).contains(item)) {
				return next;
			}
		}
		// null once the queue is empty, which the caller's assertNotNull turns into a failure.
		return null;
	}
}
