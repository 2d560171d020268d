/*
 * Keeps zoom and pan state for an image shown by a TouchHost, with the transform kept in a
 * MatrixState whose suppMatrix is pushed to the host after each change. onViewSizeChanged sets the
 * zoom limits and installs the touch listener; onMeasure resolves the image size and calls
 * fitToView; onDraw marks the view as laid out and replays a zoom requested earlier.
 * GestureListener, FlingRunnable and ZoomAnimation drive it through applyScale, fixTranslation,
 * clampIfSmaller and pushMatrix, and state records which of them is active. getImageWidth and
 * getImageHeight give the fitted size times the current scale.
 */
package de.zentedor.tools.ui.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;

import app.article.ParserDebug;
import app.util.MathUtils;

import de.zentedor.tools.ui.BaseLayout;
import de.zentedor.tools.ui.fragment.OnDrawReadyListener;

/**
 * Zoom and pan logic for an image shown by a {@link TouchHost}.
 */
public final class TouchImageView {

  /**
   * Set only in onViewSizeChanged. Besides holding the size, these values serve as the scale
   * limits in applyScale when fromZoom is false and as the double-tap zoom targets.
   */
  protected float viewWidth;
  protected float viewHeight;

  private ScaleType scaleType;
  private float minZoom;
  private float maxZoom;

  /**
   * <code>true</code> once the view has been drawn; until then zoom requests
   * are kept in {@link #pendingZoom}.
   */
  private boolean laidOut;

  /**
   * Holds the last zoom requested through setZoom2 before the first onDraw; a newer request
   * replaces it, and onDraw applies it and then clears it.
   */
  protected ZoomConfig pendingZoom;

  protected final ScaleGestureDetector scaleDetector;
  protected final GestureDetector gestureDetector;

  /**
   * Compared by GestureListener, which starts a double-tap zoom only when this is stNone.
   */
  protected TouchState state;
  protected boolean zoomEnabled;

  protected FlingRunnable flinger;

  private final TouchHost host;
  private OnDoubleTapListener doubleTapListener = null;
  private OnTouchListener touchListener = null;
  private OnDrawReadyListener drawReadyListener = null;

  /**
   * Shared through getMatrixState with FlingRunnable and ZoomAnimation, which change suppMatrix
   * directly.
   */
  private MatrixState matrixState = new MatrixState();

  /**
   * Reused by every call that asks the host for its size. Each caller zeroes it first, so a host
   * that writes nothing leaves 0 x 0.
   */
  private final Point viewSize = new Point();

  private final static ScaleType defaultScaleType = ScaleType.MATRIX;

  public TouchImageView(final Context context, final TouchHost host) {
    this.zoomEnabled = true;
    this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    this.gestureDetector = new GestureDetector(context, new GestureListener(this));
    this.host = host;
  }

  /*
   * Resolve size for image, similar to View.resolveSizeAndState()
   */
  public static final int resolveSize(final int specMode, final int specSize, final int desiredSize,
    final int padding) {

    int result;

    // Worked example with spec 500, padding 20 and desired 600: AT_MOST gives min(600, 480) = 480,
    // EXACTLY gives 480, and UNSPECIFIED gives 600. If padding exceeds the spec, the result
    // becomes 0 and never negative.
    switch (specMode) {
    case MeasureSpec.AT_MOST:
      result = Math.min(desiredSize, Math.max(specSize - padding, 0));
      break;
    case MeasureSpec.EXACTLY:
      result = Math.max(specSize - padding, 0);
      break;
    case MeasureSpec.UNSPECIFIED:
      result = desiredSize;
      break;

    default:
      result = specSize;
    }

    return result;
  }

