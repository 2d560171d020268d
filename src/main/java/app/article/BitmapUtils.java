/*
 * Static helpers for Android bitmaps: decoding from resources, files, paths, streams and Base64
 * text, drawing effects (rounded corners, drop shadow, flip and rotate wrappers), JPEG compression
 * and view teardown. Scaled decoding runs in two passes over the same options object.
 * newBoundsOptions makes the first decode read only the dimensions. applySampleSize turns those
 * dimensions into a sample size and switches the options to real decoding. The second decode then
 * returns the reduced bitmap. transformDrawable composes flipDrawable and rotateDrawable.
 */
package app.article;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.MathUtils;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

  /**
   * Uses the larger of the rounded raw-to-requested ratios. Negative requests count as 0, and a 0
   * request gives that axis a ratio of 0, so only the other axis decides. Example: raw 2000x1500
   * with request 500x500 gives widthRatio round(4.0)=4 and heightRatio round(3.0)=3, so the result
   * is 4. A request of 0x0 gives two zero ratios, which are raised to 1, so the image is decoded
   * at full size.
   */
  private static final int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int rawHeight = options.outHeight;
    final int rawWidth = options.outWidth;
    int inSampleSize = 1;

    if (reqWidth < 0)
      reqWidth = 0;
    if (reqHeight < 0)
      reqHeight = 0;

    // Downsampling is considered only when the raw image exceeds the request on at least one axis;
    // otherwise the size stays 1.
    if (rawHeight > reqHeight || rawWidth > reqWidth) {

      // Calculate ratios of height and width to requested height and width
      final int heightRatio = (reqHeight != 0) ? Math.round((float)rawHeight / (float)reqHeight) : 0;
      final int widthRatio = (reqWidth != 0) ? Math.round((float)rawWidth / (float)reqWidth) : 0;

      // Choose the larger ratio as inSampleSize value, but never less than 1.
      inSampleSize = (heightRatio > widthRatio) ? heightRatio : widthRatio;
      if (inSampleSize < 1)
        inSampleSize = 1;
    }

    return inSampleSize;
  }

  public static final Bitmap decodeResourceStream(final Context context, final int resourceId, final int reqWidth, final int reqHeight) {
    return decodeStreamScaled(FileUtils.openRawResource(context, resourceId), reqWidth, reqHeight);
  }

  /**
   * Returns null for a null file or a directory, and logs only when debug output is on and the
   * file is not null.
   */
  public static final Bitmap decodeFileScaled(final File sourceImage, final int reqWidth, final int reqHeight) {
    if (sourceImage != null && !sourceImage.isDirectory())
      return decodePathScaled(sourceImage.getAbsolutePath(), reqWidth, reqHeight);
    else if (ParserDebug.debug && sourceImage != null)
      ParserDebug.logInfo(BitmapUtils.class, "File " + sourceImage.getAbsolutePath() + " is no valid image name!");
    return null;
  }

  /**
   * Requests the view's current size; before layout both are 0, which leads to a sample size of 1
   * and a full-size decode.
   */
  public static final Bitmap decodeFileForView(final File sourceImage, final ImageView view) {
    if (view != null)
      return decodeFileScaled(sourceImage, view.getWidth(), view.getHeight());
    return null;
  }

  /**
   * The bounds pass consumes the stream, so it is marked with an unlimited read limit first and
   * reset before the second pass. Wrapping in BufferedInputStream gives mark support to streams
   * that lack it. A failed reset is only logged. The stream is closed at the end, so callers must
   * not reuse it.
   */
  public static final Bitmap decodeStreamScaled(InputStream pngStream, final int reqWidth, final int reqHeight) {
    Bitmap res = null;

    if (pngStream != null) {
      if (!pngStream.markSupported())
        pngStream = new BufferedInputStream(pngStream);
      pngStream.mark(Integer.MAX_VALUE);
      BitmapFactory.Options bmpOpts = newBoundsOptions();
      BitmapFactory.decodeStream(pngStream, null, bmpOpts);
      applySampleSize(bmpOpts, reqWidth, reqHeight);
      if (pngStream.markSupported())
        try {
          pngStream.reset();
        } catch (IOException e) {
          ParserDebug.logError(BitmapUtils.class, e, false);
        }
      // The options now have inJustDecodeBounds off, so this pass allocates and returns pixels.
      res = BitmapFactory.decodeStream(pngStream, null, bmpOpts);
      StreamUtils.closeQuietly(pngStream);
    }

    return res;
  }

  /**
   * No mark or reset is needed here because decodeFile reopens the path on each of the two passes.
   */
  public static final Bitmap decodePathScaled(final String pngPath, final int reqWidth, final int reqHeight) {
    Bitmap res = null;

    if (pngPath != null) {
      BitmapFactory.Options bmpOpts = newBoundsOptions();
      BitmapFactory.decodeFile(pngPath, bmpOpts);
      applySampleSize(bmpOpts, reqWidth, reqHeight);
      res = BitmapFactory.decodeFile(pngPath, bmpOpts);
    }

    return res;
  }

  public static final Bitmap decodeSource(final String bitmapSource) {
    return decodeSourceWithFlag(bitmapSource, false);
  }

  /**
   * Null for null or empty text, or when Base64Codec.decodeOptional yields no bytes; isUrl is
   * passed straight to the codec.
   */
  public static final Bitmap decodeSourceWithFlag(final String bitmapSource, final boolean isUrl) {
    Bitmap bmp = null;

    if (StringUtils.isNotEmpty(bitmapSource)) {
      byte[] bmpBytes = Base64Codec.decodeOptional(bitmapSource, isUrl);
      if (bmpBytes != null)
        bmp = BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length);
    }

    return bmp;
  }

  /**
   * With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without allocating
   * pixels.
   */
  private static final BitmapFactory.Options newBoundsOptions() {
    BitmapFactory.Options options = new BitmapFactory.Options();

    options.inJustDecodeBounds = true;
    return options;
  }

  /**
   * Must run after the bounds pass because calculateInSampleSize reads outWidth and outHeight from
   * these options.
   */
  private static final void applySampleSize(BitmapFactory.Options bitmapOptions, final int reqWidth, final int reqHeight) {
    bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
    bitmapOptions.inJustDecodeBounds = false;
    bitmapOptions.inScaled = true;
  }

  /**
   * Decodes at full size with no sampling; returns null when the context or its resources are
   * null.
   */
  public static final Bitmap decodeResourceFromContext(Context context, final int id) {
    Resources res = (context != null) ? context.getResources() : null;
    return (res != null) ? BitmapFactory.decodeResource(res, id) : null;
  }

  public static final Drawable flipDrawable(final Drawable drawable, final boolean horizontal, final boolean vertical) {
    return (drawable != null) ? new LayerDrawable(new Drawable[] {drawable}) {

      @Override
      public void draw(Canvas canvas) {
        canvas.save();
        final Rect rect = getBounds();
        // Scaling by -1 mirrors about the center of the bounds; with bounds 0..100 wide, a
        // horizontal flip maps x=10 to x=90.
        canvas.scale(horizontal ? -1f : 1f, vertical ? -1f : 1f, rect.left + rect.width() / 2f, rect.top + rect.height() / 2f);
        super.draw(canvas);
        // Restoring the canvas keeps the mirror from affecting later drawing on the same canvas.
        canvas.restore();
      }
    }
    :null;
  }

  /**
   * Paints an opaque rounded-rect mask of corner radius pixels, then draws the source through it,
   * then strokes an outline with borderColor and borderSize.
   */
  public static final Bitmap roundBitmap(final Bitmap bitmap, final int pixels, final int borderSize, final int borderColor) {
    Bitmap output = null;

    if (bitmap != null) {
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF rectF = new RectF(rect);

      paint.setAntiAlias(true);
      paint.setColor(0xffffffff);
      paint.setStyle(Paint.Style.FILL);
      // Clears the new canvas to fully transparent so the corners outside the mask stay
      // transparent.
      canvas.drawARGB(0, 0, 0, 0);
      canvas.drawRoundRect(rectF, pixels, pixels, paint);

      // SRC_IN keeps the source pixels only where the mask already has alpha.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);

      paint.setColor(borderColor);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(borderSize);
      canvas.drawRoundRect(rectF, pixels, pixels, paint);
    }
    return output;
  }

  /**
   * Example: a 100x80 source yields a 120x100 bitmap with the source drawn at (10,10)-(110,90).
   * The 10-pixel margin on each side holds the shadow layer of radius 10 and offset 2. The source
   * bitmap is left as is.
   */
  public static final Bitmap addShadow(final Bitmap bmpSource) {
    Bitmap retVal = null;

    if (bmpSource != null) {
      Bitmap bmpDest = Bitmap.createBitmap(bmpSource.getWidth() + 20, bmpSource.getHeight() + 20, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmpDest);
      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, bmpSource.getWidth(), bmpSource.getHeight());
      Rect destRect = new Rect(10, 10, bmpSource.getWidth() + 10, bmpSource.getHeight() + 10);

      paint.setShadowLayer(10, 0, 2, Color.BLACK);
      canvas.drawBitmap(bmpSource, rect, destRect, paint);
      retVal = bmpDest;
    }
    return retVal;
  }

  /**
   * After this call the bitmap's pixels are freed, and it must not be drawn again.
   */
  public static final void recycleBitmap(final Bitmap bitmap) {
    if (bitmap != null)
      bitmap.recycle();
  }

  /**
   * With a flip and a non-zero angle, the flip is applied first and the rotation wraps it. An
   * angle of 0 with a flip returns only the flip wrapper. Without a flip, rotateDrawable is always
   * used, even for angle 0. A null drawable gives null on every path.
   */
  public static final Drawable transformDrawable(final Drawable drawable, final float rotateAngle, final float rCX, final float rCY, final boolean isFlipHor, final boolean isFlipVert) {
    if (isFlipHor || isFlipVert)
      if (rotateAngle == 0f)
        return flipDrawable(drawable, isFlipHor, isFlipVert);
      else if (drawable != null)
        return rotateDrawable(flipDrawable(drawable, isFlipHor, isFlipVert), rotateAngle, rCX, rCY);
      else
        return null;
    else
      return rotateDrawable(drawable, rotateAngle, rCX, rCY);
  }

  public static final Drawable rotateDrawable(final Drawable drawable, final float rotateAngle, final float rCX, final float rCY) {
    return (drawable != null) ? new LayerDrawable(new Drawable[] {drawable}) {

      @Override
      public void draw(Canvas canvas) {
        canvas.save();
        // Canvas.rotate takes degrees, and the pivot (rCX, rCY) is in canvas coordinates, not
        // relative to the bounds.
        canvas.rotate(rotateAngle, rCX, rCY);
        super.draw(canvas);
        canvas.restore();
      }
    }
    :null;
  }

  /**
   * Returns null when the bitmap or format is null, or when compression throws; the exception is
   * logged.
   */
  private static final byte[] compressToBytes(final Bitmap bitmap, final Bitmap.CompressFormat format, int quality) {
    byte[] result = null;
    quality = MathUtils.clampInt(quality, 0, 100);
    if (bitmap != null && format != null)
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        result = out.toByteArray();
        out.close();
      }
      catch (Exception e) {
        ParserDebug.logError(BitmapUtils.class, e, true);
        result = null;
      }
    return result;
  }

  /**
   * JPEG has no alpha channel, so transparent pixels are not preserved.
   */
  public static final byte[] toJpegBytes(final Bitmap bitmap, final int quality) {
    return compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, quality);
  }

  /**
   * Detaches each background's callback and recurses into children before removeAllViews, because
   * the loop needs the children still attached. The background itself is cleared only on
   * ViewGroups.
   */
  public static final void releaseView(final View view) {
    if (view != null) {
      if (view.getBackground() != null)
        view.getBackground().setCallback(null);
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
          releaseView(((ViewGroup)view).getChildAt(i));
        ((ViewGroup)view).removeAllViews();
        view.setBackgroundDrawable(null);
      }
    }
  }

}
