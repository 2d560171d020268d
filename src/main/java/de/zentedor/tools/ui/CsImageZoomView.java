/*
 * Image view with pinch and pan zoom, where a TouchImageView helper holds the zoom logic and the
 * inner ZoomController is the TouchHost through which the helper reaches back into the view. Image
 * setters hand the new image to ImageView, then refresh the helper's MatrixState and fit the image
 * to the view. Measuring, drawing, scale type and touch listeners are forwarded to the helper. The
 * zoom matrix survives instance-state saving because ZoomSavedState wraps ImageView's saved state.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import app.article.BitmapUtils;
import app.article.ParserDebug;
import de.zentedor.tools.ui.fragment.OnDrawReadyListener;
import de.zentedor.tools.ui.touch.MatrixState;
import de.zentedor.tools.ui.touch.TouchHost;
import de.zentedor.tools.ui.touch.TouchImageView;

import java.io.File;

public final class CsImageZoomView extends CsImageView {
    /**
     * Created in initZoom after the superclass constructors finish, so any override reached during
     * those constructors sees null and falls back, as setScaleType does.
     */
    private ZoomController zoomController = null;

    public CsImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initZoom();
    }

    /**
     * Writes ImageView's state first and the MatrixState after it, and the Parcel constructor
     * reads them back in the same order.
     */
    private static final class ZoomSavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<ZoomSavedState> CREATOR = new Parcelable.Creator<>() {
            @Override
            public final ZoomSavedState createFromParcel(Parcel in) {
                return new ZoomSavedState(in);
            }

            @Override
            public final ZoomSavedState[] newArray(int size) {
                return new ZoomSavedState[size];
            }
        };
        private static final String TAG = ZoomSavedState.class.getSimpleName();

        /**
         * When saving, this is the helper's own MatrixState object rather than a copy, so it is
         * written as it stands at parcel time.
         */
        private final MatrixState zoomState;

        private ZoomSavedState(Parcel in) {
            super(in);

            ParserDebug.logDebug(TAG, "loadFromParcel");

            zoomState = new MatrixState();

            zoomState.readFromParcel(in);
        }

        private ZoomSavedState(Parcelable superState, MatrixState state) {
            super(superState);

            zoomState = state;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            zoomState.writeToParcel(dest, flags);
        }
    }

    private final void initZoom() {
        if (zoomController == null) {
            zoomController = new ZoomController();

            // super.getScaleType() gives the type ImageView holds, because this class's
            // getScaleType answers from the helper.
            zoomController.touchHelper.setScaleType(super.getScaleType());

            // A drawable may already have been set from the superclass attributes, so it is fitted
            // right away.
            if (getDrawable() != null) {
                resetZoom();
            }
        }

        zoomController.touchHelper.onViewSizeChanged(1, 3);
    }

    private final void resetZoom() {
        if (zoomController != null) {
            zoomController.touchHelper.getMatrixState().update();
            zoomController.touchHelper.fitToView();
        }
    }

    /**
     * Reports the drawable's intrinsic size, or 0 by 0 without a drawable; the helper receives
     * this as the view size.
     */
    private final void readDrawableSize(Point p) {
        if (p != null) {
            final var d = getDrawable();

            p.x = ((d != null) ? d.getIntrinsicWidth() : 0);
            p.y = ((d != null) ? d.getIntrinsicHeight() : 0);
        }
    }

    private final View asView() {
        return this;
    }

    private final void setPaddedMeasuredDimension(int w, int h) {
        setMeasuredDimension(w + getPaddingLeft() + getPaddingRight(), h + getPaddingTop() + getPaddingBottom());
    }

    /**
     * These super-forwarding methods let the helper reach ImageView directly, because calling the
     * overridden setScaleType or setOnTouchListener would route back into the helper.
     */
    private final void setClickableSuper(boolean clickable) {
        super.setClickable(clickable);
    }

    @SuppressLint("ClickableViewAccessibility")
    private final void setOnTouchListenerSuper(View.OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    private final void setScaleTypeSuper(ImageView.ScaleType type) {
        super.setScaleType(type);
    }

    /**
     * Bridge handed to the helper when it is built, and each callback maps onto a method of the
     * enclosing view.
     */
    private class ZoomController implements TouchHost {
        private final TouchImageView touchHelper = new TouchImageView(getContext(), this);

        @Override
        public final View getView() {
            return asView();
        }

        @Override
        public final void getViewSize(Point result) {
            readDrawableSize(result);
        }

        @Override
        public final void setTouchEnabled(boolean clickable) {
            setClickableSuper(clickable);
        }

        @Override
        public final void setImageMatrix(Matrix matrix) {
            CsImageZoomView.this.setImageMatrix(matrix);
        }

        @Override
        public final void setImageSize(int w, int h) {
            // Padding is added to the helper's size before it becomes the measured dimension.
            setPaddedMeasuredDimension(w, h);
        }

        @Override
        public final void setOnTouchListener2(View.OnTouchListener l) {
            setOnTouchListenerSuper(l);
        }

        @Override
        public final void setScaleType2(ImageView.ScaleType type) {
            setScaleTypeSuper(type);
        }
    }

    @Override
    public final ImageView.ScaleType getScaleType() {
        // Reports CENTER while no controller exists.
        return (zoomController != null) ? zoomController.touchHelper.getScaleType() : ImageView.ScaleType.CENTER;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (zoomController != null) {
            // The matrix state is refreshed after a configuration change.
            zoomController.touchHelper.getMatrixState().update();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (zoomController != null) {
            zoomController.touchHelper.onDraw(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * Measuring is left to the helper, which can set the size through the host's setImageSize;
     * super.onMeasure is not called.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (zoomController != null) {
            zoomController.touchHelper.onMeasure(widthMeasureSpec, heightMeasureSpec, this);
        }
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // The zoom matrix is copied into the helper's state, and the wrapper is unwrapped because
        // ImageView expects its own state.
        if (state instanceof ZoomSavedState) {
            final var viewSate = (ZoomSavedState) state;

            if (zoomController != null) {
                zoomController.touchHelper.getMatrixState().copyFrom(viewSate.zoomState);
            }

            state = viewSate.getSuperState();
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        final var superState = super.onSaveInstanceState();

        // Wraps the state only when a helper exists.
        return ((zoomController != null) ? new ZoomSavedState(superState, zoomController.touchHelper.getMatrixState()) : superState);
    }

    @Override
    public final void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if (zoomController != null) {
            zoomController.touchHelper.getMatrixState().update();
            zoomController.touchHelper.fitToView();
        }
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        resetZoom();
    }

    @Override
    public final void setImageFile(File imageFile) {
        if (zoomController != null) {
            // Decodes at the view size multiplied by the helper's getScaleCode, and sets nothing
            // when there is no controller.
            setImageBitmap(BitmapUtils.decodeFileScaled(imageFile, (getWidth() * zoomController.touchHelper.getScaleCode()), (getHeight() * zoomController.touchHelper.getScaleCode())));
        }
    }

    public final void setImageRawResource(int resId) {
        if (zoomController != null) {
            // Uses the same sizing as setImageFile, but reads a raw resource.
            setImageBitmap(BitmapUtils.decodeResourceStream(getContext(), resId, (getWidth() * zoomController.touchHelper.getScaleCode()), (getHeight() * zoomController.touchHelper.getScaleCode())));
        }
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);

        if (zoomController != null) {
            zoomController.touchHelper.getMatrixState().update();
            zoomController.touchHelper.fitToView();
        }
    }

    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);

        if (zoomController != null) {
            zoomController.touchHelper.getMatrixState().update();
            zoomController.touchHelper.fitToView();
        }
    }

    public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener l) {
        if (zoomController != null) {
            zoomController.touchHelper.setOnDoubleTapListener(l);
        }
    }

    public final void setOnTouchImageViewListener(OnDrawReadyListener l) {
        if (zoomController != null) {
            zoomController.touchHelper.setOnDrawReadyListener(l);
        }
    }

    /**
     * The listener goes to the helper rather than the view, and the helper installs its own
     * through setOnTouchListener2.
     */
    @Override
    public final void setOnTouchListener(View.OnTouchListener l) {
        if (zoomController != null) {
            zoomController.touchHelper.setOnTouchListener(l);
        }
    }

    @Override
    public final void setScaleType(ImageView.ScaleType type) {
        // Once the helper exists it owns the scale type; before that, during construction,
        // ImageView stores it.
        if (zoomController != null) {
            zoomController.touchHelper.setScaleType(type);
        } else {
            super.setScaleType(type);
        }
    }
}