  /*
   * Center contracted axis in the matrix.
   */
  private final void centerAxis(final int axisIndex, final float matrixTrans, final float matrixScale,
    final float dimension, final int viewDimension, final int imageDimension, final int specDimension) {

    // Writes only matrixValues[axisIndex]; the caller copies the array into suppMatrix afterward.
    // A scaled dimension smaller than imageDimension is centered; otherwise a positive translation
    // is pulled back to half the overflow.
    if (dimension < imageDimension) {
      // Center contracted image.
      final float[] values = matrixState.matrixValues;
      values[axisIndex] = ((imageDimension - (specDimension * values[Matrix.MSCALE_X])) * 0.5f);
    }
    else {
      // Image has been scaled.
      if (matrixTrans > 0) {
        // Image is too far to the top or left.
        matrixState.matrixValues[axisIndex] = -((dimension - imageDimension) * 0.5f);
      }
      else {
        // Keeps the view center on the same relative point. For example, trans -200, viewDimension
        // 1000 and matrixScale 2 give center (200 + 500) / 2 = 350, and the new translation is
        // -(350 * dimension - imageDimension / 2).
        float center = matrixTrans;
        center = (Math.abs(center) + (0.5f * viewDimension)) / matrixScale;
        matrixState.matrixValues[axisIndex] = -((center * dimension) - (imageDimension * 0.5f));
      }
    }
  }

  /*
   * Apply translation to given axis, if axis is larger than the view.
   */
  protected static final float zeroIfFits(final float axis, final float imageSize, final float displaySize) {
    // For example, (30, 1000, 800) returns 0 because 800 fits inside 1000, while (30, 1000, 1200)
    // keeps 30.
    return (displaySize <= imageSize) ? 0 : axis;
  }

  /**
   * Returns the shift that brings value into the allowed range. If the display fits, that range is
   * 0..imageSize-displaySize; otherwise it is imageSize-displaySize..0. With image 1000 and
   * display 1500, the range is -500..0, so value 100 returns -100, value -600 returns 100, and
   * -200 returns 0.
   */
  private static final float getClampDelta(final float value, final float imageSize, final float displaySize) {

    float max;
    float min = imageSize - displaySize;

    if (displaySize <= imageSize) {
      max = min;
      min = 0;
    }
    else {
      max = 0;
    }

    if (value < min) {
      return -(value) + min;
    }
    if (value > max) {
      return -(value) + max;
    }
    return 0;
  }

  protected final void applyScale(final double scaleFactor, final float focusX, final float focusY,
    final boolean fromZoom) {

    // With fromZoom the limits are minZoom..maxZoom; otherwise viewWidth..viewHeight act as the
    // limits.
    float _maxZoom;
    float _minZoom;
    if (fromZoom) {
      _minZoom = minZoom;
      _maxZoom = maxZoom;
    }
    else {
      _minZoom = viewWidth;
      _maxZoom = viewHeight;
    }

    final float origScale = matrixState.scale;
    matrixState.scale *= scaleFactor;

    double scale = scaleFactor;

    // When the product passes a limit, the factor is recomputed so postScale lands exactly on it;
    // for example, origScale 100, factor 20 and max 1250 give scale 1250 and factor 12.5.
    if (matrixState.scale > _maxZoom) {
      matrixState.scale = _maxZoom;
      scale = _maxZoom / origScale;
    }
    else if (matrixState.scale < _minZoom) {
      matrixState.scale = _minZoom;
      scale = _minZoom / origScale;
    }

    matrixState.suppMatrix.postScale((float)scale, (float)scale, focusX, focusY);

    // Scaling about the focus can push the image off-center or past its edges, so translation is
    // corrected right after.
    clampIfSmaller();
  }

  public final void setZoomEnabled(final boolean zoomEnabled) {
    this.zoomEnabled = zoomEnabled;
  }

  /*
   * Passes the matrix on to the host.
   */
  protected final void pushMatrix(final Matrix matrix) {
    host.setImageMatrix(matrix);
  }

  public final void setOnDoubleTapListener(final OnDoubleTapListener doubleTapListener) {
    this.doubleTapListener = doubleTapListener;
  }

  public final void setOnDrawReadyListener(final OnDrawReadyListener drawReadyListener) {
    this.drawReadyListener = drawReadyListener;
  }

  public final void setOnTouchListener(final OnTouchListener onTouchListener) {
    this.touchListener = onTouchListener;
  }

