/*
 * Subpage listing past scans, with a button that opens CameraScanFragment with history saving on.
 * The history view is bound to QrScanHandler on each onEvent and onResume2, so its entries get the
 * same result handling as live scans.
 */
package de.zentedor.dehoust.app.scan.ui;

import android.content.Context;
import android.view.View;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.scan.result.QrScanHandler;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.zxing.ui.CsZxingHistoryView;

public final class QrHistoryFragment extends BaseSubpage 
	implements View.OnClickListener {

	private CsButton scanButton;
	private CsZxingHistoryView historyView;

	private void bindHistory() {
		if (historyView != null) historyView.loadHistoryFor(getHost(), QrScanHandler.class);
	}

	@Override 
	protected final void onAsyncEvent(int tag, Object arg) {

		scanButton = findCsButton(R.id.btnQrOvScan);
		scanButton.setOnClickListener(this);

		historyView = (CsZxingHistoryView) find(R.id.zhvQrOvHistoryView);
	}

	@Override 
	protected final void onEvent(int tag, Object arg) {
		super.onEvent(tag, arg);
		bindHistory();
	}

	@Override 
	protected final int getLayoutResId() {
		return R.layout.lay_qr_ov;
	}

	@Override 
	public final void onResume2() {
		super.onResume2();
		bindHistory();
	}

	@Override 
	public final void onClick(View view) {
		if (view == scanButton) 
			CameraScanFragment.launch(getContext(), true);
	}

	@Override 
	protected final void onLoad(Object arg) {
		final var bs = getDataSource();
		final boolean showCamDirect = bs.getBoolean(R.id.intent_extra_id_qrcam_show_cam_direct, false);
		// The flag is cleared in the data source before the camera opens, so a later onLoad on the
		// same data does not open it again.
		if (showCamDirect) {
			bs.putBoolean(R.id.intent_extra_id_qrcam_show_cam_direct, false);
			CameraScanFragment.launch(getContext(), true);
		}
	}

	/**
	 * With forceCapture true, onLoad opens the camera at once; with false, the page just shows the
	 * history.
	 */
	public static void launch(Context context, boolean forceCapture) {
		var iBundle = UiSubpageActivity.createSubpageIntent(context);
		iBundle.putBoolean(R.id.intent_extra_id_qrcam_show_cam_direct, forceCapture);
		UiSubpageActivity.startSubpageWithIntent(context, QrHistoryFragment.class, iBundle);
	}

}
