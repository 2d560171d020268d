package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.res.misc.AttrIds;
import app.article.BitmapUtils;
import app.article.ParserDebug;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.ValueCallback;
import de.zentedor.tools.ui.fragment.TextHorizontalAlign;
import de.zentedor.tools.ui.fragment.TextVerticalAlign;
import de.zentedor.tools.ui.touch.TouchImageView;

/**
 * Eine {@link View}, die ihre Grafik über {@link Canvas}-Aufrufe in einer Rohgröße zeichnet,
 * die auf die verfügbare Fläche skaliert wird.
 */
public abstract class ScaledDrawView extends View {
    private final static String TAG = ScaledDrawView.class.getSimpleName();

    /** definiert die horizontale Ausrichtung der Bitmap */
    private TextHorizontalAlign drawTypeHorizontal = TextHorizontalAlign.tthCenter;
    /** definiert die vertikale Ausrichtung der Bitmap */
    private TextVerticalAlign drawTypeVertical = TextVerticalAlign.ttvCenter;

    /** die Breite, mit der die Grafik gezeichnet wird. */
    private float rawWidth = 100;
    /** die Höhe, mit der die Grafik gezeichnet wird */
    private float rawHeight = 100;

    /** Farbe, mit der der Hintergrund gefüllt wird */
    private int backgroundColor = Color.WHITE;

    /** die aktuelle Skalierung der Grafikausgabe */
    private float scale = 0;

    protected final Rect bitmapBounds = new Rect(0, 0, 0, 0);

    /** Instanz, mit der alle Zeichnungen in den {@link #draw(android.graphics.Canvas)} Methoden
     ausgeführt werden. */
    private final Paint paint = new Paint();

    private final Path path = new Path();

    private final PointF tempPoint = new PointF();

    private final StringBuilder builder = new StringBuilder();

    private float density = 0;

    /** das Ziel-Rect beim Zeichnen von Bitmaps */
    private final PlacementRect bitmapRect = new PlacementRect();

    /** erhält in {@link #onDraw(Canvas)} dieselben Grenzen und Verschiebung wie {@link #roundRect} */
    private final PlacementRect outerRect = new PlacementRect();

    /** hält die Grenzen und die Verschiebung der Grafik und wird zum Zeichnen von Rechtecken verwendet */
    private final PlacementRect roundRect = new PlacementRect();

    protected ScaledDrawView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    protected ScaledDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /** Berechnet den passenden Skalier-Faktor
     * @param width die verfügbare Breite.
     * @param height die verfügbare Höhe.
     * @return Skalier-Faktor  */
    private final float computeScale(float width, float height) {
        // Fits the raw size into the available area while keeping its aspect ratio. A zero
        // dimension counts as unconstrained, so only the other one decides, and with both zero the
        // raw size is used as is.
        if (height == 0 && width == 0)
            return 1;
        else if (height == 0)
            return MathUtils.safeDivideFloat(width, rawWidth);
        else if (width == 0)
            return MathUtils.safeDivideFloat(height, rawHeight);
        else {
            // Takes the width-based factor unless it makes the height overflow. Example: raw
            // 100x100 in 300x200 gives w = 3, 300 > 200, so the result is 2.
            float w = MathUtils.safeDivideFloat(width, rawWidth);
            return w * rawHeight > height ? MathUtils.safeDivideFloat(height, rawHeight) : w;
        }
    }

