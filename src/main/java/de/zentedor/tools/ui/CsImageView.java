/*
 * Image view that can force a square measured size and can draw rounded corners or a border
 * through a RoundedBorder helper. The constructor reads the styled attributes: the source
 * drawable, the square flag, and three corner attributes that together build one helper. onDraw
 * lets the helper draw before the image, and applyCornerRadius creates the helper on demand when
 * corners are set from code. Images can also be loaded from a File or from a DeliveryInfo resolved
 * to a file.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.res.misc.AttrIds;
import app.article.BitmapUtils;
import app.article.DeliveryInfo;
import app.article.FileUtils;
import app.article.ParserDebug;
import de.zentedor.tools.ui.fragment.RoundedBorder;

import java.io.File;

@SuppressLint("AppCompatCustomView")
public class CsImageView extends ImageView {
    private static final int[] styleAttrs = AttrIds.CsImageView;

    /**
     * When true, onMeasure replaces super's result with a square size.
     */
    private boolean forceSquare = false;
    /**
     * Null until a corner attribute is read or applyCornerRadius runs; the static RoundedBorder
     * calls receive it even when it is null.
     */
    private RoundedBorder cornerHelper = null;

    public CsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final var attributes = ViewUtils.obtainStyledAttributes(getContext(), attrs, styleAttrs);

        applyAttributes(attributes);
    }

    private final void applyAttributes(TypedArray a) {
        if (a != null) {
            // Each of the three corner attributes leads to the same read, so this flag keeps the
            // helper from being built more than once.
            var cornersOk = false;

            try {
                final var numAttrs = a.getIndexCount();

                // Only attributes actually present in the layout are visited.
                for (var i = 0; i < numAttrs; ++i) {
                    final var index = a.getIndex(i);

                    if (index == AttrIds.CsImageView_src) {
                        // The super call sends the XML drawable straight to ImageView, bypassing
                        // any subclass override of setImageDrawable.
                        super.setImageDrawable(ViewUtils.getDrawableFromViewArray(this, a, index));
                    } else if (index == AttrIds.CsImageView_forceSquare) {
                        forceSquare = a.getBoolean(index, forceSquare);
                    } else if ((index == AttrIds.CsImageView_cornerRadius) || (index == AttrIds.CsImageView_borderWidth)
                            || (index == AttrIds.CsImageView_borderColor)) {
                        if (!cornersOk) {
                            // All three corner attributes are read at once, whichever of them came
                            // first.
                            cornerHelper = RoundedBorder.fromTypedArray(a, AttrIds.CsImageView_cornerRadius, AttrIds.CsImageView_borderWidth, AttrIds.CsImageView_borderColor);
                            cornersOk = true;
                        }
                    } else if (ParserDebug.debug) {
                        ParserDebug.logInfo(this, "Unhandled Index: " + index);
                    }
                }
            } finally {
                a.recycle();
            }
        }

        // This also runs when no attributes were read, in which case cornerHelper is null.
        RoundedBorder.applyTo(cornerHelper, this);
    }

    public final void applyCornerRadius(int radius, boolean force) {
        if (cornerHelper == null) {
            cornerHelper = new RoundedBorder();
        }

        cornerHelper.setCornerRadius(this, radius, force);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The helper draws first, so the image is painted on top of it.
        RoundedBorder.draw(cornerHelper, this, canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super's measurement is the starting point, and the switch only adjusts it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (forceSquare) {
            final var widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final var heightMode = MeasureSpec.getMode(heightMeasureSpec);

            final var specHeight = getMeasuredHeight();
            final var specWidth = getMeasuredWidth();

            var size = 0;

            var squareWidth = specWidth;
            var squareHeight = specHeight;

            // Each pair of spec modes yields a square clamped to the limits: width AT_MOST 300 and
            // height AT_MOST 200, with a measured 150 by 250, give min(200, 250) = 200 by 200.
            switch (widthMode) {
                case MeasureSpec.AT_MOST:
                    size = MeasureSpec.getSize(widthMeasureSpec);
                    switch (heightMode) {
                        case MeasureSpec.AT_MOST: {
                            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
                            squareWidth = Math.min(size, Math.max(squareWidth, squareHeight));
                            squareHeight = squareWidth;
                            break;
                        }

                        case MeasureSpec.EXACTLY: {
                            // The height is fixed, so the width follows it, capped by the width
                            // limit.
                            squareWidth = Math.min(squareHeight, size);
                            break;
                        }

                        case MeasureSpec.UNSPECIFIED: {
                            squareHeight = Math.min(size, Math.max(squareWidth, squareHeight));
                            squareWidth = squareHeight;
                            break;
                        }
                    }

                    break;

                case MeasureSpec.EXACTLY:
                    switch (heightMode) {
                        case MeasureSpec.AT_MOST: {
                            squareHeight = Math.min(squareWidth, MeasureSpec.getSize(heightMeasureSpec));
                            break;
                        }

                        // Both sizes are fixed by the parent, so super's result stays unchanged
                        // and may not be square.
                        case MeasureSpec.EXACTLY: {
                            break;
                        }

                        case MeasureSpec.UNSPECIFIED: {
                            // The width is fixed and the height is free, so the height copies the
                            // width.
                            squareHeight = squareWidth;
                            break;
                        }
                    }

                    break;

                case MeasureSpec.UNSPECIFIED:
                    switch (heightMode) {
                        case MeasureSpec.AT_MOST: {
                            size = MeasureSpec.getSize(heightMeasureSpec);
                            squareHeight = Math.min(size, Math.max(squareWidth, squareHeight));
                            squareWidth = squareHeight;
                            break;
                        }

                        case MeasureSpec.EXACTLY: {
                            squareWidth = squareHeight;
                            break;
                        }

                        case MeasureSpec.UNSPECIFIED: {
                            squareHeight = Math.max(squareWidth, squareHeight);
                            squareWidth = squareHeight;
                            break;
                        }
                    }

                    break;
            }

            setMeasuredDimension(squareWidth, squareHeight);
        }
    }

    public void setImageFile(File imageFile) {
        // Decoding is sized for this view by BitmapUtils.decodeFileForView.
        setImageBitmap(BitmapUtils.decodeFileForView(imageFile, this));
    }

    public final void setImageFile(DeliveryInfo info) {
        // Resolves the delivery's location file, then loads it through setImageFile, which
        // subclasses may override.
        setImageFile(FileUtils.getLocationFile(getContext(), info, true));
    }

    @Override
    public void setImageResource(int resId) {
        // When ViewUtils.isLollipopSdk() holds, the drawable is loaded by
        // ViewUtils.getDrawableCompat and set through setImageDrawable; otherwise ImageView loads
        // the resource.
        if (ViewUtils.isLollipopSdk()) {
            setImageDrawable(ViewUtils.getDrawableCompat(getContext(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    /**
     * Always applies the radius with force set.
     */
    public final void setRoundedCornersRadius(int pixel) {
        applyCornerRadius(pixel, true);
    }
}
