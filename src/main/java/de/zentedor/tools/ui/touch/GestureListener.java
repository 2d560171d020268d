/*
 * Forwards detector callbacks to the owning TouchImageView and adds two behaviors of its own: a
 * double tap while the owner is idle posts a ZoomAnimation, and a fling replaces any running
 * FlingRunnable with a new one.
 */
package de.zentedor.tools.ui.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

  private final TouchImageView owner;

  protected GestureListener(
    final TouchImageView owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onDoubleTap(final MotionEvent e) {

    final TouchImageView view = owner;
    // The listener's answer is kept, but the zoom still starts, and once the animation is posted
    // the tap counts as consumed.
    boolean consumed = view.onDoubleTap(e);

    // Double tap toggles between the two zoom levels
    if (view.state == TouchState.stNone && view.zoomEnabled) {
      final ZoomAnimation anim;
      final float doubleTapScale;

      // Chooses viewHeight when the current scale equals viewWidth and viewWidth otherwise, so
      // repeated double taps alternate between those two values.
      doubleTapScale =
        view.getMatrixState().scale == view.viewWidth ? view.viewHeight : view.viewWidth;

      anim = new ZoomAnimation(view, doubleTapScale, e.getX(), e.getY(), false);

      view.postDelayed2(anim);
      consumed = true;
    }

    return consumed;
  }

  @Override
  public final boolean onDoubleTapEvent(final MotionEvent e) {
    return owner.onDoubleTapEvent(e);
  }

  @Override
  public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
    final float velocityY) {

    // Cancelling first stops the old scroller and sets stNone before the new runnable sets
    // stFling.
    final FlingRunnable flinger = owner.flinger;
    if (flinger != null) {
      flinger.cancelFling();
    }
    owner.flinger = new FlingRunnable(owner, (int) velocityX, (int) velocityY);
    owner.postDelayed2(owner.flinger);

    return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public final void onLongPress(final MotionEvent e) {
    owner.performLongClickCompat();
  }

  @Override
  public final boolean onSingleTapConfirmed(final MotionEvent e) {
    return owner.onSingleTapConfirmed(e);
  }
}