    /** Parst die in {@link AttrIds#ScaledDrawView} definierten Attribute */
    private final void readAttributes(Context context, AttributeSet attrs) {
        // Read before any bitmap is placed, because placeBitmap divides bitmap pixel sizes by it.
        density = ViewUtils.getDensity(getContext());
        paint.setAntiAlias(true);
        TypedArray a = ViewUtils.obtainStyledAttributesWithDefaults(context, attrs, AttrIds.ScaledDrawView, 0, 0);
        if (a != null) {
            try {
                // The attribute may come as an integer enum value or as a name. -1 marks "not an
                // integer", and only then are the names matched, ignoring case. Unknown values
                // leave the default centre alignment.
                int index = a.getInt(AttrIds.ScaledDrawView_drawTypeHorizontal, -1);
                if (index < 0) {
                    String s = a.getString(AttrIds.ScaledDrawView_drawTypeHorizontal);
                    if (StringUtils.equalsIgnoreCase(s, "center"))
                        index = 0;
                    else if (StringUtils.equalsIgnoreCase(s, "left"))
                        index = 1;
                    else if (StringUtils.equalsIgnoreCase(s, "right"))
                        index = 2;
                }
                switch (index) {
                    case 0:
                        setDrawTypeHorizontal(TextHorizontalAlign.tthCenter);
                        break;
                    case 1:
                        setDrawTypeHorizontal(TextHorizontalAlign.tthLeft);
                        break;
                    case 2:
                        setDrawTypeHorizontal(TextHorizontalAlign.tthRight);
                        break;
                }
                index = a.getInt(AttrIds.ScaledDrawView_drawTypeVertical, -1);
                if (index < 0) {
                    String s = a.getString(AttrIds.ScaledDrawView_drawTypeVertical);
                    if (StringUtils.equalsIgnoreCase(s, "center"))
                        index = 0;
                    else if (StringUtils.equalsIgnoreCase(s, "top"))
                        index = 1;
                    else if (StringUtils.equalsIgnoreCase(s, "bottom"))
                        index = 2;
                }
                switch (index) {
                    case 0:
                        setDrawTypeVertical(TextVerticalAlign.ttvCenter);
                        break;
                    case 1:
                        setDrawTypeVertical(TextVerticalAlign.ttvTop);
                        break;
                    case 2:
                        setDrawTypeVertical(TextVerticalAlign.ttvBottom);
                        break;
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if a setter throws.
                a.recycle();
            }
        }
    }

    /**
     * A target rect in view pixels. Raw coordinates are multiplied by the current scale and then
     * moved by the native bounds plus the alignment offset.
     */
    private static final class PlacementRect extends RectF {
        private final static String TAG = PlacementRect.class.getSimpleName();

        /**
         * Converts a bitmap's pixel size into raw units. Example: 300 px at density 3 gives 100
         * raw units, which at scale 2 become 200 view pixels.
         */
        private static final float scaleValue(float f, float density) {
            return MathUtils.safeDivideFloat(f, density);
        }

        /** wird gefüllt in {@link #setBoundsAndMeasure(int, int, int, int, boolean)} */
        private final Rect bounds = new Rect(0, 0, 0, 0);

        /** wird gefüllt in {@link #onDraw(Canvas)} */
        private final Point offset = new Point();

        /**
         * The last two arguments are the right and bottom coordinates in raw units, not sizes, so
         * they are scaled from the same origin as x and y.
         */
        private final void setPlacement(float scale, float x, float y, float width, float height) {
            left = bounds.left + offset.x + scale * x;
            top = bounds.top + offset.y + scale * y;
            right = bounds.left + offset.x + scale * width;
            bottom = bounds.top + offset.y + scale * height;
        }

        /**
         * The bitmap's right and bottom edge are x and y plus its raw size times bitmapScale. A
         * null bitmap yields an empty rect at (x, y).
         */
        private final void placeBitmap(float scale, float x, float y, Bitmap b, float density, float bitmapScale) {
            setPlacement(scale, x, y, x
                    + bitmapScale * scaleValue((b != null ? b.getWidth() : 0), density),
                    y + bitmapScale * scaleValue((b != null ? b.getHeight() : 0), density));
        }
    }

    /**
     * Returns false only when canvas or rect is null. Nothing is checked against the visible area.
     */
    private final static boolean canDraw(Canvas canvas, RectF r) {
        if (canvas == null || r == null) {
            // nichts zeichnen
            ParserDebug.logDebug(TAG, "r is not in visible rect");
            return false;
        }
        return true;
    }

    /**
     * rendert den Inhalt einer {@link ScaledDrawView} in ein {@link Bitmap} vorgegebener Größe
     * @param view die zu zeichnende View,
     * @param pixelWidth die nativen Breite des Bitmaps,
     * @param pixelHeight die nativen Höhe des Bitmaps,
     * @param preloader kann mittels des callback Maßnahmen vor dem Zeichnen vornehmen (z.B. um mittels {@link #loadBitmap(int)} die {@link Bitmap}s rechtzeitig zu laden)  */
    public static final <E extends ScaledDrawView> Bitmap renderToBitmap(E view, int pixelWidth, int pixelHeight, ValueCallback<E> preloader) {
        // The bitmap always has the requested pixel size. drawTo measures the view to exactly
        // these bounds before drawing.
        Bitmap b = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Rect bounds = new Rect(0, 0, pixelWidth, pixelHeight);
        ScaledDrawView.drawTo(canvas, view, bounds, preloader);
        return b;
    }

    /**
     * zeichnet den Inhalt einer {@link ScaledDrawView} in ein {@link Canvas}
     * @param canvas das Ziel-{@link Canvas},
     * @param view die zu zeichnende View,
     * @param pixelBounds die nativen Grenzen, in die gezeichnet wird,
     * @param preloader kann mittels des callback Maßnahmen vor dem zeichnen vornehmen (z.B. um mittels {@link #loadBitmap(int)} die {@link Bitmap}s rechtzeitig zu laden)
     * @return {@literal false}, falls canvas, view oder pixelBounds fehlen
     */
    public static final <E extends ScaledDrawView> boolean drawTo(Canvas canvas, E view, Rect pixelBounds, ValueCallback<E> preloader) {
        if (canvas != null && pixelBounds != null && view != null) {
            // Runs before measuring and drawing, so resources it loads are ready for drawContent.
            if (preloader != null)
                preloader.accept(view);
            // With measure set, the measured size equals the size of pixelBounds, because padding
            // is removed from the bounds and added back. onDraw then takes its width and height
            // from this.
            view.setBoundsAndMeasure(pixelBounds.left, pixelBounds.top, pixelBounds.right, pixelBounds.bottom, true);
            view.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * Zeichnet ein {@link Bitmap} an den Punkt bzgl. der Grafik-Verschiebung
     * @param canvas
     * @param bitmap
     * @param x x-Position relativ gesehen zur Verschiebung der Grafik in {@link #onDraw(android.graphics.Canvas)}
     * @param y y-Position relativ gesehen zur Verschiebung der Grafik in {@link #onDraw(android.graphics.Canvas)} */
    protected final void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
        drawBitmapScaled(canvas, bitmap, x, y, 1);
    }

    protected final void drawBitmapScaled(Canvas canvas, Bitmap bitmap, float x, float y, float scale) {
        if (bitmap != null && canvas != null) {
            // The whole bitmap is the source. Only the target rect is scaled.
            bitmapBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmapRect.placeBitmap(this.scale, x, y, bitmap, density, scale);
            // The paint's alpha also applies to the drawn bitmap, so a translucent background
            // colour makes the bitmap translucent too.
            paint.setColor(backgroundColor);
            if (canDraw(canvas, bitmapRect))
                canvas.drawBitmap(bitmap, bitmapBounds, bitmapRect, paint);
        }
    }

    /** malt zwei Rechtecke mittels {@link Canvas#drawRect(RectF, android.graphics.Paint)}. Es verwendet dabei
     * die eigene Skalierung
     * @param canvas das Canvas,
     * @param x die linke Position des Rechtecks,
     * @param y die obere Position des Rechtecks
     * @param width die rechte Position des Rechtecks
     * @param height die untere Position des Rechtecks
     * @param backColor der Farbwert des äußeren Rechtecks,
     * @param borderWidth die Randbreite, um die das innere Rechteck eingerückt wird,
     * @param rx der Radius; ist dieser skaliert > 0, wird ein runder Rand gemalt, ansonsten ein normales Rechteck,
     * @param borderColor der Farbwert des inneren Rechtecks */
    protected final void drawBorderedRect(Canvas canvas, float x, float y, float width, float height, int backColor, float borderWidth, float rx, int borderColor) {
        if (canvas != null) {
            // The radius is given in raw units like the coordinates, so it has to be scaled to
            // view pixels as well.
            rx *= scale; // über die Skalierung brauchen wir einen anderen Radius
            // -- äußeres Rechteck --
            roundRect.setPlacement(scale, x, y, width, height);
            // The outer rect covers x..width and y..height and is filled with backColor.
            paint.setColor(backColor);
            if (canDraw(canvas, roundRect)) {
                if (rx > 0)
                    canvas.drawRoundRect(roundRect, rx, rx, paint);
                else
                    canvas.drawRect(roundRect, paint);
            }
            // -- inneres Rechteck --
            roundRect.setPlacement(scale, x + borderWidth, y + borderWidth, width - borderWidth, height - borderWidth);
            // The inner rect is inset by borderWidth on every side, because width and height are
            // edge coordinates. Example: x = 0, width = 50, borderWidth = 2 gives 2..48. It is
            // painted over the outer rect with borderColor.
            paint.setColor(borderColor);
            if (canDraw(canvas, roundRect)) {
                if (rx > 0)
                    canvas.drawRoundRect(roundRect, rx, rx, paint);
                else
                    canvas.drawRect(roundRect, paint);
            }
        }
    }

    protected final Bitmap loadBitmap(int resId) {
        return BitmapUtils.decodeResourceFromContext(getContext(), resId);
    }

    public final TextHorizontalAlign getDrawTypeHorizontal() {
        return drawTypeHorizontal;
    }

    public final TextVerticalAlign getDrawTypeVertical() {
        return drawTypeVertical;
    }

    protected final int getRawBackgroundColor() {
        return backgroundColor;
    }

    protected final float getRawHeight() {
        return rawHeight;
    }

    protected final float getRawWidth() {
        return rawWidth;
    }

    /** wird in {@link #onMeasure(int, int)} und {@link #drawTo(Canvas, ScaledDrawView, Rect, ValueCallback)} verwendet */
    protected final void setBoundsAndMeasure(int left, int top, int right, int bottom, boolean measure) {
        // -- bounds held die nativen Grenzen --
        prepareLayout();
        roundRect.bounds.set(left + getPaddingLeft(), top + getPaddingTop(),
                right - getPaddingRight(), bottom - getPaddingBottom());
        if (measure)
            setMeasuredDimension(roundRect.bounds.width() + getPaddingLeft() + getPaddingRight(),
                    roundRect.bounds.height() + getPaddingTop() + getPaddingBottom());
    }

    /** wird in {@link #setBoundsAndMeasure(int, int, int, int, boolean)} vor dem Setzen der Grenzen aufgerufen */
    protected void prepareLayout() {}

    protected final void setRawSize(float width, float height) {
        rawWidth = width;
        rawHeight = height;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // The content area inside the padding. The scale and the alignment are computed from
            // it.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // Left and top alignment keep a zero offset, because the bounds already lie inside the
            // padding. The switches below only add to it.
            roundRect.offset.set(0, 0);
            // -- Skalierung --
            scale = computeScale(width, height);
            // The leftover space goes to the left for right alignment and is split for centring.
            // Example: width 300, raw 100, scale 2 gives an offset of (300 - 200) / 2 = 50.
            switch (drawTypeHorizontal) {
                case tthRight:
                    roundRect.offset.x += Math.round(width - scale * rawWidth);
                    break;
                case tthCenter:
                    roundRect.offset.x += Math.round((width - scale * rawWidth) / 2);
                    break;
            }
            switch (drawTypeVertical) {
                case ttvBottom:
                    roundRect.offset.y += Math.round(height - scale * rawHeight);
                    break;
                case ttvCenter:
                    roundRect.offset.y += Math.round((height - scale * rawHeight) / 2);
                    break;
            }
            // Copied before drawContent, because the bitmap and outer rects are placed relative to
            // the same bounds and offset.
            bitmapRect.bounds.set(roundRect.bounds);
            outerRect.bounds.set(roundRect.bounds);
            bitmapRect.offset.set(roundRect.offset.x, roundRect.offset.y);
            outerRect.offset.set(roundRect.offset.x, roundRect.offset.y);
            // Set directly, not through setPlacement, so the background covers the content size
            // from the canvas origin without scale or offset.
            roundRect.set(0, 0, width, height);
            paint.setColor(getRawBackgroundColor());
            if (canDraw(canvas, roundRect))
                canvas.drawRect(roundRect, paint);
            // Called last, so subclass drawing lies over the background and uses the scale
            // computed above.
            drawContent(canvas);
        }
    }

    /**
     * Wird in {@link #onDraw(Canvas)} nach dem Füllen des Hintergrunds aufgerufen und
     * ermöglicht der Ableitung, die Inhalte zu malen.
     */
    protected abstract void drawContent(Canvas canvas);

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // measure = false: this only fills the native bounds so the scale can be computed. The
        // measured size is set below.
        setBoundsAndMeasure(0, 0,
                TouchImageView.resolveSize(widthMode, parentWidth, Integer.MAX_VALUE, 0),
                TouchImageView.resolveSize(heightMode, parentHeight, Integer.MAX_VALUE, 0), false);
        // Local scale for sizing only. The field is updated in onDraw.
        float scale = computeScale(roundRect.bounds.width(), roundRect.bounds.height());
        int width = Math.round(rawWidth * scale);
        int height = Math.round(rawHeight * scale);
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Raw size times scale plus padding, limited by the parent's spec.
        int resolvedWidth = View.resolveSize(width, widthMeasureSpec);
        int resolvedHeight = View.resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    public final void setDrawTypeHorizontal(TextHorizontalAlign type) {
        this.drawTypeHorizontal = type != null ? type : TextHorizontalAlign.tthCenter;
    }

    public final void setDrawTypeVertical(TextVerticalAlign type) {
        this.drawTypeVertical = type != null ? type : TextVerticalAlign.ttvCenter;
    }

    protected final void setRawBackgroundColor(int color) {
        this.backgroundColor = color;
    }
}
