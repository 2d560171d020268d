/*
 * Single callback that receives the scan result wrapped in an Intent.
 */
package de.zentedor.tools.zxing.ui;

import android.content.Intent;

/**
 * Receives the intent of a scan result returned by the camera view's result handler.
 */
public interface DecodeListener {
	void onDecodeResult(Intent intent);
}
