/*
 * Re-exports the CsZxingCameraView styleable array together with four index constants from it, so
 * code that reads the view's attributes through a TypedArray needs no reference to R.
 */
package lib.android.tools.zxing;

import de.zentedor.dehoust.app.R;

/**
 * Layout attributes of the scanner view.
 */
public final class Attrs {
	public static final int[] CAMERA_VIEW_STYLEABLE = R.styleable.CsZxingCameraView;
	public static final int DECODE_1D = R.styleable.CsZxingCameraView_zxDecode1D;
	public static final int DECODE_QR = R.styleable.CsZxingCameraView_zxDecodeQr;
	public static final int DECODE_DATA_MATRIX = R.styleable.CsZxingCameraView_zxDecodeDataMatrix;
	public static final int DECODE_AZTEC = R.styleable.CsZxingCameraView_zxDecodeAztec;
}