  /**
   * FIT_START and FIT_END become MATRIX. MATRIX only switches the host to matrix scaling and
   * leaves the stored type as it was. Any other type is stored and, once laid out, reapplied
   * through setZoomFrom(this); that call reaches setZoom2 with the same type, so setScaleType is
   * not entered again.
   */
  public final void setScaleType(final ScaleType type) {

    final ScaleType scaleType;

    if ((type == ScaleType.FIT_START) || (type == ScaleType.FIT_END)) {
      if (ParserDebug.debug) {
        ParserDebug.logInfo(this, "TouchImageView does not support FIT_START or FIT_END");
      }
      scaleType = defaultScaleType;
    }
    else {
      scaleType = type;
    }

    if (scaleType == ScaleType.MATRIX) {
      host.setScaleType2(ScaleType.MATRIX);
    }
    else {
      this.scaleType = scaleType;
      if (this.laidOut) {
        setZoomFrom(this);
      }
    }
  }

  protected final void setState(final TouchState state) {
    this.state = state;
  }

  public final void setZoom2(final float scale, final float focusX, final float focusY, final ScaleType scaleType) {

    if (ParserDebug.debug) {
      ParserDebug.logDebug(this, "setZoom(scale: " + scale + "; focus: (" + focusX + "," + focusY +
        "))");
    }

    // Before the first onDraw, only the request is stored, and the view is not changed.
    if (!laidOut) {
      pendingZoom = new ZoomConfig(scale, focusX, focusY, scaleType);
      return;
    }

    if (scaleType != getScaleType()) {
      setScaleType(scaleType);
    }

    // resetZoom first refits at scale 1, then the requested factor is applied about the image
    // center within minZoom..maxZoom.
    resetZoom();
    applyScale(scale, matrixState.imageWidth / 2, matrixState.imageHeight / 2, true);
    matrixState.suppMatrix.getValues(matrixState.matrixValues);
    // The focus is a fraction of the scaled size, and this translation places that point at the
    // center. For example, focusX 0.5, a scaled width of 2000 and imageWidth 1000 give -(1000 -
    // 500) = -500.
    matrixState.matrixValues[Matrix.MTRANS_X] = -((focusX * getImageWidth()) - (matrixState.imageWidth * 0.5f));
    matrixState.matrixValues[Matrix.MTRANS_Y] =
      -((focusY * getImageHeight()) - (matrixState.imageHeight * 0.5f));
    matrixState.suppMatrix.setValues(matrixState.matrixValues);
    // Pulls the translation back inside its range when the focus lies near an edge.
    fixTranslation();
    pushMatrix(matrixState.suppMatrix);
  }

  /**
   * Copies focus, zoom and scale type from img, which may be this same instance.
   */
  public final void setZoomFrom(final TouchImageView img) {

    final PointF center = img.getFocusPoint();
    final float scale = img.getCurrentZoom();
    final ScaleType scaleType = img.getScaleType();

    setZoom2(scale, center.x, center.y, scaleType);
  }

  protected final PointF transformBitmapToTouch(final float x, final float y) {

    // For example, with w 1000, x 250, a scaled width of 2000 and dx -500, the result is 0.25 *
    // 2000 - 500 = 0.
    matrixState.suppMatrix.getValues(matrixState.matrixValues);

    viewSize.y = 0;
    viewSize.x = 0;
    host.getViewSize(viewSize);

    final float w = viewSize.x;
    final float h = viewSize.y;

    final float dx = matrixState.matrixValues[Matrix.MTRANS_X];
    final float dy = matrixState.matrixValues[Matrix.MTRANS_Y];

    // Maps content coordinates to a view position: the fraction of the view times the scaled
    // content size, plus the translation.
    final float x1 = x / w;
    final float y1 = y / h;

    final float x2 = dx + (x1 * getImageWidth());
    final float y2 = dy + (y1 * getImageHeight());

    return new PointF(x2, y2);
  }

  /**
   * Continuing the same numbers, touch 0 with dx -500 gives 500 * 1000 / 2000 = 250, which is the
   * original x.
   */
  protected final PointF transformTouchToBitmap(float touchX, float touchY, final boolean clamp) {

    matrixState.suppMatrix.getValues(matrixState.matrixValues);

    viewSize.y = 0;
    viewSize.x = 0;
    host.getViewSize(viewSize);

    final float w = viewSize.x;
    final float h = viewSize.y;

    final float dx = matrixState.matrixValues[Matrix.MTRANS_X];
    final float dy = matrixState.matrixValues[Matrix.MTRANS_Y];

    // This is the inverse of transformBitmapToTouch. With clamp set, the result is limited to 0..w
    // and 0..h.
    float x = (touchX - dx);
    float y = (touchY - dy);
    x *= w;
    x /= getImageWidth();
    y *= h;
    y /= getImageHeight();

    if (clamp) {
      x = Math.min(Math.max(x, 0), w);
      y = Math.min(Math.max(y, 0), h);
    }

    return new PointF(x, y);
  }

