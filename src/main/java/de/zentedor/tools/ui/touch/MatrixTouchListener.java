/*
 * Turns single-finger touches on a TouchImageView into panning of its support matrix. Each event
 * first goes to the controller's scale and gesture detectors. Then, outside the zoom states, DOWN
 * starts a drag, MOVE translates suppMatrix by the finger delta and UP ends the drag. After every
 * event the matrix is pushed to the controller and a redraw is requested.
 */
package de.zentedor.tools.ui.touch;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class MatrixTouchListener implements View.OnTouchListener {
    private final TouchImageView controller;

    private final PointF lastPoint;

    protected MatrixTouchListener(final TouchImageView inController) {
        this.lastPoint = new PointF();
        this.controller = inController;
    }

    //
    // The 'onTouch' method is called when the user touches the image with a finger.
    // 'event' contains details about which touch event actually occurred.
    //
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(final View view, final MotionEvent event) {
        // Handle touch events here...
        controller.scaleDetector.onTouchEvent(event);
        // The scale detector is fed before the state is read. This lets ScaleListener.onScaleBegin
        // switch to stZoom first, so a pinch is not also handled as a drag in the same event.
        controller.gestureDetector.onTouchEvent(event);
        final PointF curr = new PointF(event.getX(), event.getY());
        if ((controller.state == TouchState.stNone) || (controller.state == TouchState.stDrag) || (controller.state == TouchState.stFling)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The first MOVE measures its delta from this point.
                    this.lastPoint.set(curr);
                    FlingRunnable flinger = controller.flinger;
                    if (flinger != null) {
                        flinger.cancelFling();
                    }
                    controller.setState(TouchState.stDrag);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only moves that follow a DOWN pan; in stNone or stFling a move is ignored.
                    if (controller.state == TouchState.stDrag) {
                        TouchImageView target = controller;
                        final float deltaX = curr.x - lastPoint.x;
                        final float deltaY = curr.y - lastPoint.y;
                        final float fixTransX = TouchImageView.zeroIfFits(deltaX, target.getMatrixState().imageWidth, controller.getImageWidth());
                        final float fixTransY = TouchImageView.zeroIfFits(deltaY, controller.getMatrixState().imageHeight, controller.getImageHeight());
                        controller.getMatrixState().suppMatrix.postTranslate(fixTransX, fixTransY);
                        controller.fixTranslation();
                        // Resetting lastPoint makes the next delta relative to this event. For
                        // example, after a DOWN at x=0, moves to x=10 and then x=15 translate by
                        // 10 and then 5, not 10 and then 15.
                        this.lastPoint.set(curr.x, curr.y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    controller.setState(TouchState.stNone);
                    break;
            }
        }
        controller.pushMatrix(controller.getMatrixState().suppMatrix);
        controller.onTouch(view, event);
        controller.notifyDrawReady();
        // Returning true consumes every event, which keeps the view receiving the MOVE and UP
        // events that follow a DOWN.
        return true;
    }
}
