package app.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.ParserDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to render complex polygon for rotated rectangles see: android.graphics.Path.
 * */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Polygon {

    // region Members

    /** Clips polygons against a rectangle, one edge after the other. */
    private final static class Clipper {

        /**
         * Creates a new instance of Clipper, to create instances of 4 Polygons.
         * */
        private Clipper() {
            // Each clip stage writes into its own buffer, so no stage reads and writes the same
            // polygon.
            cb[0] = new Polygon();
            cb[1] = new Polygon();
            cb[2] = new Polygon();
            cb[3] = new Polygon();
        }

        private final Polygon[] cb = new Polygon[4];

        // region Clip

        private final Polygon clip(final Polygon source, final RectF clipRect) {

            // The edges are clipped in order left, top, right, bottom, each stage reading the
            // previous stage's output.
            ParserDebug.logDebug(Clipper.logTag, "clip Polygon");
            Clipper.clipEdge(source, this.cb[0], Edge.cbLeft, clipRect);
            Clipper.clipEdge(this.cb[0], this.cb[1], Edge.cbTop, clipRect);
            Clipper.clipEdge(this.cb[1], this.cb[2], Edge.cbRight, clipRect);
            Clipper.clipEdge(this.cb[2], this.cb[3], Edge.cbBottom, clipRect);
            // The returned polygon belongs to this clipper and is overwritten by the next clip, so
            // draw it before clipping again.
            return this.cb[3];
        }

        private final static void clipEdge(Polygon polygon, Polygon result, Edge edge, RectF clipRect) {

            // clear keeps the Point objects; add reuses them, so repeated clipping creates no new
            // points.
            result.clear();
            if (polygon.pointCount > 0) {

                PointF p = new PointF();
                PolygonPoint v1, v2;

                // v1 starts at the last vertex, so the closing edge from last to first is clipped
                // too.
                v1 = polygon.points.get(polygon.pointCount - 1);
                for (int i = 0; i < polygon.pointCount; i++) {

                    v2 = polygon.points.get(i);
                    // Inside to inside adds v2; outside to inside adds the crossing, then v2;
                    // inside to outside adds only the crossing; outside to outside adds nothing.
                    if (Clipper.isInside(v2, edge, clipRect)) {
                        if (! Clipper.isInside(v1, edge, clipRect)) {
                            Clipper.intersect(v1, v2, edge, clipRect, p);
                            // add copies p.x and p.y into the result's own point, so p can be
                            // reused for every crossing.
                            result.add(p.x, p.y);
                        }
                        result.add(v2.getX(), v2.getY());
                    }
                    else if (Clipper.isInside(v1, edge, clipRect)) {
                        Clipper.intersect(v1, v2, edge, clipRect, p);
                        result.add(p.x, p.y);
                    }

                    v1 = v2;
                }
            }
        }

        private final static boolean isInside(PolygonPoint point, Edge edge, RectF clipRect) {

            switch (edge) {
                // The comparisons are strict, so a point exactly on the edge counts as outside.
                case cbLeft: { return (point.getX() > clipRect.left); }
                case cbTop: { return (point.getY() > clipRect.top); }
                case cbRight: { return (point.getX() < clipRect.right); }
                case cbBottom: { return (point.getY() < clipRect.bottom); }
                default: { return false; }
            }
        }

        /**
         * Computes the intersection of the line v1-v2 with the given clip edge.
         * */
        private final static void intersect(PolygonPoint v1, PolygonPoint v2, Edge edge, RectF clipRect, PointF intersection) {

            float x1, dx, x2, y1, dy, y2;

            x1 = v1.getX(); y1 = v1.getY();
            x2 = v2.getX(); y2 = v2.getY();
            dx = x2 - x1; dy = y2 - y1;

            // When the segment is parallel to an axis, the slope formula is skipped and the edge
            // coordinate is paired with v1's other coordinate, which avoids dividing by a zero dx
            // or dy.
            if ((dx == 0.0f) || (dy == 0.0f)) {
                switch (edge) {
                    case cbLeft: {
                        intersection.x = clipRect.left;
                        intersection.y = y1;
                        break;
                    }

                    case cbTop: {
                        intersection.x = x1;
                        intersection.y = clipRect.top;
                        break;
                    }

                    case cbRight: {
                        intersection.x = clipRect.right;
                        intersection.y = y1;
                        break;
                    }

                    case cbBottom: {
                        intersection.x = x1;
                        intersection.y = clipRect.bottom;
                        break;
                    }

                    default: {
                        intersection.x = x1;
                        intersection.y = y1;
                        break;
                    }
                }
            }
            else {
                switch (edge) {
                    case cbLeft: {
                        intersection.x = clipRect.left;
                        // The crossing is computed in float, so the fraction is kept. For example,
                        // dy = 3, left - x1 = 1, dx = 2 gives 1.5.
                        intersection.y = y1 + dy * (clipRect.left - x1) / dx;
                        break;
                    }

                    case cbTop: {
                        intersection.y = clipRect.top;
                        intersection.x = x1 + dx * (clipRect.top - y1) / dy;
                        break;
                    }

                    case cbRight: {
                        intersection.x = clipRect.right;
                        intersection.y = y1 + dy * (clipRect.right - x1) / dx;
                        break;
                    }

                    case cbBottom: {
                        intersection.y = clipRect.bottom;
                        intersection.x = x1 + dx * (clipRect.bottom - y1) / dy;
                        break;
                    }

                    default: {
                        intersection.x = x1;
                        intersection.y = y1;
                        break;
                    }
                }
            }
        }

        // endregion

        private final static String logTag = "q$c";

    }

    /** Stores all points */
    private final List<PolygonPoint> points = new ArrayList<>();

    /** number of points of the polygon */
    private int pointCount = 0;

    /**
     * Current rotation of this Polygon in degrees.
     * */
    private float rotation = 0f;

    /**
     * Stores if Polygon is filled. Defaults to <code>false</code>
     */
    private boolean filled = false;

    /**
     * Dirty Flag Member.
     * */
    private boolean dirty = false;

    /** Bounding box of the points */
    private final RectF bounds = new RectF();

    /** Clipper, created when first needed */
    private Clipper clipper = null;

    /** The default logging Tag for this class. */
    private final static String logTag = "q";

    // region some classic methods.

    /**
     * Creates a new {@code Polygon} using X/Y coordinates.
     *
     * @param xy the X/Y coordinates of each point
     */
    public Polygon(float... xy) {

        // the number of points
        if (xy != null) {
            // Pairs are read as x then y. An odd trailing value is ignored, so 5 values give 2
            // points.
            this.pointCount = xy.length / 2;
            for (int i = 0; i < this.pointCount; i++) {
                points.add(new PolygonPoint(xy[i * 2], xy[i * 2 + 1]));
                // pointCount is set before the loop so updateBounds accepts each index.
                updateBounds(i);
            }
        }
    }

    /**
     * Creates a new, empty {@code Polygon}.
     */
    public Polygon() { }

    // endregion

    // region Helping Methods

    private PolygonPoint addPoint(boolean addBounds, float x, float y) {

        // points can hold spare Point objects beyond pointCount, left by clear. The next slot is
        // reused when present instead of allocating.
        this.pointCount++;
        if (this.pointCount > this.points.size()) {
            this.points.add(new PolygonPoint(x, y));
        }
        else {
            this.points.get(this.pointCount - 1).set(x, y);
        }

        if (addBounds) {
            // transformFrom passes false because it writes the coordinates only after this
            // returns.
            updateBounds(this.pointCount - 1);
        }

        return this.points.get(this.pointCount - 1);
    }

    private void updateBounds(int pt) {

        // Indices outside the current point count are ignored.
        if (MathUtils.inRange(pt, 0, this.pointCount - 1)) {

            PolygonPoint p = this.points.get(pt);
            float x = p.getX(), y = p.getY();

            // Index 0 resets the box, and later points only widen it, so bounds are correct only
            // when rebuilt in order from index 0.
            if (pt == 0){
                this.bounds.left = x;
                this.bounds.top = y;
                this.bounds.right = x;
                this.bounds.bottom = y;
            } else {
                this.bounds.left = Math.min(this.bounds.left, x);
                this.bounds.top = Math.min(this.bounds.top, y);
                this.bounds.right = Math.max(this.bounds.right, x);
                this.bounds.bottom = Math.max(this.bounds.bottom, y);
            }
        }
    }

    private void drawPolygon(Canvas canvas, Path path, Paint paint) {

        path.reset();
        for (int i = 0; i < this.pointCount; i++) {

            final float x = this.points.get(i).getX();
            final float y = this.points.get(i).getY();

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        canvas.drawPath(path, paint);
    }

    private void ensureClipper() {

        // Created only for the first clipped draw, then reused by every later clip.
        if (this.clipper == null) {
            this.clipper = new Clipper();
        }
    }

    /**
     * Copies several Values of source to this Polygon.
     * @param source The source to copy values from.
     * */
    private void copyStateFrom(Polygon source) {

        if (source != null) {
            // Only rotation, filled and dirty are copied, not the points.
            this.setRotation(source.getRotation());
            this.setFilled(source.isFilled());
            this.setDirty(source.isDirty());
        }
    }

    // endregion

    // <editor-fold defaultstate='collapsed' desc='contains'>

    /**
     * The validation method for contains using the Even-Odd Rule.
     * @return
     * True, if Point X / Y is contained in this Polygon,
     * otherwise False.
     */
    public final boolean contains(float x, float y) {

        boolean c = false;
        // j trails i and starts at the last vertex, so each edge, including the closing edge, is
        // tested once. With no points the result is false.
        int i = 0, j = this.pointCount - 1;

        for (; i < this.pointCount; j = i++) {

            float xi = this.points.get(i).getX(), yi = this.points.get(i).getY();
            float xj = this.points.get(j).getX(), yj = this.points.get(j).getY();

            // An edge counts only if it straddles y, which also keeps yj - yi from being zero.
            // Each crossing to the right of x toggles the even-odd result.
            if (((yi > y) != (yj > y))
                    && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                c = !c;
            }
        }

        return c;
    }

    public final boolean containsPoint(PointF point) {
        // A null point is never contained.
        return point != null ? this.contains(point.x, point.y) : false;
    }

    /**
     * NOTE: this implementation contains all polygon points in shape.
     * That means: If each point of {@code other} is in
     * this polygon it will return true.
     *
     * @return
     * True, if Polygon {@code other} is
     * contained in this Polygon, otherwise
     * false.
     */
    public final boolean containsPolygon(Polygon other) {

        // Only the vertices of other are tested. An other with no points returns true; a null
        // other returns false.
        boolean b = true;

        if (other != null) {
            for (int i = 0, k = other.getPointCount(); b && i < k; i++) {
                b = this.contains(other.getPoint(i).getX(), other.getPoint(i).getY());
            }
        }
        else { b = false; }

        return b;
    }

    // </editor-fold>

    /**
     * Appends the specified coordinates to this {@code Polygon}
     * and updates the bounding box.
     *
     * @param x the specified X coordinate
     * @param y the specified Y coordinate
     * @see #getBounds()
     */
    public final Polygon add(float x, float y) {

        addPoint(true, x, y);
        return this;
    }

    /**
     * Draws the polygon, clipped to the given display rectangle.
     *
     * @param canvas
     * View Canvas for rendering Polygon.
     *
     * @param dispRect
     * Rectangle to clip against.<br/>
     * If it is null, the polygon is drawn unclipped.
     * */
    public final Polygon drawClipped(Canvas canvas, Path clip, Paint paint, RectF dispRect) {

        if (canvas != null && clip != null) {

            // Skips drawing when the bounds miss dispRect, since there is nothing to show.
            if (dispRect != null && ! RectF.intersects(this.bounds, dispRect)) {

                ParserDebug.logDebug(Polygon.logTag, "does not intersect: (" + this.bounds + ")");
            }
            else if (dispRect != null) {

                // The clip result is the clipper's shared buffer and is drawn at once.
                this.ensureClipper();
                this.clipper.clip(this, dispRect)
                        .drawPolygon(canvas, clip, paint);
            }
            else {
                this.drawPolygon(canvas, clip, paint);
            }
        }

        return this;
    }

    // region Properties

    public final int getPointCount() {
        return pointCount;
    }
    public final PolygonPoint getPoint(int index) {
        // Limited to pointCount because the list may hold spare points past the count.
        return MathUtils.inRange(index, 0, this.pointCount - 1) ? CollectionUtils.getOrNull(points, index) : null;
    }

    public final float getRotation() {
        return this.rotation;
    }

    public final RectF getBounds() {
        // The live rectangle is returned, so changing it changes this polygon's bounds.
        return this.bounds;
    }

    public final boolean isFilled() {
        return filled;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    // endregion

    // region Matrix functions

    /**
     * Transforms Points with specified Matrix.
     * */
    public final Polygon transform(Matrix m) {

        // A fresh target is needed, because transformFrom with this as the source calls back into
        // transform.
        Polygon clip = new Polygon();
        clip.transformFrom(m, this);

        this.pointCount = clip.pointCount;
        this.points.clear();
        // This polygon takes over the temporary's Point objects and drops its spare ones. A null
        // matrix leaves the temporary empty, so this polygon ends up with no points.
        this.points.addAll(clip.points);
        this.bounds.set(clip.bounds);

        return this;
    }

    /**
     * @see Matrix#mapPoints(float[], float[]) , uses floatArray version to
     * calculate transformation of Points Array and uses the
     * float-array again to create points.
     * */
    public final Polygon transformFrom(Matrix m, Polygon p) {
        // Mapping into itself goes through transform, because clearing first would lose the source
        // points before they are read.
        if (p == this) {
            this.transform(m);
        }
        else {
            this.clear();

            if (m != null && p != null) {

                for (int i = 0, k = p.pointCount; i < k; i++) {
                    // i equals the new pointCount - 1, so updateBounds(i) sees the point just
                    // mapped.
                    PolygonPoint point = this.addPoint(false, 0, 0);
                    m.mapPoints(point.xy, p.points.get(i).xy);
                    this.updateBounds(i);
                }

                this.copyStateFrom(p);
            }
        }

        return this;
    }

    // endregion

    // region Basic Transformations

    /**
     * Move this given polygon to specified X/Y coordinate without
     * rotating it.
     * @param xChange The change of X Coordinates.
     * @param yChange The change of Y Coordinates.
     * */
    public final Polygon translate(float xChange, float yChange) {

        // A zero shift leaves points and bounds untouched.
        if (xChange != 0 || yChange != 0) {

            for (int i = 0; i < this.pointCount; i++) {

                this.points.get(i).xy[0] = this.points.get(i).xy[0] + xChange;
                this.points.get(i).xy[1] = this.points.get(i).xy[1] + yChange;
            }

            // A translation moves the box unchanged, so it is offset instead of recomputed.
            this.bounds.offset(xChange, yChange);
        }

        return this;
    }

    /**
     * Clears Polygon Data and it's Bounds.
     * */
    public final Polygon clear() {

        // The Point objects stay in the list for reuse. Rotation, filled and dirty are kept.
        this.pointCount = 0;
        this.bounds.setEmpty();
        return this;
    }

    // endregion

    // region Rotation Methods

    /**
     * Rotates Polygon by references coordinate system.<br/>
     * Please note that this method can simply rotate around
     * {@code null, null} point.
     *
     * @param degree The curren degree to handle.
     * @return self, for method chaining.
     */
    public final Polygon rotate(float degree) {
        return rotateInto(degree, this);
    }

    /**
     * Rotates Polygon by references coordinate system.<br/>
     * Please note that this method can simply rotate around
     * {@code null, null} point.
     *
     * @param degree The curren degree to handle.
     * @param poly The second polygon to draw/move into,
     * can be the same (this) one.
     * @return self, for method chaining.
     */
    public final Polygon rotateInto(float degree, Polygon poly) {
        return rotateAround(degree, poly, 0, 0);
    }

    /**
     * Rotates Polygon by references coordinate system
     * around the {@code cx, cy} point.
     *
     * @param degree The current degree to handle.
     * @param poly The second polygon to draw/move into,
     * can be the same (this) one.
     * @param centerX The center X point to rotate around.
     * @param centerY The center Y point to rotate around.
     * @return self, for method chaining.
     */
    public final Polygon rotateAround(float degree, Polygon poly
            , float centerX, float centerY) {

        if (poly == null)
        {
            // Polygon is null, so return.
            return this;
        }

        // set point search/creation method.
        if (poly == this) {
            // Rebuilding in place from index 0 resets the box, so emptying it here only matters
            // when there are no points.
            this.bounds.setEmpty();
        } else {
            // The target is refilled through add, which rebuilds its bounds. Only its rotation is
            // set afterwards.
            poly.clear();
        }

        // rotate all points one by one
        for (int i = 0; i < this.pointCount; i++) {

            // Standard rotation about (centerX, centerY). In y-down screen coordinates a positive
            // degree turns clockwise, e.g. (1, 0) by 90 around the origin goes to about (0, 1).
            double pRadian = Math.toRadians(degree);
            double x = ((((points.get(i).getX() - centerX))
                    * Math.cos(pRadian)) - ((points.get(i).getY() - centerY)
                    * Math.sin(pRadian))) + centerX;
            double y = ((((points.get(i).getX() - centerX))
                    * Math.sin(pRadian)) + ((points.get(i).getY() - centerY)
                    * Math.cos(pRadian))) + centerY;

            // decide on how to rotate
            if (poly == this) {

                // x and y are both computed from the old coordinates before set, so rotating in
                // place is safe.
                this.points.get(i).set((float) x, (float) y);
                this.updateBounds(i);
            } else { poly.add((float) x, (float) y); }
        }

        // A negative angle becomes its positive equivalent, e.g. -90 and -450 both give 270. The
        // target's rotation is this rotation plus f, modulo 360, e.g. 30 with -90 gives 300.
        float f = degree < 0 ? 360 - degree * -1 % 360 : degree;
        poly.setRotation((this.rotation + f) % 360);

        // Returns this, not poly.
        return this;
    }

    public final Polygon setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    // endregion

    /**
     * Sets current filling state for this Polygon Shape.
     * */
    public final Polygon setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    /**
     * Sets the dirty flag.
     * */
    public final Polygon setDirty(boolean dirty) {
        this.dirty = dirty;
        return this;
    }

    // region Inner Classes

    /**
     * The four edges for clipping
     * */
    private enum Edge {

        cbLeft,
        cbTop,
        cbRight,
        cbBottom
    }

    // endregion

}
