/*
 * setUp presents a device with camera permission, the camera feature and one back-facing camera at
 * index 0. The scanner tests open the history from its main page tile and then start the scanner.
 * They hand its preview a SurfaceTexture and reach the Camera through reflection on
 * CameraManager.camera. Then they drive the camera: the scan test feeds a built NV21 frame holding
 * a QR code, and the torch test clicks the torch button. The history test stores scans in
 * HistoryManager directly. startNext, awaitNextStarted and holdsValue are package-visible and are
 * also used by QrLinkLookupTest.
 */
package de.zentedor.dehoust.app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.zentedor.dehoust.app.AppFlow.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import app.camera.CameraManager;
import app.history.HistoryManager;
import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.contact.ui.MapFragment;
import de.zentedor.dehoust.app.tankdesign.result.TankDesignSubpage;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

/**
 * The QR scanner, opened from its main-page tile through the scan history: a camera frame holding a
 * QR code is decoded, stored in the history and routed in the app; the history re-opens and deletes
 * past scans.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {
	/**
	 * Scan contents: the tank link routes to TankDesignSubpage and the map link to MapFragment.
	 */
	static final String TANK_LINK = "https://www.dehoust.com/de-DE/Oeltankauslegung";
	static final String MAP_LINK = "https://www.dehoust.com/de-DE/Deutschland";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		final Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registering one back camera lets the scanner find a camera to open.
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void scannedLinkIsStoredAndOpensItsScreen() throws Exception {
		final Activity history = openHistoryFromMainPage();
		history.findViewById(R.id.btnQrOvScan).performClick();
		final Activity scanner = startNext(R.id.cs_zxcvSimple);
		final CsZxingCameraView cameraView = scanner.findViewById(R.id.cs_zxcvSimple);
		final TextureView preview = find(cameraView, TextureView.class);
		// Robolectric draws no surfaces: hand the preview its texture as the system would
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
		// The Camera is a private field of CameraManager, so it is read by reflection after the
		// texture callback has opened it.
		final Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		final Camera camera = (Camera) field.get(cameraView.getCameraManager());
		// The frame is built at the preview size the camera reports, so the frame size matches
		// what the decoder reads.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frameWithQrCode(TANK_LINK, size.width, size.height));

		final Intent routed = awaitNextStarted();
		assertTrue(holdsValue(routed, TankDesignSubpage.class.getName()));
		assertTrue(scanner.isFinishing());
		// The history is read newest first, so index 0 is this scan.
		assertEquals(TANK_LINK, HistoryManager.getInstance(app, null).buildItems(HistoryManager.SortOrder.otDescending).get(0).getName());
	}

	@Test
	public void torchButtonSwitchesTheTorchOnAndOff() throws Exception {
		// The flash feature is declared before the scanner opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		final Activity history = openHistoryFromMainPage();
		history.findViewById(R.id.btnQrOvScan).performClick();
		final Activity scanner = startNext(R.id.cs_zxcvSimple);
		final CsZxingCameraView cameraView = scanner.findViewById(R.id.cs_zxcvSimple);
		find(cameraView, TextureView.class).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
		final Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		final Camera camera = (Camera) field.get(cameraView.getCameraManager());
		final View torch = cameraView.findViewById(R.id.ui_cameraTorchButton);

		torch.performClick();
		// Either torch mode or on counts as the torch being switched on.
		assertTrue(Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON).contains(camera.getParameters().getFlashMode()));
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void historyReopensAndDeletesAfterConfirmation() throws Exception {
		final HistoryManager stored = HistoryManager.getInstance(app, null);
		// The map link is stored second, so it is the newest entry.
		stored.addScanResult(app, new Result(TANK_LINK, null, null, BarcodeFormat.QR_CODE), null, null);
		stored.addScanResult(app, new Result(MAP_LINK, null, null, BarcodeFormat.QR_CODE), null, null);
		final Activity history = openHistoryFromMainPage();
		final ListView list = find(history.findViewById(R.id.zhvQrOvHistoryView), ListView.class);
		assertEquals(2, list.getAdapter().getCount());

		// newest first: a tap re-opens the map link
		final View row = list.getAdapter().getView(0, null, list);
		// The row is clicked at position 0 with id 0.
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();
		// The tap reopens the map link: the next started activity carries MapFragment's class
		// name.
		assertTrue(holdsValue(shadowOf(app).getNextStartedActivity(), MapFragment.class.getName()));

		// The long-click listener is called directly and shows a confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Nothing is deleted before the dialog is confirmed.
		assertEquals(2, list.getAdapter().getCount());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After confirming and idling, only the older tank link remains.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(TANK_LINK, HistoryManager.getInstance(app, null).buildItems(HistoryManager.SortOrder.otDescending).get(0).getName());
	}

	private Activity openHistoryFromMainPage() throws Exception {
		AppFlow.click(AppFlow.startMainPage().findViewById(R.id.rlMainpageQrScan));
		return startNext(R.id.zhvQrOvHistoryView);
	}

	/**
	 * Creates the activity that the app started last, as the system would, and waits until its page (loaded
	 * on a background thread) shows the given view (0: no wait).
	 */
	static Activity startNext(final int viewId) throws Exception {
		final Activity activity = AppFlow.start(awaitNextStarted());
		// A viewId of 0 means the activity is returned without waiting for a view.
		return viewId == 0 ? activity : AppFlow.awaitView(activity, viewId);
	}

	/** Idles the main looper until the app starts an activity (work runs on background threads meanwhile). */
	static Intent awaitNextStarted() throws Exception {
		// Reads from the application's queue, not an activity's, so starts from any activity
		// count.
		return AppFlow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static boolean holdsValue(final Intent intent, final String value) {
		assertNotNull(intent);
		// Compares each extra's String.valueOf, so a class name stored as text matches.
		for (final String key : intent.getExtras().keySet()) {
			if (value.equals(String.valueOf(intent.getExtras().get(key)))) return true;
		}
		return false;
	}

	/** An NV21 preview frame (sensor orientation) showing the QR code of the text on white. */
	private static byte[] frameWithQrCode(final String text, final int width, final int height) throws Exception {
		// The code takes three quarters of the shorter side: 640 x 480 gives 360.
		final int side = Math.min(width, height) * 3 / 4;
		final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full luma plane of width x height bytes, followed by interleaved chroma at
		// half resolution, width x height / 2 bytes: 640 x 480 gives 307200 + 153600 = 460800
		// bytes.
		final byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		// Luma 0xff is white and chroma 0x80 is neutral, so the frame starts as plain white.
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		// The code is centred: for 640 x 480, left = (640 − 360) / 2 = 140 and top = (480 − 360) /
		// 2 = 60.
		final int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// A dark module sets only the luma byte to 0 (black); the chroma stays neutral.
				if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
			}
		}
		return frame;
	}
}
