package de.zentedor.tools.zxing.ui;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * This object extends LuminanceSource around an array of luminance data, with the option to crop
 * to a rectangle within the full data and to mirror the rows horizontally.
 */
public final class CroppedLuminanceSource extends LuminanceSource {

    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    /**
     * Throws when the crop runs past the right or bottom edge, e.g. left 100 plus width 600
     * exceeds a data width of 640.
     */
    public CroppedLuminanceSource(byte[] inData, int inDataWidth, int inDataHeight, int inLeft, int inTop, int width, int height, boolean invertHorizontal) {
        super(width, height);
        if (inLeft + width > inDataWidth || inTop + height > inDataHeight)
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        // The array is kept, not copied. mirrorRows changes it in place, so the caller's buffer is
        // mirrored too.
        this.data = inData;
        this.dataWidth = inDataWidth;
        this.dataHeight = inDataHeight;
        this.left = inLeft;
        this.top = inTop;
        // Mirroring happens once here, so getMatrix, getRow and toBitmap all see the mirrored
        // rows.
        if (invertHorizontal)
            mirrorRows(width, height);
    }

    private void mirrorRows(int width, int height) {
        byte[] matrix = this.data;
        // Calculate the start of the first mirror row of the input array.
        int inOffset = this.top * this.dataWidth + this.left;
        // Mirror the enclosed rows for this rectangle.
        for (int y = 0; y < height; y++) {
            // The start- and endpoints are set to the leftmost- and rightmost points on the same row.
            int startIdx = inOffset + y * dataWidth;
            int endIdx = startIdx + width - 1;
            // Swap the exchange points.
            for (int i = startIdx, j = endIdx; i < startIdx + (width / 2); i++, j--) {
                byte tmp = matrix[i];
                matrix[i] = matrix[j];
                matrix[j] = tmp;
            }
        }
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // Without a crop the backing array itself is returned, so changes to it affect this
        // source.
        if (width == dataWidth && height == dataHeight)
            return data;

        int area = width * height;
        byte[] matrix = new byte[area];
        int inOffset = top * dataWidth + left;
        // Full-width rows lie back to back, so one copy from the top offset covers all of them.
        if (width == dataWidth) {
            // Bulkcopy the complete array in one call.
            System.arraycopy(data, inOffset, matrix, 0, area);
            return matrix;
        }

        byte[] rawData = data;
        // The copy can't be bulk-copy, since the width is too narrow.
        for (int y = 0; y < height; y++) {
            int outOffset = y * width;
            System.arraycopy(rawData, inOffset, matrix, outOffset, width);
            inOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // y counts from the top of the crop, not of the full data.
        if (y < 0 || y >= getHeight())
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        int width = getWidth();
        // A large enough row buffer is reused, and bytes past width are left untouched.
        if (row == null || row.length < width)
            row = new byte[width];
        int offset = (y + top) * dataWidth + left;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }

    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        byte[] rawData = data;
        int offset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            int rowOffset = y * width;
            for (int x = 0; x < width; x++) {
                // Masking with 0xff reads the byte as unsigned, so -128 becomes 128.
                int grey = rawData[offset + x] & 0xff;
                // The grey value is repeated into R, G and B with full alpha: 0x80 gives
                // 0xFF808080.
                pixels[rowOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            offset += dataWidth;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
