/*
 * Adds two things to CameraManager. It keeps the CameraSession handed to afterOpen, which
 * getFramingRect reads. As a Decoder, it wraps raw preview bytes in a CroppedLuminanceSource sized
 * to the sensor frame.
 */
package lib.android.tools.zxing.scan.capture;

import android.content.Context;
import android.graphics.Rect;

import app.camera.CameraManager;
import app.camera.CameraSession;
import app.history.decode.Decoder;

import de.zentedor.tools.zxing.ui.CroppedLuminanceSource;

/**
 * The scanner's camera manager: keeps the preview session for its framing rect and turns preview
 * frames into luminance sources for the decoder.
 */
public final class ZxingCameraManager extends CameraManager implements Decoder {
	private CameraSession session = null;

	public ZxingCameraManager(Context context, boolean autoFocusEnabled, boolean invertEnabled) {
		super(context, autoFocusEnabled, invertEnabled);
	}

	@Override
	protected void afterOpen(CameraSession session) {
		// Replaced on each open, so getFramingRect follows the latest session.
		this.session = session;
	}

	/**
	 * Null until the camera was opened for a preview session.
	 */
	public final Rect getFramingRect() {
		return session == null ? null : session.getFramingRect();
	}

	/**
	 * The frame bytes are in the sensor's orientation, while the size handed in is the display size,
	 * which is turned in portrait: it is turned back here. The whole frame is decoded.
	 */
	@Override
	public final CroppedLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean mirror) {
		// Example: in portrait, a 1080x1920 size comes in and the frame is 1920 wide and 1080
		// high; in landscape the size is used as is.
		final int frameWidth = isPortrait() ? height : width;
		final int frameHeight = isPortrait() ? width : height;
		return new CroppedLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, mirror);
	}
}