  protected final void postDelayed2(final Runnable runnable) {

    // All posted animation steps use this fixed 16 ms delay between frames.
    final long lDelay = 16;
    final View view = host.getView();

    view.postDelayed(runnable, lDelay);
  }

  public final void onDraw(final Canvas canvas) {

    if (ParserDebug.debug) {
      ParserDebug.logDebug(this, "draw()");
    }

    final ZoomConfig pendingZoom;
    // laidOut is set before the replay so setZoom2 applies the zoom now instead of storing it
    // again.
    laidOut = true;
    // Makes the next fitToView take the branch that rebuilds from baseMatrix even when the scale
    // is 1.
    matrixState.changed = true;
    pendingZoom = this.pendingZoom;
    if (pendingZoom != null) {

      setZoom2(pendingZoom.minScale, pendingZoom.maxScale, pendingZoom.midScale,
        pendingZoom.scaleType);
      this.pendingZoom = null;
    }
  }

  /**
   * Does nothing until the host reports a non-zero size. scaleX and scaleY are the resolved image
   * size divided by the host size; for example, 1000x800 over 500x500 gives 2 and 1.6.
   */
  public final void fitToView() {

    final ScaleType scaleType = this.scaleType;

    viewSize.y = 0;
    viewSize.x = 0;
    host.getViewSize(viewSize);

    final int viewWidth = viewSize.x;
    final int viewHeight = viewSize.y;

    if ((viewWidth != 0) && (viewHeight != 0) && (matrixState.suppMatrix != null) &&
      (matrixState.baseMatrix != null)) {

      final float scaleX = MathUtils.safeDivideFloat(1.0f * matrixState.imageWidth, viewWidth);
      final float scaleY = MathUtils.safeDivideFloat(1.0f * matrixState.imageHeight, viewHeight);

      // Create scale matrix out of the previous one

      float scaleToUseX;
      float scaleToUseY;

      // Continuing the example, FIT_CENTER picks 1.6 for both axes and CENTER_CROP picks 2, while
      // FIT_XY keeps 2 and 1.6 and so stretches.
      switch (scaleType) {
      case CENTER:
        scaleToUseX = 1;
        scaleToUseY = 1;

        break;

      case CENTER_CROP:
        scaleToUseX = Math.max(scaleX, scaleY);
        scaleToUseY = scaleToUseX;

        break;

      case CENTER_INSIDE:
        scaleToUseX = Math.min(1, Math.min(scaleX, scaleY));
        scaleToUseY = Math.min(scaleToUseX, scaleToUseX);

        break;

      case FIT_CENTER:
        scaleToUseX = Math.min(scaleX, scaleY);
        scaleToUseY = scaleToUseX;

        break;

      case FIT_XY:
        scaleToUseX = scaleX;
        scaleToUseY = scaleY;

        break;

      default:
        scaleToUseX = scaleX;
        scaleToUseY = scaleY;

        if (ParserDebug.debug) {
          ParserDebug.logInfo(this, "TouchImageView does not support FIT_START or FIT_END");
        }
      }

      // FIT_XY stretches whereas the other scaling options wont!
      final float spaceX = matrixState.imageWidth - (viewWidth * scaleToUseX);
      final float spaceY = matrixState.imageHeight - (viewHeight * scaleToUseY);

      // These two fields hold the fitted width and height at scale 1 (800 and 800 in the example),
      // and getImageWidth and getImageHeight multiply them by the scale.
      matrixState.prevScale = (matrixState.imageWidth - spaceX);
      matrixState.pendingScale = (matrixState.imageHeight - spaceY);

      // The zoomed or changed path keeps the current scale and re-centers each axis from
      // baseMatrix. The other path does a plain fit offset by half the margins and resets the
      // scale to 1.
      if (isZoomed() || matrixState.changed) {

        if ((matrixState.prevOffsetX == 0) || (matrixState.prevOffsetY == 0)) {
          matrixState.update();
        }

        matrixState.baseMatrix.getValues(matrixState.matrixValues);

        matrixState.matrixValues[Matrix.MSCALE_X] =
          (matrixState.prevScale / viewWidth) * matrixState.scale;
        matrixState.matrixValues[Matrix.MSCALE_Y] =
          (matrixState.pendingScale / viewHeight) * matrixState.scale;

        final float transX = matrixState.matrixValues[Matrix.MTRANS_X];
        final float transY = matrixState.matrixValues[Matrix.MTRANS_Y];

        final float m1 = matrixState.prevOffsetX * matrixState.scale;
        final float p1 = getImageWidth();
        final int p2 = matrixState.viewWidth;
        final int p3 = matrixState.imageWidth;
        // 2 and 5 are the MTRANS_X and MTRANS_Y positions in Android's 3x3 matrix value array.
        final int centerX = 2;
        final int viewWidth2 = viewWidth;
        centerAxis(centerX, transX, m1, p1, p2, p3, viewWidth2);

        final float m2 = matrixState.prevOffsetY * matrixState.scale;
        final float p4 = getImageHeight();
        final int p5 = matrixState.viewHeight;
        final int p6 = matrixState.imageHeight;
        final int centerY = 5;
        final int viewHeight2 = viewHeight;
        centerAxis(centerY, transY, m2, p4, p5, p6, viewHeight2);

        matrixState.suppMatrix.setValues(matrixState.matrixValues);

      }
      else {
        // In the example, the scale is 1.6 on both axes with an offset of (100, 0), which centers
        // the 800-wide image in the 1000-wide space.
        matrixState.suppMatrix.setScale(scaleToUseX, scaleToUseY);
        matrixState.suppMatrix.postTranslate(spaceX / 2, spaceY / 2);
        matrixState.scale = 1.0f;
      }

      fixTranslation();
      pushMatrix(matrixState.suppMatrix);
    }
  }

