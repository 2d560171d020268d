/*
 * Animates a zoom over 500 ms. Each run computes an eased fraction, scales by the ratio between
 * the interpolated target and the current scale around the touched point, slides that point toward
 * the image center, clamps, pushes the matrix and reposts itself. When the fraction reaches 1, it
 * puts the owner back to stNone. The constructor sets stAnimateZoom, which blocks further
 * double-tap zooms until then.
 */
package de.zentedor.tools.ui.touch;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.util.MathUtils;

public final class ZoomAnimation implements Runnable {

  private final TouchImageView owner;
  private long startTime;
  private float startScale;
  private float endScale;
  private float startX;
  private float startY;
  private PointF startFocus;
  private PointF endFocus;
  private boolean isZoomIn;
  private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

  protected ZoomAnimation(
    final TouchImageView owner,
    final float endZoom, final float focusX,
    final float focusY, final boolean isZoomIn) {
    this.owner = owner;
    owner.setState(TouchState.stAnimateZoom);
    this.startTime = System.currentTimeMillis();
    this.startScale = owner.getMatrixState().scale;
    this.endScale = endZoom;
    this.isZoomIn = isZoomIn;
    // Unclamped, the round trip back to touch coordinates gives the focus point again, so
    // startFocus equals (focusX, focusY).
    final PointF bitmapPoint = owner.transformTouchToBitmap(focusX, focusY, false);
    this.startX = bitmapPoint.x;
    this.startY = bitmapPoint.y;
    this.startFocus = owner.transformBitmapToTouch(this.startX, this.startY);
    this.endFocus =
      new PointF(owner.getMatrixState().imageWidth / 2, owner.getMatrixState().imageHeight / 2);
  }

  /**
   * Returns a relative factor, since applyScale multiplies the current scale. For example, start
   * 1, end 2 and t 0.5 give a target of 1.5; with the current scale at 1.2, the factor is 1.25.
   */
  private final double interpolateScale(final float t) {
    final float interpolatedScale = this.startScale + t * (this.endScale - this.startScale);
    final double deltaScale = MathUtils.safeDivide(interpolatedScale, owner.getMatrixState().scale);
    return deltaScale;
  }

  private final float getElapsedFraction() {
    final long currTime = System.currentTimeMillis();
    final float elapsedTime = (currTime - this.startTime);
    float t =
      interpolator.getInterpolation(Math.min(1, elapsedTime / 500f));
    return t;
  }

  /**
   * Moves the tracked point linearly from where it started toward the center of the resolved image
   * size, undoing whatever shift scaling about it caused.
   */
  private final void applyFocus(final float t) {
    final float focusX = this.startFocus.x + t * (this.endFocus.x - this.startFocus.x);
    final float focusY = this.startFocus.y + t * (this.endFocus.y - this.startFocus.y);
    final PointF currentFocus = owner.transformBitmapToTouch(this.startX, this.startY);
    owner.getMatrixState().suppMatrix.postTranslate(focusX - currentFocus.x, focusY -
      currentFocus.y);
  }

  @Override
  public final void run() {

    final float t = getElapsedFraction();
    final double scaleFactor = interpolateScale(t);
    // isZoomIn is passed as fromZoom; GestureListener passes false, so its animations are limited
    // to viewWidth..viewHeight.
    owner.applyScale(scaleFactor, this.startX, this.startY, this.isZoomIn);
    applyFocus(t);
    owner.clampIfSmaller();
    owner.pushMatrix(owner.getMatrixState().suppMatrix);
    owner.notifyDrawReady();

    final TouchState state;
    if (t < 1f) {
      owner.postDelayed2(this);
    } else {
      state = TouchState.stNone;
      owner.setState(state);
    }
  }
}
