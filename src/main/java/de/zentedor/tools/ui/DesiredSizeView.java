package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eine {@link View}, deren Größe aus {@link #getDesiredWidth()} und {@link #getDesiredHeight()} bestimmt wird.
 */
public abstract class DesiredSizeView extends View {

    /** überschreibbar, um je nach Bedarf die Padding-Abmessung einzubeziehen oder nicht.
     * wird verwendet in {@link #onMeasure(int, int)} */
    protected boolean includePadding() { return false; }

    /** wird verwendet in {@link #onMeasure(int, int)} */
    protected int getDesiredWidth() { return 100; }

    /** wird verwendet in {@link #onMeasure(int, int)} */
    protected int getDesiredHeight()   { return 100; }

    /** delegiert an {@link ViewUtils#obtainStyledAttributes(Context, AttributeSet, int[])} */
    public static final TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] attrIds) {
        return ViewUtils.obtainStyledAttributes(context, attrs, attrIds);
    }

    protected final void measureSize(int widthMeasureSpec, int w, int heightMeasureSpec, int h) {
        // Each dimension is resolved separately against its own spec, with the suggested minimum
        // passed along.
        setMeasuredDimension(BaseLayout.resolveMeasureSize(widthMeasureSpec, w, getSuggestedMinimumWidth()),
                BaseLayout.resolveMeasureSize(heightMeasureSpec, h, getSuggestedMinimumHeight()));
    }

    protected DesiredSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDesiredWidth();
        int h = getDesiredHeight();
        // Padding is added only on request. Example: 100 desired plus 8 on each side gives 116.
        if (includePadding()) {
            w = w + BaseLayout.getHorizontalPadding(this);
            h = h + BaseLayout.getVerticalPadding(this);
        }
        measureSize(widthMeasureSpec, w, heightMeasureSpec, h);
    }
}
