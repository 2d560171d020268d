/*
 * Subpage showing a live scanner camera view whose results go to QrScanHandler. onLoad reads the
 * save-in-history flag from the launch data, and onAsyncEvent finds the camera view. onEvent
 * starts the camera with that flag and then attaches the listener. onResume2 attaches the listener
 * again on each return to the page.
 */
package de.zentedor.dehoust.app.scan.ui;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.scan.result.QrScanHandler;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

public final class CameraScanFragment extends BaseSubpage {

	/**
	 * Stays false unless the launch data sets it, as launch does.
	 */
	private boolean saveInHistory = false;

	private CsZxingCameraView cameraView;

	private void attachScanListener() {
		if (cameraView != null) cameraView.setDecodeAndIntentListener(QrScanHandler.class);
	}

	@Override 
	protected final void onAsyncEvent(int tag, Object arg) {
		cameraView = (CsZxingCameraView) find(R.id.cs_zxcvSimple);
	}

	@Override 
	protected final void onEvent(int tag, Object arg) {
		super.onEvent(tag, arg);
		// Starts with whatever saveInHistory holds at this point, which is false if onLoad has not
		// set it.
		if (cameraView != null) cameraView.startWithOptions(getHost(), saveInHistory, RequestCodes.permissionRequest, true);
		attachScanListener();
	}

	@Override 
	protected final int getLayoutResId() {
		return R.layout.cs_lay_simple_zxing_cam_view;
	}

	@Override 
	protected final void onLoad(Object arg) {
		final var bs = getDataSource();
		saveInHistory = bs.getBoolean(R.id.intent_extra_id_qrcam_save_in_history, saveInHistory);
	}

	@Override 
	public final void onResume2() {
		super.onResume2();
		attachScanListener();
	}

	public static void launch(Context context, boolean saveInHistory) {
		var iBundle = UiSubpageActivity.createSubpageIntent(context);
		iBundle.putBoolean(R.id.intent_extra_id_qrcam_save_in_history, saveInHistory);
		UiSubpageActivity.startSubpageWithIntent(context, CameraScanFragment.class, iBundle);
	}

}
