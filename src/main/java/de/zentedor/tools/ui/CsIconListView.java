/*
 * Arranges visible children in a grid of equal cells, each cell as large as the largest measured
 * child, with fixed gaps between columns and rows. Children are measured only while measureState
 * is in its init state, and onMeasureChild then tracks the cell size and the natural extent of the
 * rows. onFinishMeasure shrinks the cell width or, failing that, the cell height to fit the
 * offered space, re-measures the children, and leaves the state unfinished so isMeasureComplete
 * reports false. layoutChild places each child by its row and column index, shifting an incomplete
 * last row by gravity.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.res.misc.AttrIds;
import app.article.BitFlags;
import app.util.MathUtils;

public final class CsIconListView extends ArrangedLayout<CsIconListView.IconLayoutParams> {
    private static final int[] styleableAttrs = AttrIds.CsIconListView;

    /**
     * Configured column count: 0 until setCols runs from readAttributes, and setCols clamps any
     * value to at least 1.
     */
    private int cols = 0;
    /**
     * When false, onFinishMeasure only adopts a fitted cell height that is not smaller than the
     * measured one.
     */
    private boolean canMinimizeChildHeight = true;
    /**
     * When true, effectiveCols shrinks to the item count if there are fewer items than columns,
     * and layoutChild stops shifting the last row.
     */
    private boolean removeEmptyCols = false;
    private boolean centerLastLine = false;
    private int colGap = 0;
    private int lineGap = 0;
    /**
     * Caps how many rows count toward the measured height; Integer.MAX_VALUE means no cap.
     */
    private int maxMeasureRows = Integer.MAX_VALUE;
    private int effectiveCols = 0;
    private int rowCount = 0;
    private int itemCount = 0;
    private int pendingRowOffset = 0;
    private int gravity = Gravity.LEFT;

    private int rowHeight = 0;
    private int rowWidth = 0;
    /**
     * Sum of finished row heights and line gaps so far in the current measure pass.
     */
    private int completedHeight = 0;
    /**
     * Inset that would centre the grid in the layout bounds, set in onPreLayout; endOffset is the
     * matching far edge.
     */
    private int startOffset = 0;
    private int endOffset = 0;
    /**
     * Uniform cell size: the largest child width and height seen while measuring, which
     * onFinishMeasure may overwrite with fitted values.
     */
    private final Point cellSize = new Point();
    /**
     * Kept across measure passes so that a shrink step can leave the cycle open for a follow-up
     * pass.
     */
    private MeasureState measureState = MeasureState.mrMeasureInit;

    public CsIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final var a = ViewUtils.obtainStyledAttributes(getContext(), attrs, styleableAttrs);
        readAttributes(a);
    }

    private enum MeasureState {
        mrMeasureInit,
        mrMeasureRedrawWidth,
        mrMeasureRedrawHeight,
        mrMeasureFinished
    }

    /**
     * Gaps lie only between rows, so n rows add n - 1 gaps: 3 rows with lineGap 8 add 16, while 0
     * or 1 row add none.
     */
    private final int totalLineGap(int rowCount) {
        return ((rowCount > 1) ? ((rowCount - 1) * lineGap) : 0);
    }

    /**
     * The effectiveCols check avoids a modulo by zero before onBeginMeasure has set it.
     */
    private final boolean isRowStart(int childIndex) {
        return ((effectiveCols > 0) && (childIndex % effectiveCols) == 0);
    }

    /**
     * Height of the grid built from the uniform cell size, limited to maxMeasureRows rows.
     */
    private final int getCalculatedInternHeight() {
        final var rowCount = getCalculatedRows();

        return ((rowCount * cellSize.y) + totalLineGap(rowCount));
    }

    private final int getCalculatedInternWidth() {
        return ((effectiveCols * cellSize.x) + getCalculatedTotalColGap());
    }

    private final int getCalculatedRows() {
        return Math.min(rowCount, maxMeasureRows);
    }

    private final int getCalculatedTotalColGap() {
        return (effectiveCols > 1) ? ((effectiveCols - 1) * colGap) : 0;
    }

    @Override
    protected final boolean isValidLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return (layoutParams instanceof IconLayoutParams);
    }

    /**
     * The base measures children only in the init state; in the redraw states onFinishMeasure
     * measures them itself.
     */
    @Override
    protected final boolean shouldMeasureChild(View child, int index, int count) {
        return (measureState == MeasureState.mrMeasureInit);
    }

    @Override
    protected final boolean isMeasureComplete() {
        return (measureState == MeasureState.mrMeasureFinished);
    }

    /**
     * The position comes from the index alone, not from the child's own size: with 100-pixel
     * cells, colGap 10 and 3 columns, index 4 sits at row 1, column 1, so x = 110 and y =
     * cellSize.y + lineGap.
     */
    @Override
    protected final void layoutChild(boolean changed, Rect childBounds, View child, Point childSize, Point target, int index) {
        final var rowIndex = index / cols;
        final var colIndex = index % cols;
        // A row counts as last only when it is incomplete: with 7 children in 3 columns, index 6
        // qualifies (6/3 = 2 and 7/3 = 2), but with 6 children no row does, because the rows are 0
        // and 1 while 6/3 = 2.
        final var lastRow = rowIndex >= (getVisibleChildCount() / cols);

        var x = (colIndex * cellSize.x) + (colIndex * colGap);
        final var y = (rowIndex * cellSize.y) + (rowIndex * lineGap);

        // align an incomplete last row
        if (lastRow && !removeEmptyCols) {
            // Number of children in the short row: 7 children in 3 columns leave 1 child and 2
            // empty cells.
            final var reflect = (getVisibleChildCount() % cols);

            if (centerLastLine || (gravity == Gravity.CENTER_HORIZONTAL)) {
                // Half the width of the empty cells and their gaps is added, so 2 empty 100-pixel
                // cells with colGap 10 shift the row by 110. Only an exact CENTER_HORIZONTAL
                // gravity matches here, unless centerLastLine is set.
                x += ((((cols - reflect) * cellSize.x) + ((cols - reflect) * colGap)) / 2);
            } else if (BitFlags.allBitsSet(gravity, Gravity.RIGHT)) {
                // Right alignment shifts the row by the full empty width, 220 in the same example.
                x += ((cols - reflect) * cellSize.x) + ((cols - reflect) * colGap);
            }
        }

        target.set(childBounds.left + x, childBounds.top + y);
    }

    @Override
    protected final void onPreLayout(boolean changed, Rect bounds) {
        rowHeight = bounds.top;
        rowWidth = 0;
        completedHeight = 0;
        pendingRowOffset = 0;

        final var diff = bounds.width();
        // A 400-pixel-wide bounds and a 320-pixel-wide grid give startOffset 40 and endOffset 360;
        // a grid wider than the bounds gives 0.
        startOffset = Math.max(0, (diff - getCalculatedInternWidth()) / 2);
        endOffset = diff - startOffset;
    }

    @Override
    protected final void onPostLayout(boolean changed, Rect childBounds) {
    }

    @Override
    protected final void onBeginMeasure(Point target) {
        // Every pass accumulates from zero, the cell size included.
        rowHeight = 0;
        rowWidth = 0;
        completedHeight = 0;
        cellSize.set(0, 0);

        // A finished cycle restarts at init, so a new measure request re-measures all children; a
        // redraw state instead carries into the follow-up pass.
        if (measureState == MeasureState.mrMeasureFinished) {
            measureState = MeasureState.mrMeasureInit;
        }

        if (measureState == MeasureState.mrMeasureInit) {
            itemCount = getVisibleChildCount();

            // With removeEmptyCols, 2 items in 4 columns give 2 effective columns, and 0 items
            // still give 1.
            effectiveCols = (removeEmptyCols)
                    ? ((itemCount >= cols)
                       ? cols
                       : Math.max(itemCount, 1))
                    : cols;

            // Ceiling division: 7 items in 3 columns give 2 full rows plus 1 for the remainder, so
            // 3 rows.
            rowCount = ((MathUtils.safeModulo(itemCount, effectiveCols) > 0) ? 1 : 0) + MathUtils.safeDivideInt(itemCount, effectiveCols);
        }
    }

    @Override
    protected final void onMeasureChild(Point target, View child, Point childSize, int index) {
        // At each row start, the height of the row just finished is added only while the new row's
        // index is below maxMeasureRows.
        if (isRowStart(index)) {
            rowWidth = 0;

            if ((maxMeasureRows == Integer.MAX_VALUE) || ((index / effectiveCols) < maxMeasureRows)) {
                completedHeight += rowHeight;
            }

            rowHeight = 0;

            // new line start
            if ((index / cols) < (getVisibleChildCount() / cols)) {
                if ((index >= cols) && ((index / effectiveCols) < maxMeasureRows)) {
                    completedHeight += lineGap;
                }
            }
        }

        cellSize.set(Math.max(cellSize.x, childSize.x), Math.max(cellSize.y, childSize.y));

        rowWidth += childSize.x;
        rowHeight = Math.max(childSize.y, rowHeight);

        // target holds the widest row so far, gaps between children included, and the finished
        // height plus the current row's height.
        target.x = Math.max(target.x, rowWidth);
        target.y = Math.max(target.y, completedHeight + rowHeight);

        // The gap is added after target is updated, so a row's trailing gap never counts toward
        // its width.
        rowWidth += colGap;
    }

    @Override
    protected final void onEndMeasure(Point target) {
        // The result is at least the uniform grid size: 3 columns of 100 with colGap 10 give a
        // width of 320.
        target.set(Math.max(target.x, getCalculatedInternWidth()), Math.max(target.y, getCalculatedInternHeight()));
    }

    @Override
    protected final void onFinishMeasure(Point contentSize, int targetWidth, int targetHeight, int widthMeasureSpec, int heightMeasureSpec) {
        // Without columns, rows, offered space or a measured cell there is nothing to fit, so the
        // cycle ends here.
        if (!((effectiveCols > 0) && (rowCount > 0)
                && (targetWidth > 0) && (targetHeight > 0)
                && (contentSize.x > 0) && (contentSize.y > 0)
                && (cellSize.x > 0) && (cellSize.y > 0))) {
            measureState = MeasureState.mrMeasureFinished;

            return;
        }

        var haveWidth = false;

        // When the grid is too narrow, cells take an equal share of the width left after the gaps:
        // 300 pixels, 3 columns and colGap 10 give round(280 / 3) = 93. The ordinal check allows
        // this only once per cycle.
        if ((measureState.ordinal() < MeasureState.mrMeasureRedrawWidth.ordinal()) && (targetWidth < contentSize.x)) {
            cellSize.x = Math.round((targetWidth - getCalculatedTotalColGap()) / (1f * effectiveCols));
            measureState = MeasureState.mrMeasureRedrawWidth;
            haveWidth = true;
        }

        var haveHeight = false;

        // Height is fitted only when the width was not changed in this call, and only once per
        // cycle: 200 pixels for 3 rows with lineGap 10 give round(180 / 3) = 60.
        if (((measureState.ordinal() < MeasureState.mrMeasureRedrawHeight.ordinal()) && !haveWidth) && (targetHeight < contentSize.y)) {
            final var value = Math.round((targetHeight - totalLineGap(getCalculatedRows())) / (1f * getCalculatedRows()));

            // A smaller cell height is taken only if canMinimizeChildHeight allows shrinking.
            if (canMinimizeChildHeight || (value >= cellSize.y)) {
                cellSize.y = value;
                measureState = MeasureState.mrMeasureRedrawHeight;
                haveHeight = true;
            }
        }

        // When nothing was shrunk the cycle ends, and the loop below measures every child to the
        // exact cell.
        if (!haveWidth && !haveHeight) {
            measureState = MeasureState.mrMeasureFinished;
        }

        var reloadRequested = false;

        for (var i = 0; i < getChildCount(); i++) {
            final var view = getChildAt(i);

            if (!ViewUtils.isVisible(view)) {
                continue;
            }

            var measureOk = false;

            // After a width shrink each child gets the exact cell width through
            // measureChildHeight. After a height shrink, measureChildWidth gets the exact height,
            // and the result counts only if the child then fits the cell width.
            if (measureState != MeasureState.mrMeasureFinished) {
                if (haveWidth) {
                    measureChildHeight(view, View.MeasureSpec.makeMeasureSpec(cellSize.x, View.MeasureSpec.EXACTLY), heightMeasureSpec);
                    measureOk = true;
                } else if (haveHeight) {
                    measureChildWidth(view, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(cellSize.y, View.MeasureSpec.EXACTLY));
                    measureOk = (view.getMeasuredWidth() <= cellSize.x);
                }
            }

            // A child not settled by a shrink step is forced to the exact cell size.
            if (!measureOk) {
                view.measure(View.MeasureSpec.makeMeasureSpec(cellSize.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(cellSize.y, View.MeasureSpec.EXACTLY));
            } else {
                reloadRequested = true;
            }
        }

        // If any child was re-measured by a shrink step, the state stays in a redraw state, so
        // isMeasureComplete reports false.
        if (reloadRequested) {
            return;
        }

        measureState = MeasureState.mrMeasureFinished;
    }

    @Override
    protected IconLayoutParams newDefaultLayoutParams() {
        return new IconLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected IconLayoutParams newLayoutParams(AttributeSet attrs) {
        return new IconLayoutParams(attrs, getContext());
    }

    @Override
    protected IconLayoutParams copyLayoutParams(ViewGroup.LayoutParams source) {
        return new IconLayoutParams(source);
    }

    /**
     * Attributes that are not set keep the field defaults, and the array is recycled even if
     * reading throws.
     */
    private final void readAttributes(TypedArray a) {
        if (a != null) {
            try {
                setCols(a.getInt(AttrIds.CsIconListView_cols, cols));

                canMinimizeChildHeight = a.getBoolean(AttrIds.CsIconListView_minimizeChildHeight, canMinimizeChildHeight);
                removeEmptyCols = a.getBoolean(AttrIds.CsIconListView_removeEmptyCols, removeEmptyCols);
                centerLastLine = a.getBoolean(AttrIds.CsIconListView_centerLastLine, centerLastLine);
                maxMeasureRows = a.getInt(AttrIds.CsIconListView_maxMeasureRows, maxMeasureRows);
                colGap = a.getDimensionPixelSize(AttrIds.CsIconListView_colGap, colGap);
                lineGap = a.getDimensionPixelSize(AttrIds.CsIconListView_lineGap, lineGap);

                gravity = a.getInt(AttrIds.CsIconListView_iconGravity, gravity);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Reports at least 1 even while cols is still 0.
     */
    public final int getCols() {
        return Math.max(cols, 1);
    }

    public final void setCanMinimizeChildHeight(boolean value) {
        canMinimizeChildHeight = value;
    }

    public final void setCenterLastLine(boolean centerLastLine) {
        this.centerLastLine = centerLastLine;
    }

    public final void setColGap(float colGap) {
        setColGap(Math.round(colGap));
    }

    public final void setColGap(int colGap) {
        this.colGap = colGap;
    }

    public final void setCols(int cols) {
        this.cols = Math.max(cols, 1);
    }

    public final void setLineGap(float lineGap) {
        setLineGap(Math.round(lineGap));
    }

    public final void setLineGap(int lineGap) {
        this.lineGap = lineGap;
    }

    public final void setMaxMeasureRows(int maxMeasureRows) {
        this.maxMeasureRows = maxMeasureRows;
    }

    public final void setRemoveEmptyCols(boolean removeEmptyCols) {
        this.removeEmptyCols = removeEmptyCols;
    }

    public static final class IconLayoutParams extends ViewGroup.LayoutParams {
        public IconLayoutParams(int width, int height) {
            super(width, height);
        }

        public IconLayoutParams(AttributeSet attrs, Context c) {
            super(c, attrs);
        }

        public IconLayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }
}
