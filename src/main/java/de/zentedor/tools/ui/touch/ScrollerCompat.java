/*
 * Wraps either a Scroller or an OverScroller, chosen once in the constructor by SDK level, and
 * routes every call to the chosen one through legacyScroller. Callers start motion with fling,
 * then each frame call advance and read getCurrentX and getCurrentY. isFinished reports the end,
 * and forceFinish ends it early. Only one of the two scroller fields is set for a given instance.
 */
package de.zentedor.tools.ui.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Compatibility wrapper for Android's Scroller.
 * 
 * @see Scroller
 * @see OverScroller
 */
@SuppressWarnings("deprecation")
public final class ScrollerCompat {

  private OverScroller overScroller;
  private Scroller scroller;
  private boolean legacyScroller;

  @SuppressLint("ObsoleteSdkInt")
  protected ScrollerCompat(final Context context) {

    final int version = Build.VERSION.SDK_INT;
    // OverScroller is available from SDK 9, so earlier systems use the plain Scroller.
    if (version < 9) {
      legacyScroller = true;
      scroller = new Scroller(context);
    }
    else {
      legacyScroller = false;
      overScroller = new OverScroller(context);
    }
  }

  /**
   * Returns true while the motion is still running, after computeScrollOffset moves the current
   * position forward for the time elapsed.
   */
  protected final boolean advance() {
    boolean result;
    if (legacyScroller) {
      result = scroller.computeScrollOffset();
    }
    else {
      overScroller.computeScrollOffset();
      result = overScroller.computeScrollOffset();
    }
    return result;
  }

  /**
   * The bounds are inclusive positions, and equal min and max values pin that axis so it does not
   * move.
   */
  protected final void fling(final int startX, final int startY, final int velocityX, final int velocityY,
    final int minX, final int maxX, final int minY, final int maxY) {

    if (legacyScroller) {
      scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
    else {
      overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
  }

  protected final void forceFinish(final boolean finished) {
    if (legacyScroller) {
      scroller.forceFinished(finished);
    }
    else {
      overScroller.forceFinished(finished);
    }
  }

  protected final int getCurrentX() {
    int result;
    if (legacyScroller) {
      result = scroller.getCurrX();
    }
    else {
      result = overScroller.getCurrX();
    }
    return result;
  }

  protected final int getCurrentY() {
    int result;
    if (legacyScroller) {
      result = scroller.getCurrY();
    }
    else {
      result = overScroller.getCurrY();
    }
    return result;
  }

  protected final boolean isFinished() {
    boolean result;
    if (legacyScroller) {
      result = scroller.isFinished();
    }
    else {
      result = overScroller.isFinished();
    }
    return result;
  }
}
