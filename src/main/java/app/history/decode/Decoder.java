/*
 * Declares one step: turning raw frame bytes, their size and a mirror flag into a cropped
 * luminance source ready for decoding.
 */
package app.history.decode;

import de.zentedor.tools.zxing.ui.CroppedLuminanceSource;

/**
 * Turns one preview frame into the luminance source that is decoded.
 */
public interface Decoder {
	CroppedLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean mirror);
}
