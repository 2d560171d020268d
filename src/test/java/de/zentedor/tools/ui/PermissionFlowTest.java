/*
 * Drives DefaultPermissionActivity's camera request to its end in both outcomes. request launches
 * the options with request code 5 from a plain caller and builds the started OsTransparent host
 * with that caller set. By the end of setup the host has asked for the permission. answer feeds
 * the system's reply back through onRequestPermissionsResult and idles the main looper. A grant
 * must finish the host with RESULT_OK; a denial with the rationale pending must finish it with
 * RESULT_CANCELED.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.article.PermissionUtils.Permission;

/**
 * The permission flow in its transparent activity: it asks the system for the permission and ends
 * with RESULT_OK when granted; a denial (with the system's rationale pending) ends it without OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

	@Test
	public void grantedEndsOk() {
		final Activity host = request();
		// The grant is also recorded in the shadow application, so the permission state and the
		// callback's answer agree.
		Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		answer(host, PackageManager.PERMISSION_GRANTED);
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(host).getResultCode());
	}

	@Test
	public void deniedWithRationaleEndsCancelled() {
		final Activity host = request();
		// The rationale for CAMERA is marked as pending before the denial arrives; in this state
		// the flow must end cancelled.
		Shadows.shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		answer(host, PackageManager.PERMISSION_DENIED);
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(host).getResultCode());
	}

	private static Activity request() {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		new DefaultPermissionActivity.DefaultOptions().include(EnumSet.of(Permission.permissionCamera)).launch(caller, 5);
		final ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		final ActivityController<CsReflectedActivity.SimpleActivity.OsTransparent> controller =
				Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsTransparent.class, started.intent);
		// The caller is set on the built but not yet started activity, so it is already in place
		// when setup runs the host's start.
		Shadows.shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
		return controller.setup().get();
	}

	private static void answer(final Activity host, final int grant) {
		final ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(host).getLastRequestedPermission();
		assertNotNull(asked);
		// One grant value per requested permission: the array has length one because only
		// permissionCamera was included.
		host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { grant });
		ShadowLooper.idleMainLooper();
	}
}
