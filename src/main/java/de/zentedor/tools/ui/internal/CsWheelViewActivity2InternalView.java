/*
 * Stacks each child along one axis: a child whose width is WRAP_CONTENT goes horizontally, any
 * other child vertically. Measurement runs onBeginMeasure, then onMeasureChild for each child,
 * then onEndMeasure, and these three share maxChildSize, childMargins and extraSize. onPreLayout
 * copies the content rect and centres offsetCursor using extraSize from measurement, so layout
 * must follow a measure pass. layoutChild then takes space from the rect edges or advances the
 * cursor. WheelLayoutParams holds the gravity mask, weight, minimum size and anchor, and performs
 * each child's limited measurement.
 */
package de.zentedor.tools.ui.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.misc.AttrIds;
import de.zentedor.tools.ui.ArrangedLayout;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.GravityUtils;

public final class CsWheelViewActivity2InternalView extends ArrangedLayout<CsWheelViewActivity2InternalView.WheelLayoutParams> {

    /**
     * Largest cross-axis size seen: the height of horizontal children and the width of vertical
     * ones.
     */
    private final Point maxChildSize = new Point();
    /**
     * Sums of the sizes of children packed against each edge, filled by onMeasureChild.
     */
    private final Rect childMargins = new Rect();
    /**
     * Total size of the children grouped around the centre cursor (mask 4 horizontally, mask 8
     * vertically).
     */
    private final Point extraSize = new Point();

    /**
     * Free area remaining during layout; edge-packed children shrink it from the side they take.
     */
    private final Rect contentRect = new Rect();
    /**
     * Running position for centre-grouped children, starting where the whole group of size
     * extraSize is centred.
     */
    private final Point offsetCursor = new Point();

    public CsWheelViewActivity2InternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean shouldDispatchToChildren() {
        return false;
    }

    @Override
    protected boolean isValidLayoutParams(ViewGroup.LayoutParams params) {
        return (params instanceof WheelLayoutParams);
    }

    @Override
    protected final void layoutChild(boolean changed, Rect contentRect, View child, Point childSize, Point outPos, int childIndex) {
        WheelLayoutParams params = (WheelLayoutParams)child.getLayoutParams();
        // The cross axis uses the unchanged parameter rect, while the main axis uses the field
        // copy that earlier children have already narrowed. Example: with content left 0, two
        // default horizontal children of width 40 and 60 land at x 0 and x 40, leaving
        // this.contentRect.left at 100.
        if (params.isWrapWidth()) {
            // Horizontal
            if (params.hasGravity(32))
                outPos.y = contentRect.bottom - childSize.y;
            else if (params.hasGravity(8))
                outPos.y = contentRect.centerY() - childSize.y / 2;
            else
                outPos.y = contentRect.top;

            // Mask 16 packs from the right: the right edge moves left by the child width, and that
            // new edge becomes the child's x.
            if (params.hasGravity(16))
                outPos.x = this.contentRect.right = this.contentRect.right - childSize.x;
            else if (params.hasGravity(4)) {
                // Re-Use Cursor
                outPos.x = this.offsetCursor.x;
                this.offsetCursor.x += childSize.x;
            } else {
                outPos.x = this.contentRect.left;
                this.contentRect.left += childSize.x;
            }
        } else {
            // Vertikal
            if (params.hasGravity(16))
                outPos.x = contentRect.right - childSize.x;
            else if (params.hasGravity(4))
                outPos.x = contentRect.centerX() - childSize.x / 2;
            else
                outPos.x = contentRect.left;

            // Mask 32 packs from the bottom in the same way, moving the bottom edge up by the
            // child height.
            if (params.hasGravity(32))
                outPos.y = this.contentRect.bottom = this.contentRect.bottom - childSize.y;
            else if (params.hasGravity(8)) {
                // Re-Use Cursor
                outPos.y = this.offsetCursor.y;
                this.offsetCursor.y += childSize.y;
            } else {
                outPos.y = this.contentRect.top;
                this.contentRect.top += childSize.y;
            }
        }
    }

