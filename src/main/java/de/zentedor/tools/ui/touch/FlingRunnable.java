/*
 * Runs a fling of the panned image. The constructor starts a ScrollerCompat at the current matrix
 * translation, with bounds taken from the scaled image size against the fitted size. run is posted
 * repeatedly through postDelayed2 and shifts the owner's suppMatrix by each step's delta until the
 * scroller finishes. cancelFling stops a running fling from outside and puts the owner back to
 * stNone.
 */
package de.zentedor.tools.ui.touch;

import android.graphics.Matrix;

public final class FlingRunnable implements Runnable {

  private final TouchImageView owner;

  private ScrollerCompat scroller;

  private int lastX;
  private int lastY;

  protected FlingRunnable(
    final TouchImageView owner,
    final int velocityX, final int velocityY) {
    this.owner = owner;
    owner.setState(TouchState.stFling);
    scroller = new ScrollerCompat(owner.getContext2());
    owner.getMatrixState().suppMatrix.getValues(owner.getMatrixState().matrixValues);
    final int startX = (int) owner.getMatrixState().matrixValues[Matrix.MTRANS_X];
    final int startY = (int) owner.getMatrixState().matrixValues[Matrix.MTRANS_Y];

    int maxX;
    int minX;
    int maxY;
    int minY;

    // The axis may only travel when the scaled image is wider than the fitted width, from their
    // difference up to 0; for example, scaled 1500 against 1000 allows -500..0. Otherwise min =
    // max = start pins that axis.
    if (owner.getImageWidth() > owner.getMatrixState().imageWidth) {
      minX = owner.getMatrixState().imageWidth - (int) owner.getImageWidth();
      maxX = 0;

    } else {
      minX = maxX = startX;
    }

    if (owner.getImageHeight() > owner.getMatrixState().imageHeight) {
      minY = owner.getMatrixState().imageHeight - (int) owner.getImageHeight();
      maxY = 0;

    } else {
      minY = maxY = startY;
    }

    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    lastX = startX;
    lastY = startY;
  }

  protected final void cancelFling() {
    final ScrollerCompat scroller = this.scroller;
    if (scroller != null) {
      owner.setState(TouchState.stNone);
      scroller.forceFinish(true);
    }
  }

  @Override
  public final void run() {

    owner.notifyDrawReady();

    // Dropping the scroller here means a later cancelFling finds null and leaves the owner's state
    // alone.
    if (scroller.isFinished()) {
      scroller = null;
      return;
    }

    if (scroller.advance()) {
      final int newX = scroller.getCurrentX();
      final int newY = scroller.getCurrentY();
      // Deltas are applied rather than absolute positions, so any correction that fixTranslation
      // made to the matrix is kept and not overwritten by the scroller's coordinate.
      final int transX = newX - lastX;
      final int transY = newY - lastY;
      lastX = newX;
      lastY = newY;
      owner.getMatrixState().suppMatrix.postTranslate(transX, transY);
      owner.fixTranslation();
      owner.pushMatrix(owner.getMatrixState().suppMatrix);
      owner.postDelayed2(this);
    }
  }
}
