/*
 * Draws a 180 by 40 gauge: a background color, a bitmap at the origin, and a thin vertical marker
 * whose x position follows progress. setProgress stores the value and invalidates the view, and
 * drawContent reads it on the next draw.
 */
package de.zentedor.tools.checklist.ui.elem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.article.ParserDebug;
import app.res.MenuIds;
import app.res.StringIds;

import de.zentedor.tools.ui.ScaledDrawView;
import de.zentedor.tools.ui.ViewUtils;

/**
 * CsClElemMalusView: view class for progress bar display
 */
public final class CsClElemMalusView extends ScaledDrawView {

    private static final String TAG4 = CsClElemMalusView.class.getSimpleName();

    private Bitmap bitmap = null;
    private float progress = 0.00f;

    public CsClElemMalusView(Context context) {
        super(context);
        init();
    }

    public CsClElemMalusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private final void init() {
        setRawBackgroundColor(ViewUtils.getColor(getContext(), StringIds.colorGaugeBackground));
        // The marker coordinates in drawContent assume this 180 by 40 size: x up to 180 and y from
        // 2 to 38.
        setRawSize(180, 40);
        bitmap = loadBitmap(MenuIds.menuEdit);
    }

    @Override
    protected void drawContent(Canvas c) {
        drawBitmapAt(c, bitmap, 0, 0);
        // Clamps progress to 0.05 through 0.95 so the marker never reaches the edges. Progress 0
        // draws at x 9 to 11, and 1.5 draws at x 171 to 173.
        float prog = Math.min(0.95f, Math.max(0.05f, progress));
        ParserDebug.logDebug(TAG4, "Draw MalusView: progress:" + progress);
        drawBorderedRect(c, prog * 180, 2, prog * 180 + 2, 38, -16777216, 1f, 1f, -16777216);
    }

    /**
     * Values outside 0 to 1 are accepted here; drawContent clamps them when drawing.
     */
    public final void setProgress(float prog) {
        this.progress = prog;
        ParserDebug.logDebug(TAG4, "Set MalusView progress:" + prog);
        invalidate();
    }
}