    @Override
    protected final void onPreLayout(boolean changed, Rect contentRect) {
        // Resetting on each layout pass discards the edges used up by the previous pass.
        this.contentRect.set(contentRect);
        // Example: a content centre x of 200 and an extraSize.x of 100 put the cursor at x 150, so
        // centre-grouped children fill 150 to 250.
        this.offsetCursor.set(contentRect.centerX() - this.extraSize.x / 2, contentRect.centerY() - this.extraSize.y / 2);
    }

    @Override
    protected final void onPostLayout(boolean changed, Rect contentRect) {
    }

    @Override
    protected final void onBeginMeasure(Point measureSize) {
        // Clearing all accumulators first stops sums from an earlier measure pass from adding up.
        this.childMargins.set(0, 0, 0, 0);
        this.extraSize.set(0, 0);
        this.maxChildSize.set(0, 0);
    }

    @Override
    protected final void onMeasureChild(Point measureSize, View child, Point childSize, int childIndex) {
        WheelLayoutParams params = (WheelLayoutParams)child.getLayoutParams();
        // A horizontal child adds its width to one of three horizontal sums chosen by mask; its
        // height only raises the cross-axis maximum.
        if (params.isWrapWidth()) {
            if (this.maxChildSize.y < childSize.y)
                this.maxChildSize.y = childSize.y;

            if (params.hasGravity(16))
                this.childMargins.right += childSize.x;
            else if (params.hasGravity(4))
                this.extraSize.x += childSize.x;
            else
                this.childMargins.left += childSize.x;
        } else {
            if (this.maxChildSize.x < childSize.x)
                this.maxChildSize.x = childSize.x;

            if (params.hasGravity(32))
                this.childMargins.bottom += childSize.y;
            else if (params.hasGravity(8))
                this.extraSize.y += childSize.y;
            else
                this.childMargins.top += childSize.y;
        }
    }

    @Override
    protected final boolean shouldSkipPadding() {
        return true;
    }

    @Override
    protected final void onEndMeasure(Point measureSize) {
        // Adds the edge and centre groups to the base size, then raises each dimension to at least
        // padding plus the largest cross-axis child. Example: left 30, right 20 and centre 50 add
        // 100 to the width; with padding 8 + 8 and a tallest horizontal child of 40, the height is
        // at least 56.
        int extraW = this.childMargins.left + this.childMargins.right + this.extraSize.x;
        int extraH = this.childMargins.top + this.childMargins.bottom + this.extraSize.y;
        measureSize.x += extraW;
        measureSize.y += extraH;

        int minW = getPaddingLeft() + getPaddingRight() + this.maxChildSize.x;
        int minH = getPaddingTop() + getPaddingBottom() + this.maxChildSize.y;

        if (measureSize.x < minW)
            measureSize.x = minW;

        if (measureSize.y < minH)
            measureSize.y = minH;
    }

    @Override
    protected final void onFinishMeasure(Point measureSize, int extraLeft, int extraTop, int extraRight, int extraBottom) {
    }

