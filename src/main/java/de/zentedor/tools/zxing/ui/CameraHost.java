package de.zentedor.tools.zxing.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import app.history.decode.Decoder;
import com.google.zxing.Result;

/**
 * Implemented by the screen hosting the scanner. It supplies the viewfinder configuration, handler
 * and decoder, and receives each decoded result along with its greyscale bitmap.
 */
public interface CameraHost {
    /**
     * Provides a callback when done scanning
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    void onResult(Result rawResult, Bitmap barcode);

    /**
     * Retrieves the camera UI configuration.
     *
     * @return Camera configuration to use.
     */
    CsZxingCameraView.ViewfinderView getCameraConfig();

    /**
     * Returns the ActivityHandler for this window.
     * @return Handler of the activity.
     */
    Handler getResultHandler();

    /**
     * The current decoder to be used.
     * @return Decoder implementation to use.
     */
    Decoder getDecoder();

}
