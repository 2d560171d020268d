/*
 * Drives pinch zoom for a TouchImageView. onScaleBegin sets stZoom, which stops
 * MatrixTouchListener from panning. Each onScale step applies the detector's factor around the
 * focus point. onScaleEnd returns to stNone and, when the scale reached lies outside the owner's
 * bounds, animates to the nearest bound.
 */
package de.zentedor.tools.ui.touch;

import android.view.ScaleGestureDetector;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final TouchImageView owner;

    protected ScaleListener(final TouchImageView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        this.owner.applyScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
        this.owner.notifyDrawReady();
        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        owner.setState(TouchState.stZoom);
        return true;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        owner.setState(TouchState.stNone);
        float targetZoom = owner.getMatrixState().scale;
        boolean animateToZoomBoundary = false;
        // The owner's viewHeight acts as the upper bound and viewWidth as the lower one. For
        // example, scale 4 with viewHeight 3 sets the target to 3 and starts the animation.
        if (owner.getMatrixState().scale > owner.viewHeight) {
            targetZoom = owner.viewHeight;
            animateToZoomBoundary = true;

        } else if (owner.getMatrixState().scale < owner.viewWidth) {
            targetZoom = owner.viewWidth;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
            // Zooms around half the image size in integer division, for example imageWidth 301
            // gives 150.
            ZoomAnimation doubleTap = new ZoomAnimation(owner, targetZoom, owner.getMatrixState().imageWidth / 2, owner.getMatrixState().imageHeight / 2, true);
            owner.postDelayed2(doubleTap);
        }
    }
}