  /**
   * fixTranslation runs first; then any axis whose scaled size is smaller than the resolved size
   * is centered, overriding that clamp. For example, imageWidth 1000 and a scaled width of 800
   * give a translation of 100.
   */
  protected final void clampIfSmaller() {

    fixTranslation();

    matrixState.suppMatrix.getValues(matrixState.matrixValues);

    if (getImageWidth() < matrixState.imageWidth) {
      matrixState.matrixValues[Matrix.MTRANS_X] = (matrixState.imageWidth - getImageWidth()) / 2;
    }

    if (getImageHeight() < matrixState.imageHeight) {
      matrixState.matrixValues[Matrix.MTRANS_Y] =
        (matrixState.imageHeight - getImageHeight()) / 2;
    }

    matrixState.suppMatrix.setValues(matrixState.matrixValues);
  }

  /**
   * Passes the resolved size as imageSize and the scaled size as displaySize to getClampDelta, and
   * posts the correction only when an axis is out of range.
   */
  protected final void fixTranslation() {

    matrixState.suppMatrix.getValues(matrixState.matrixValues);

    final float transX = matrixState.matrixValues[Matrix.MTRANS_X];
    final float transY = matrixState.matrixValues[Matrix.MTRANS_Y];

    final float fixTransX = getClampDelta(transX, matrixState.imageWidth, getImageWidth());
    final float fixTransY = getClampDelta(transY, matrixState.imageHeight, getImageHeight());

    if ((fixTransX != 0) || (fixTransY != 0)) {
      matrixState.suppMatrix.postTranslate(fixTransX, fixTransY);
    }
  }

  protected final Context getContext2() {
    final Context context;
    final View view = host.getView();
    context = view.getContext();
    return context;
  }

  public final float getCurrentZoom() {
    return matrixState.scale;
  }

  protected final float getImageHeight() {
    return matrixState.pendingScale * matrixState.scale;
  }

  protected final float getImageWidth() {
    return matrixState.prevScale * matrixState.scale;
  }

  public final int getScaleCode() {
    return 3;
  }

  public final MatrixState getMatrixState() {
    return matrixState;
  }

  public final ScaleType getScaleType() {
    return scaleType;
  }