    @Override
    protected WheelLayoutParams newDefaultLayoutParams() {
        return new WheelLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected WheelLayoutParams newLayoutParams(AttributeSet attrs) {
        return new WheelLayoutParams(attrs, getContext());
    }

    @Override
    protected WheelLayoutParams copyLayoutParams(ViewGroup.LayoutParams params) {
        return new WheelLayoutParams(params);
    }

    @Override
    protected final void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        WheelLayoutParams params = (WheelLayoutParams)child.getLayoutParams();

        // Padding is taken off via getChildMeasureSpec, matching the padding added back in the
        // minimums of onEndMeasure.
        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width);
        final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);

        // Mit Minimum-Spec messen!
        params.measureWithMin(child, childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public static final class WheelLayoutParams extends ViewGroup.LayoutParams {

        private static final int[] ATTRS = AttrIds.WheelLayout;

        /**
         * Default mask, kept when no attribute or copy source supplies one.
         */
        private int gravity = 3;
        /**
         * Factor applied to an AT_MOST limit in scaledSize; 1 leaves the limit unchanged.
         */
        private float weight = 1F;
        /**
         * Lower bound in pixels for the main-axis size.
         */
        private int minSize = 0;

        /**
         * Resource id of an anchor view looked up inside the measured child; 0 means none.
         */
        private int anchorId = 0;

        public WheelLayoutParams(int w, int h) {
            super(w, h);
        }

        public WheelLayoutParams(AttributeSet attrs, Context context) {
            super(context, attrs);

            // If no TypedArray is returned, the field defaults stay. recycle runs in finally even
            // if a read throws.
            final TypedArray a = ViewUtils.obtainStyledAttributes(context, attrs, ATTRS);
            if (a != null) try {
                gravity = GravityUtils.readGravity(a, AttrIds.WheelLayout_gravity, gravity);
                weight = a.getFloat(AttrIds.WheelLayout_weight, weight);
                minSize = a.getDimensionPixelSize(AttrIds.WheelLayout_minSize, minSize);

                anchorId = a.getResourceId(AttrIds.WheelLayout_anchor, anchorId);
            } finally {
                a.recycle();
            }
        }

        public WheelLayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            // Wheel fields are copied only from another WheelLayoutParams; other sources keep the
            // defaults next to their copied width and height.
            if (source != null && source != this) {
                if (source instanceof WheelLayoutParams) {
                    WheelLayoutParams rhs = (WheelLayoutParams)source;

                    gravity = rhs.gravity;
                    weight = rhs.weight;
                    minSize = rhs.minSize;

                    anchorId = rhs.anchorId;
                }
            }
        }

        /**
         * Returns 0 without measuring when there is no anchor or the anchor is GONE. Otherwise it
         * measures the child with its main-axis spec replaced by makeMeasureSpec(0, 0), which is
         * UNSPECIFIED mode, and returns the anchor's measured height.
         */
        private final int measureAnchor(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec, boolean wrapWidth) {
            View v = this.findAnchor(view);
            if (v == null || v.getVisibility() == View.GONE)
                return 0;

            if (wrapWidth)
                parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            else
                parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);

            view.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            return v.getMeasuredHeight();
        }

        private final View findAnchor(View view) {
            // findViewById searches the view itself and its descendants.
            return (this.anchorId == 0) ? null : view.findViewById(this.anchorId);
        }

        /**
         * Example: an actual size of 300 with weight 0.5 gives 150; with minSize 200 the result is
         * 200.
         */
        private final int scaledSize(int actualSize) {
            int result = Math.round((float)actualSize * this.weight);
            return (result < this.minSize) ? this.minSize : result;
        }

        final boolean hasGravity(int mask) {
            return GravityUtils.hasGravity(this.gravity, mask);
        }

        /**
         * With the framework constants this holds only for WRAP_CONTENT, so exact pixel widths and
         * MATCH_PARENT count as vertical.
         */
        final boolean isWrapWidth() {
            return (this.width != MATCH_PARENT) && (this.width < 0);
        }

        final void measureWithMin(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
            // Only the main-axis spec is adjusted and the other spec passes through; EXACTLY specs
            // fall through to a single plain measure.
            boolean wrapWidth = isWrapWidth();
            int mode = MeasureSpec.getMode(wrapWidth
                    ? parentWidthMeasureSpec
                    : parentHeightMeasureSpec);

            if (mode == MeasureSpec.AT_MOST) {
                // Remeasure!
                int size = MeasureSpec.getSize(wrapWidth
                        ? parentWidthMeasureSpec
                        : parentHeightMeasureSpec);

                // The scaled size plus the anchor height is used only if it does not exceed the
                // limit. Example: AT_MOST 400 with weight 0.5 and no anchor gives 200, so the
                // child is limited to 200; with weight 1 the sum stays 400.
                int scaled = scaledSize(size)
                        + measureAnchor(view, parentWidthMeasureSpec, parentHeightMeasureSpec, wrapWidth);
                if (scaled <= size)
                    size = scaled;

                if (wrapWidth)
                    parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
                else
                    parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
            } else if (mode == MeasureSpec.UNSPECIFIED) {
                // Standard zuerst...
                view.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
                if (wrapWidth) {
                    if (view.getMeasuredWidth() >= this.minSize)
                        return;
                    parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.minSize, MeasureSpec.EXACTLY);
                } else {
                    if (view.getMeasuredHeight() >= this.minSize)
                        return;
                    parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(this.minSize, MeasureSpec.EXACTLY);
                }
            }

            view.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        }

    }

}
