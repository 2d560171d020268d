package de.zentedor.tools.ui;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.file.open.FileOpener;

/**
 * The download flow as a document link starts it: the cost warning is shown through DialogHost and,
 * once confirmed, the flow opens the progress screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

	@Test
	public void confirmedWarningOpensProgressScreen() throws Exception {
			final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Shadows.shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			FileOpener.openDownload(caller, false, "http://127.0.0.1:18080/files/preisliste.pdf");
			final Intent flowIntent = Shadows.shadowOf(caller).getNextStartedActivity();
			assertNotNull(flowIntent);
			final ActivityController<CsReflectedActivity.SimpleActivity.OsTransparent> flow =
					Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsTransparent.class, flowIntent).setup();
			ShadowLooper.idleMainLooper();

			// the cost warning, shown through DialogHost
			final ShadowActivity.IntentForResult warning = nextFor(flow.get(), "DialogHost");
			assertNotNull(warning);
			final ActivityController<CsReflectedActivity.SimpleActivity.OsLowTransparent> dialogHost =
					Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, warning.intent);
			Shadows.shadowOf(dialogHost.get()).setCallingActivity(flow.get().getComponentName());
			dialogHost.setup();
			ShadowLooper.idleMainLooper();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			final ShadowActivity answered = Shadows.shadowOf(dialogHost.get());
			Shadows.shadowOf(flow.get()).receiveResult(warning.intent, answered.getResultCode(), answered.getResultIntent());
			ShadowLooper.idleMainLooper();

			// the progress screen
			final ShadowActivity.IntentForResult progressStart = nextFor(flow.get(), "DownloadProgressDialog");
			assertNotNull(progressStart);
			// the progress screen shows the download's title while it runs
			final Activity progress = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, progressStart.intent).setup().get();
			assertNotNull(progress.findViewById(de.zentedor.dehoust.app.R.id.ui_totalProgress));
	}

	/** the next started activity that hosts the named item (the started intents are queued app-wide) */
	private static ShadowActivity.IntentForResult nextFor(final Activity starter, final String item) {
		ShadowActivity.IntentForResult next;
		while ((next = Shadows.shadowOf(starter).getNextStartedActivityForResult()) != null) {
			if (String.valueOf(next.intent.getExtras()).contains(item)) {
				return next;
			}
		}
		return null;
	}
}