  /**
   * Maps the image center to bitmap coordinates, clamped, and returns it as a fraction of the view
   * size. This is the form setZoom2 expects.
   */
  public final PointF getFocusPoint() {

    viewSize.y = 0;
    viewSize.x = 0;
    host.getViewSize(viewSize);

    final int viewWidth = viewSize.x;
    final int viewHeight = viewSize.y;

    final PointF point = transformTouchToBitmap(matrixState.imageWidth / 2,
      matrixState.imageHeight / 2, true);
    point.x /= viewWidth;
    point.y /= viewHeight;
    return point;
  }

  /**
   * Resets the scale to 1 and defaults the type to FIT_CENTER. It derives minZoom from the width
   * and maxZoom from the height; for example, 800x1200 gives 600..1500. laidOut goes back to
   * false, so zoom requests wait for the next onDraw, and each call installs a new
   * MatrixTouchListener.
   */
  public final void onViewSizeChanged(final int width, final int height) {

    host.setTouchEnabled(true);
    matrixState.scale = 1.0f;

    if (scaleType == null) {
      scaleType = ScaleType.FIT_CENTER;
    }

    viewWidth = width;
    viewHeight = height;
    minZoom = viewWidth * 0.75f;
    maxZoom = viewHeight * 1.25f;
    pushMatrix(matrixState.suppMatrix);
    // Only switches the host to matrix scaling, so the stored scaleType (FIT_CENTER by default)
    // still drives fitToView.
    setScaleType(ScaleType.MATRIX);
    setState(TouchState.stNone);
    laidOut = false;

    host.setOnTouchListener2(new MatrixTouchListener(this));
  }

  public final boolean isZoomed() {
    // Exact comparison, so any scale that differs from 1.0 at all counts as zoomed.
    return matrixState.scale != 1.0f;
  }

  public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec, final View view) {

    viewSize.y = 0;
    viewSize.x = 0;
    host.getViewSize(viewSize);

    final int drawableWidth = viewSize.x;
    final int drawableHeight = viewSize.y;

    // With a zero host size there is nothing to fit, and fitToView is skipped.
    if ((drawableWidth == 0 || drawableHeight == 0)) {
      // Without a size the image size is 0.
      host.setImageSize(0, 0);
      return;
    }

    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    // Resize image to the bounds of the view.

    matrixState.imageWidth = TouchImageView.resolveSize(widthMode, widthSize, drawableWidth,
      BaseLayout.getHorizontalPadding(view));
    // The resolved size excludes the view's padding and is the space that fitToView and the
    // clamping treat as the visible area.
    matrixState.imageHeight = TouchImageView.resolveSize(heightMode, heightSize, drawableHeight,
      BaseLayout.getVerticalPadding(view));

    host.setImageSize(matrixState.imageWidth, matrixState.imageHeight);

    fitToView();
  }

  protected final boolean onDoubleTap(final MotionEvent e) {
    boolean consumed = false;
    if (doubleTapListener != null) {
      consumed = doubleTapListener.onDoubleTap(e);
    }
    return consumed;
  }

  protected final boolean onDoubleTapEvent(final MotionEvent e) {
    boolean consumed = false;
    if (doubleTapListener != null) {
      consumed = doubleTapListener.onDoubleTapEvent(e);
    }
    return consumed;
  }

  /**
   * Without a listener, a confirmed single tap turns into a click on the host's view.
   */
  protected final boolean onSingleTapConfirmed(final MotionEvent e) {
    boolean consumed = false;
    if (doubleTapListener != null) {
      consumed = doubleTapListener.onSingleTapConfirmed(e);
    }
    else {
      consumed = performClickCompat();
    }
    return consumed;
  }

  protected final void notifyDrawReady() {
    if (drawReadyListener != null) {
      drawReadyListener.onDrawReady(host.getView());
    }
  }

  protected final void onTouch(final View v, final MotionEvent event) {
    if (touchListener != null) {
      touchListener.onTouch(v, event);
    }
  }

  protected final boolean performClickCompat() {
    return host.getView().performClick();
  }

  protected final boolean performLongClickCompat() {
    return host.getView().performLongClick();
  }

  /**
   * Setting scale to 1 first makes fitToView take its plain-fit path unless matrixState.changed is
   * set.
   */
  public final void resetZoom() {
    matrixState.scale = 1.0f;
    fitToView();
  }
}
