/*
 * Places each child at a point given as a percentage of the inner layout rectangle's width and
 * height, then shifts it by the child's gravity. The gravity decides whether that point becomes
 * the child's left, center or right edge and its top, center or bottom edge. ArrangedLayout drives
 * measuring and layout through the hook methods here. onMeasureChild grows a running maximum size,
 * and layoutChild asks the child's PercentLayoutParams to write its position into nextPoint. The
 * remaining hooks do nothing.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import app.res.misc.AttrIds;
import de.zentedor.tools.ui.fragment.GravityUtils;

public final class CsDynamicDisplayLayout
    extends ArrangedLayout<CsDynamicDisplayLayout.PercentLayoutParams>
{
    /**
     * Konstruktor.
     *
     * @param context Context.
     * @param attrs AttributeSet.
     */
    public CsDynamicDisplayLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#isValidLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected boolean isValidLayoutParams(LayoutParams params)
    {
        // Only PercentLayoutParams are accepted, which the cast in layoutChild depends on.
        return params instanceof PercentLayoutParams;
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#layoutChild(boolean, android.graphics.Rect, android.view.View, android.graphics.Point, android.graphics.Point, int)
     */
    @Override
    protected void layoutChild(boolean forcing, Rect innerLayoutRect, View view, Point childMeasuredSize, Point nextPoint, int index)
    {
        ((PercentLayoutParams)view.getLayoutParams()).computePosition(innerLayoutRect, childMeasuredSize, nextPoint);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onPreLayout(boolean, android.graphics.Rect)
     */
    @Override
    protected void onPreLayout(boolean forcing, Rect innerLayoutRect)
    {
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onPostLayout(boolean, android.graphics.Rect)
     */
    @Override
    protected void onPostLayout(boolean forcing, Rect innerLayoutRect)
    {
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onBeginMeasure(android.graphics.Point)
     */
    @Override
    protected void onBeginMeasure(Point maxSize)
    {
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onMeasureChild(android.graphics.Point, android.view.View, android.graphics.Point, int)
     */
    @Override
    protected void onMeasureChild(Point maxSize, View view, Point childMeasureSize, int index)
    {
        // Die Größe wird jeweils auf den maximalen Wert angepasst.
        maxSize.x = Math.max(maxSize.x, childMeasureSize.x);
        // Width and height are maximized each on their own: children of 50x80 and 120x30 give
        // 120x80, even though no single child has that size.
        maxSize.y = Math.max(maxSize.y, childMeasureSize.y);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onEndMeasure(android.graphics.Point)
     */
    @Override
    protected void onEndMeasure(Point maxSize)
    {
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.ArrangedLayout#onFinishMeasure(android.graphics.Point, int, int, int, int)
     */
    @Override
    protected void onFinishMeasure(Point maxSize, int borderWidth, int borderHeight, int actualWidth, int actualHeight)
    {
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#newDefaultLayoutParams()
     */
    @Override
    protected PercentLayoutParams newDefaultLayoutParams()
    {
        // Without params a child has both percentages at 0, so its point is 0,0 before any gravity
        // correction.
        return new PercentLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#newLayoutParams(android.util.AttributeSet)
     */
    @Override
    protected PercentLayoutParams newLayoutParams(AttributeSet attrs)
    {
        return new PercentLayoutParams(attrs, getContext());
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#copyLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected PercentLayoutParams copyLayoutParams(LayoutParams params)
    {
        return new PercentLayoutParams(params);
    }

    /**
     * Prozentuale Layout-Parameter.
     */
    public final static class PercentLayoutParams
        extends ViewGroup.LayoutParams
    {
        /** Gravity */
        private int gravity;
        /** Breite Prozent */
        private float widthPercent;
        /** Höhe Prozent */
        private float heightPercent;

        /* (non-Javadoc)
         * @see android.view.ViewGroup.LayoutParams#LayoutParams(int, int)
         */
        public PercentLayoutParams(int width, int height)
        {
            super(width, height);
            gravity = 0;
            widthPercent = 0;
            heightPercent = 0;
        }

        /**
         * Konstruktor.
         *
         * @param attrs ATtribute.
         * @param context Context.
         */
        public PercentLayoutParams(AttributeSet attrs, Context context)
        {
            super(context, attrs);
            gravity = 0;
            widthPercent = 0;
            heightPercent = 0;

            final TypedArray typedArray = ViewUtils.obtainStyledAttributes(context, attrs, AttrIds.PERCENT_STYLEABLE);
            if (typedArray != null)
            {
                try
                {
                    // An absent gravity attribute gives 17 as the default, while both percentages
                    // default to 0.
                    gravity = GravityUtils.readGravity(typedArray, AttrIds.gravityAttr2, 17);
                    // Percentages are plain floats with no clamping, so values below 0 or above
                    // 100 put the point outside the rectangle.
                    widthPercent = typedArray.getFloat(AttrIds.widthPercentAttr, widthPercent);
                    heightPercent = typedArray.getFloat(AttrIds.heightPercentAttr, heightPercent);
                }
                finally
                {
                    typedArray.recycle();
                }
            }
        }

        /**
         * Konstruktor.
         *
         * @param source LayoutParams.
         */
        public PercentLayoutParams(LayoutParams source)
        {
            super(source);
            // Only a PercentLayoutParams source passes on gravity and percentages; any other
            // source leaves all three at Java's zero defaults.
            if ((source != this) && (source instanceof PercentLayoutParams))
            {
                final PercentLayoutParams that = (PercentLayoutParams)source;
                gravity = that.gravity;
                widthPercent = that.widthPercent;
                heightPercent = that.heightPercent;
            }
        }

        /**
         * Berechnet die Position des View.
         *
         * @param rect Basisrechteck.
         * @param childMeasuredSize Gemessene Größe.
         * @param nextPoint Ausgabeposition.
         */
        private void computePosition(Rect rect, Point childMeasuredSize, Point nextPoint)
        {
            // The position is computed from the rectangle's width and height only; rect.left and
            // rect.top are not added here.
            final float fullWidth = rect.width();
            final float fullHeight = rect.height();

            // Example: a 400 wide rectangle with widthPercent 25 gives x 100.
            float nextX  = (widthPercent / 100.0F) * fullWidth;
            float nextY  = (heightPercent / 100.0F) * fullHeight;

            // Korrektur der Position je nach Ausrichtung des View.
            float correctionX = 0;
            float correctionY = 0;
            // The left flag wins: when it is set, no horizontal correction applies even if the
            // center or right flag is also set. Continuing the example, a centered child 60 wide
            // gets correctionX 30, so x becomes 70; a right-aligned one gets 60, so x becomes 40.
            if (!hasFlag(1)) // nicht links
            {
                if (hasFlag(4)) // horizontal zentriert
                {
                    correctionX = childMeasuredSize.x / 2.0f;
                } else if (hasFlag(16)) // rechts
                {
                    correctionX = childMeasuredSize.x;
                }
            }
            // Same order vertically: the top flag blocks any center or bottom correction.
            if (!hasFlag(2)) // nicht oben
            {
                if (hasFlag(8)) // vertikal zentriert
                {
                    correctionY = childMeasuredSize.y / 2.0f;
                } else if (hasFlag(32)) // unten
                {
                    correctionY = childMeasuredSize.y;
                }
            }
            nextX -= correctionX;
            nextY -= correctionY;
            // Math.round rounds halves up, so 70.5 becomes 71 and -0.5 becomes 0.
            nextPoint.x = Math.round(nextX);
            nextPoint.y = Math.round(nextY);
        }

        /**
         * Hat die Gravity das Flag?
         * @param flag Flag.
         * @return true/false.
         */
        private boolean hasFlag(int flag)
        {
            return GravityUtils.hasFlag(gravity, flag);
        }
    }
}
