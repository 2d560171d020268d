package app.ui.drawable;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * A wrapper that reports a scaled intrinsic size of the wrapped drawable.
 *
 */
public final class ScaledDrawable
    extends
    DrawableWrapper
{
    /**
     * All four bounds use -1 for unset; the Integer constructor maps null to -1.
     */
    private final int widthLimit;

    private final int heightLimit;

    private final int minWidth;

    private final int minHeight;

    private final boolean keepAspectRatio;

    /**
     * Computed on the first size query and never reset, so later changes to the wrapped drawable's
     * size are not picked up.
     */
    private Point cachedSize = null;


    /**
     * Creates a new scaled drawable.
     *
     * @param wrapped to wrap
     * @param size the width limit (if portrait) or the height limit (otherwise)
     * @param portrait whether the size applies to the width
     */
    public ScaledDrawable(final Drawable wrapped,
                          final int size,
                          final boolean portrait)
    {
        // Portrait bounds the width, otherwise the height; no minimums, aspect ratio kept.
        this(wrapped,
             portrait ? size : null,
             portrait ? null : size,
             null,
             null,
             true);
    }


    /**
     * Creates a new scaled drawable.
     *
     * @param wrapped to wrap
     * @param widthLimit the width limit
     * @param heightLimit the height limit
     * @param minWidth the min. width
     * @param minHeight the min. height
     * @param keepAspectRatio keep aspect ratio
     */
    public ScaledDrawable(final Drawable wrapped,
                          final Integer widthLimit,
                          final Integer heightLimit,
                          final Integer minWidth,
                          final Integer minHeight,
                          final boolean keepAspectRatio)
    {
        this(wrapped,
             widthLimit == null ? -1 : widthLimit.intValue(),
             heightLimit == null ? -1 : heightLimit.intValue(),
             minWidth == null ? -1 : minWidth.intValue(),
             minHeight == null ? -1 : minHeight.intValue(),
             keepAspectRatio);
    }


    /**
     * Creates a new scaled drawable.
     *
     * @param wrapped to wrap
     * @param widthLimit the width limit
     * @param heightLimit the height limit
     * @param minWidth the min. width
     * @param minHeight the min. height
     * @param keepAspectRatio keep aspect ratio
     */
    public ScaledDrawable(final Drawable wrapped,
                          final int widthLimit,
                          final int heightLimit,
                          final int minWidth,
                          final int minHeight,
                          final boolean keepAspectRatio)
    {
        super(wrapped);

        this.widthLimit = widthLimit;
        this.heightLimit = heightLimit;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.keepAspectRatio = keepAspectRatio;
    }


    /**
     * Below max, the result is max unless a min below max is set; otherwise size unless a min
     * below size is set. Sizes under -1 become -1 and a max of 0 counts as unset. Examples: size
     * 50, max 100 gives 100; size 150, max 100 gives 150; size 150, max 100, min 120 gives 120.
     */
    private static final int clampSize(int size,
                                       int max,
                                       int min)
    {
        if (size < -1)
        {
            size = -1;
        }
        if (max == 0)
        {
            max = -1;
        }
        if (size < max)
        {
            //size is smaller than max - an unset or too big min falls back to max
            if ((min < 0) || (min >= max))
            {
                min = max;
            }
        }
        else
        {
            //size is at least max - an unset or too big min falls back to size
            if ((min < 0) || (min >= size))
            {
                min = size;
            }
        }
        return min;
    }


    private final Point computeSize()
    {
        if (this.cachedSize == null)
        {
            final int wIR = super.getIntrinsicWidth();
            final int hIR = super.getIntrinsicHeight();
            int iw;
            int ih;
            // Only a positive intrinsic size has an aspect ratio; -1 or 0 is clamped per axis
            // without scaling.
            if ((wIR > 0) && (hIR > 0))
            {
                iw = clampSize(wIR, this.widthLimit, this.minWidth);
                ih = clampSize(hIR, this.heightLimit, this.minHeight);

                if (this.keepAspectRatio)
                {
                    // When exactly one axis changed, the other is derived from its factor.
                    // Example: 200x100 with height clamped to 50 gives factor 0.5 and width 100; a
                    // width limit of 150 then scales both by 1.5 to 150x75.
                    if (iw == wIR)
                    {
                        if (ih != hIR)
                        {
                            //height changed - adapt width
                            final float factor = (float)ih / hIR;
                            Float scale;

                            iw = Math.max(Math.round(wIR * factor), 0);
                            // A grown size can only be pulled down to its min, a shrunk size only
                            // pushed up to its limit.
                            if (factor >= 1)
                            {
                                //bigger size - check min scale
                                scale = scaleDownRatio(iw, this.minWidth);
                            }
                            else
                            {
                                //smaller size - check max scale
                                scale = scaleUpRatio(iw, this.widthLimit);
                            }
                            if (scale != null)
                            {
                                // One ratio for both axes keeps the aspect ratio.
                                iw = Math.max(Math.round(iw * scale.floatValue()), 0);
                                ih = Math.max(Math.round(ih * scale.floatValue()), 0);
                            }
                        }
                    }
                    else if (ih == hIR)
                    {
                        //width changed - adapt height
                        final float factor = (float)iw / wIR;
                        Float scale;

                        ih = Math.max(Math.round(hIR * factor), 0);
                        if (factor >= 1)
                        {
                            //bigger size - check min scale
                            scale = scaleDownRatio(ih, this.minHeight);
                        }
                        else
                        {
                            //smaller size - check max scale
                            scale = scaleUpRatio(ih, this.heightLimit);
                        }
                        if (scale != null)
                        {
                            iw = Math.max(Math.round(iw * scale.floatValue()), 0);
                            ih = Math.max(Math.round(ih * scale.floatValue()), 0);
                        }
                    }
                    else
                    {
                        //adapt to min. of both factors
                        final float factor = Math.min((float)iw / wIR, (float)ih / hIR);
                        Float scaleW;
                        Float scaleH;
                        float scale;

                        iw = Math.max(Math.round(wIR * factor), 0);
                        ih = Math.max(Math.round(hIR * factor), 0);
                        if (factor >= 1)
                        {
                            //bigger size - check min scale
                            scaleW = scaleDownRatio(iw, this.minWidth);
                            scaleH = scaleDownRatio(ih, this.minHeight);
                        }
                        else
                        {
                            //smaller size - check max scale
                            scaleW = scaleUpRatio(iw, this.widthLimit);
                            scaleH = scaleUpRatio(ih, this.heightLimit);
                        }

                        //compute and apply the new scale
                        if (scaleW != null)
                        {
                            scale = scaleW.floatValue();
                            if (scaleH != null)
                            {
                                scale = Math.min(scale, scaleH.floatValue());
                            }
                            iw = Math.max(Math.round(iw * scale), 0);
                            ih = Math.max(Math.round(ih * scale), 0);
                        }
                        else if (scaleH != null)
                        {
                            iw = Math.max(Math.round(iw * scaleH.floatValue()), 0);
                            ih = Math.max(Math.round(ih * scaleH.floatValue()), 0);
                        }
                    }
                }
            }
            else
            {
                iw = clampSize(wIR, this.widthLimit, this.minWidth);
                ih = clampSize(hIR, this.heightLimit, this.minHeight);
            }

            // Each rounded size is floored at 0.
            this.cachedSize = new Point(iw, ih);
        }
        return this.cachedSize;
    }


    /**
     * A ratio below 1 bringing size down to minSize, or null if the min is unset or size is
     * already at or below it. Example: size 200, min 120 gives 0.6.
     */
    private static final Float scaleDownRatio(final int size,
                                              final int minSize)
    {
        return (minSize >= 0) && (size > minSize) ? Float.valueOf((float)minSize / size)
                                                  : null;
    }


    /**
     * A ratio above 1 bringing size up to maxSize, or null if the limit is unset or size already
     * reaches it. Example: size 100, limit 150 gives 1.5.
     */
    private static final Float scaleUpRatio(final int size,
                                            final int maxSize)
    {
        return (maxSize >= 0) && (size < maxSize) ? Float.valueOf((float)maxSize / size)
                                                  : null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public final int getIntrinsicHeight()
    {
        // Both getters share the one cached computation.
        return computeSize().y;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public final int getIntrinsicWidth()
    {
        return computeSize().x;
    }
}
