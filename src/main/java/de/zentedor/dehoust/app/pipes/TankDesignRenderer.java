/*
 * Fits a tank design into a drawing area and paints it. layout gathers the tank's body shapes from
 * TankVariantManager and the current design's start, end and pipe shapes, then unions their
 * bounds. From those bounds it derives one uniform scale and an offset that centres the result
 * inside the area. Each shape is copied through that transform into a reusable placed polygon, and
 * the placed shapes then position bitmap layers for the heating room, the two room lists and each
 * pipe type. draw paints background, body, heating image, room images and pipe images in that
 * order, using only state from the last layout, so setArea or layout must run first and again
 * after the design changes.
 */
package de.zentedor.dehoust.app.pipes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.pipe.PipeType;

import app.article.BitmapUtils;
import app.article.ParserDebug;
import app.util.CollectionUtils;
import app.util.Polygon;

import java.util.ArrayList;
import java.util.List;

public final class TankDesignRenderer {
    private final TankVariantManager variantManager;
    private final RectF contentBounds = new RectF();
    private final RectF targetRect = new RectF();
    private final RectF scaledBounds = new RectF();
    /**
     * Shapes in source coordinates, filled by loadBodyParts in a fixed slot order; placedParts
     * holds the transformed copy of each slot at the same index.
     */
    private final Polygon[] sourceParts = new Polygon[5];
    private final Polygon[] placedParts = new Polygon[sourceParts.length];
    /**
     * These placed lists only grow through padToSize and are never shrunk, so entries past the
     * current source count linger but are skipped by every loop that uses the count.
     */
    private final List<Polygon> placedStartItems = new ArrayList<Polygon>();
    private final List<Polygon> placedEndItems = new ArrayList<Polygon>();
    private final List<Polygon> placedPipes = new ArrayList<Polygon>();
    private final RectF area = new RectF();
    private final Path path = new Path();
    /**
     * Flag value 5 combines Paint.ANTI_ALIAS_FLAG (1) and Paint.DITHER_FLAG (4).
     */
    private final Paint paint = new Paint(5);
    /**
     * Holds only the uniform scale set in layout, so it maps the origin to itself; placePart and
     * the segment sizing rely on that.
     */
    private final Matrix matrix = new Matrix();
    private final PartSegment heatingSegment = new PartSegment();
    private final RoomLayer startRoomLayer = new RoomLayer();
    private final RoomLayer endRoomLayer = new RoomLayer();
    /**
     * One layer per PipeType, indexed by ordinal, each loading the resource id that its type
     * reports.
     */
    private final PipeTypeLayer[] pipeLayers = new PipeTypeLayer[PipeType.values().length];
    private final int[] pipeColors = new int[PipeType.values().length];
    /**
     * Refreshed by loadRoomLists on each layout and null when no tank or design is selected;
     * CollectionUtils.sizeOrZero turns null into a count of zero.
     */
    private List<Polygon> startItems = null;
    private List<Polygon> endItems = null;
    private List<BoxShape> pipeItems = null;
    /**
     * ARGB values; the background colour is used by draw unless a clear background is requested.
     */
    private int backgroundColor = 0xFF808080;
    private int clearBackgroundColor = 0xFFFFFFFF;
    private int bodyColor = 0xFFC0C0C0;
    private int translucentMagenta = 0x11FF00FF;
    private int translucentLightGreen = 0xAAAAFFAA;
    private int translucentGreen = 0xAA00FF00;
    private int translucentRed = 0xAAFF0000;
    private int translucentYellow = 0xAAFFAA00;

    public TankDesignRenderer(TankVariantManager varData) {
        super();
        this.variantManager = varData;
        for (int i = 0; i < placedParts.length; i++) {
            placedParts[i] = new Polygon();
        }
        final PipeType[] types = PipeType.values();
        for (int i = 0; i < pipeLayers.length; i++) {
            pipeLayers[i] = new PipeTypeLayer(types[i].getResourceId());
            // Assigns a fixed semi-transparent ARGB colour per pipe type; any type not listed gets
            // translucent black.
            switch (types[i]) {
                case ptDeflectionPackageBottom:
                    pipeColors[i] = 0xAAFF0000;
                    break;
                case ptDeflectionPackageUp:
                    pipeColors[i] = 0xAAAADD00;
                    break;
                case ptExtensionPackage:
                    pipeColors[i] = 0xAA00FF00;
                    break;
                case ptMainPackageEnd:
                    pipeColors[i] = 0xAA0000FF;
                    break;
                case ptMainPackageStart:
                    pipeColors[i] = 0xAAFFFF00;
                    break;
                case ptMainToDeflectionPackageStart:
                    pipeColors[i] = 0xAAFF00FF;
                    break;
                case ptPipeHorizontal:
                    pipeColors[i] = 0xAA00FFFF;
                    break;
                case ptPipeVertical:
                    pipeColors[i] = 0xAA00D0AA;
                    break;
                default:
                    pipeColors[i] = 0xAA000000;
                    break;
            }
        }
    }

    /**
     * übernimmt die Grundformen des Tanks aus dem Variantenmanager
     */
    private final void loadBodyParts() {
        // Slot order matters: slot 0 is the only body part draw paints, and slot 2 is the shape
        // the heating image is placed on.
        sourceParts[0] = variantManager.getFillQueue();
        sourceParts[1] = variantManager.getPaintQueue();
        sourceParts[2] = variantManager.getQueue();
        sourceParts[3] = getMainPart();
        sourceParts[4] = getVariantPart();
    }

    /**
     * übergibt die Daten für den heizraum an das Bild
     */
    private final void loadHeatingLayer(Context context) {
        // Outside landscape the resource id stays 0 and the part null, which clears the heating
        // image; mapBounds then returns false and draw skips the segment.
        int resid = 0;
        Polygon part = null;
        if (variantManager.getDrawState().isLandscape()) {
            resid = R.raw.png_tankdesign_heating;
            part = placedParts[2];
        }
        heatingSegment.image.updateFrom(context, resid, part);
        // Because the matrix is scale-only, the segment ends up exactly on the placed slot-2
        // bounds, rounded to whole pixels; the image's own size only matters for the earlier
        // mapping step.
        heatingSegment.setBoundsFromRect(matrix, placedParts[2].getBounds(), false);
    }

    private final void loadPipeLayers(Context context) {
        // Resetting only zeroes each layer's count, so segments from earlier layouts are reused
        // instead of reallocated.
        for (final PipeTypeLayer layer : pipeLayers) {
            layer.reset();
        }
        final int count = CollectionUtils.sizeOrZero(pipeItems);
        for (int index = 0; index < count; index++) {
            final PipeType type = pipeItems.get(index).getStyle();
            // The index into placedPipes lines up with pipeItems because placeAllParts padded
            // placedPipes to the same count during this layout.
            pipeLayers[type.ordinal()].updateLayer(context, placedPipes.get(index), matrix);
        }
    }

    private final void loadRoomLayers(Context context) {
        final PipeLayout data = variantManager.getSelectedTank();
        PageSheet design = data != null ? data.getCurrentProduct() : null;
        // With no tank or no current product, both room layers drop to zero segments and draw
        // nothing.
        if (data == null || design == null) {
            startRoomLayer.clear();
            endRoomLayer.clear();
            return;
        }
        final int resid = data.getPreviewResId(context);
        // The unplaced first source item supplies the rotation and the filled and dirty flags for
        // the shared image; the placed list supplies the positions.
        startRoomLayer.update(context, resid, getPrimaryRoomPart());
        startRoomLayer.layout(context, matrix, placedStartItems, CollectionUtils.sizeOrZero(startItems));
        endRoomLayer.update(context, resid, getSecondaryRoomPart());
        endRoomLayer.layout(context, matrix, placedEndItems, CollectionUtils.sizeOrZero(endItems));
    }

    /**
     * Writes the transformed copy of move into locked. A null source clears the target so no stale
     * shape from a previous layout stays behind; a null target is ignored.
     */
    private final void placePart(final Polygon locked, final Polygon move) {
        if (locked == null || move == null) {
            if (locked != null) {
                locked.clear();
            }
            return;
        }
        locked.transformFrom(matrix, move);
        // Shifts the scaled shape so the scaled content's top-left lands on targetRect's top-left.
        // Example: scaledBounds.left 40 and targetRect.left 10 move every point 30 to the left.
        locked.translate(targetRect.left - scaledBounds.left, targetRect.top - scaledBounds.top);
    }

    private final void placeAllParts() {
        for (int i = 0, length = sourceParts.length; i < length; i++) {
            placePart(placedParts[i], sourceParts[i]);
        }
        placeList(placedStartItems, startItems);
        placeList(placedEndItems, endItems);
        final int count = padToSize(placedPipes, pipeItems);
        for (int i = 0; i < count; i++) {
            // Logs every pipe's style at warning level on each layout.
            ParserDebug.logWarn("pipe", i + ": " + pipeItems.get(i).getStyle().name());
            placePart(placedPipes.get(i), pipeItems.get(i).getPath());
        }
    }

    private final void placeList(List<Polygon> locked, List<Polygon> move) {
        // Pads the target list to the source size first so each get(i) below has a polygon to
        // write into.
        final int count = padToSize(locked, move);
        for (int i = 0; i < count; i++) {
            placePart(locked.get(i), move.get(i));
        }
    }

    private final void loadRoomLists () {
        PipeLayout layout = variantManager.getSelectedTank();
        PageSheet current = layout != null ? layout.getCurrentProduct() : null;
        this.startItems = current != null ? current.getStartItems() : null;
        this.endItems = current != null ? current.getEndItems() : null;
        this.pipeItems = current != null ? current.getItems() : null;
    }

    /**
     * Grows contentBounds to cover the part's bounds, and the first call starts it afresh. If the
     * first part is null, the start is the empty rectangle at the origin, so the union then always
     * contains (0,0): a later part at (10,10,50,50) yields (0,0,50,50).
     */
    private final void extendBounds(Polygon part, boolean first) {
        final RectF bounds = part != null ? part.getBounds() : null;
        if (bounds == null) {
            if (first) {
                contentBounds.set(0, 0, 0, 0);
            }
            return;
        }
        if (first) {
            contentBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            return;
        }
        if (bounds.left < contentBounds.left) {
            contentBounds.left = bounds.left;
        }
        if (bounds.top < contentBounds.top) {
            contentBounds.top = bounds.top;
        }
        if (bounds.right > contentBounds.right) {
            contentBounds.right = bounds.right;
        }
        if (bounds.bottom > contentBounds.bottom) {
            contentBounds.bottom = bounds.bottom;
        }
    }

    private final void extendBoundsList(List<Polygon> items, boolean first) {
        final int count = CollectionUtils.sizeOrZero(items);
        for (int i = 0; i < count; i++) {
            extendBounds(items.get(i), first && i == 0);
        }
    }

    /**
     * Works on unscaled source shapes, since the scale is derived from these bounds. Only
     * sourceParts[0] starts a new union; every list call passes false and extends it.
     */
    private final void computeBounds() {
        for (int i = 0; i < sourceParts.length; i++) {
            extendBounds(sourceParts[i], i == 0);
        }
        extendBoundsList(startItems, false);
        extendBoundsList(endItems, false);
        final int count = CollectionUtils.sizeOrZero(pipeItems);
        for (int i = 0; i < count; i++) {
            extendBounds(pipeItems.get(i).getPath(), false);
        }
    }

    private final void drawPart(Canvas canvas, Polygon part, int color) {
        paint.setColor(color);
        // Drawing is clipped to the current area, using the shared path as scratch.
        part.drawClipped(canvas, path, paint, area);
    }

    private final void drawBodyPart(Canvas canvas, int index, int color) {
        drawPart(canvas, placedParts[index], color);
    }

    private final PageSheet getDesign() {
        final PipeLayout data = variantManager.getSelectedTank();
        PageSheet result = data != null ? data.getCurrentProduct() : null;
        return result;
    }

    private final Polygon getPrimaryRoomPart() {
        final Polygon result = CollectionUtils.getOrNull(startItems, 0);
        return result;
    }

    private final Polygon getSecondaryRoomPart() {
        final Polygon result = CollectionUtils.getOrNull(endItems, 0);
        return result;
    }

    private final Polygon getMainPart() {
        final PageSheet design = getDesign();
        // Returns the design's side box; the next method returns its main box.
        return design != null ? design.getSideBox() : null;
    }

    private final Polygon getVariantPart() {
        final PageSheet design = getDesign();
        if (design != null) {
            ParserDebug.logDebug("variant", "gespiegelt: " + design.isSelected());
            ParserDebug.logDebug("variant", "horizontal: " + design.isLocked());
        }
        return design != null ? design.getMainBox() : null;
    }

    /**
     * Grows items with empty polygons until it has at least as many entries as source, never
     * removes any, and returns the source size (0 for null).
     */
    private static final int padToSize(final List<Polygon> items, final List<?> source) {
        final int count = CollectionUtils.sizeOrZero(source);
        while (items.size() < count) {
            items.add(new Polygon());
        }
        return count;
    }

    public final void layout(Context context) {
        if (variantManager == null) {
            return;
        }
        // Order matters: both loads must precede computeBounds, the scale and offset must exist
        // before placeAllParts, and the image layers read the placed shapes.
        loadBodyParts();
        loadRoomLists();
        computeBounds();
        // Subtracting 20 leaves a 10-pixel margin on each side of the area.
        float bx = 1f * (area.width() - 20);
        float by = 1f * (area.height() - 20);
        float ax = 1f * contentBounds.width();
        float ay = 1f * contentBounds.height();
        float factor = Math.abs(bx / ax);
        float ff = Math.abs(by / ay);
        // Keeps the smaller ratio so the content fits both ways; if the width ratio is NaN (0/0)
        // the comparison is false and the height ratio is taken. Example: area 400x300 and content
        // 190x90 give 380/190 = 2 and 280/90 ≈ 3.11, so the factor is 2.
        if (!(factor < ff)) {
            factor = ff;
        }
        matrix.setScale(factor, factor);
        matrix.mapRect(scaledBounds, contentBounds);
        // Centres the scaled content. With the numbers above, left = area.left + (400 - 380) / 2 =
        // area.left + 10 and top = area.top + (300 - 180) / 2 = area.top + 60.
        targetRect.left = area.left + (area.width() - Math.abs(factor * contentBounds.width())) / 2;
        targetRect.top = area.top + (area.height() - Math.abs(factor * contentBounds.height())) / 2;
        targetRect.right = targetRect.left + Math.abs(factor * contentBounds.width());
        targetRect.bottom = targetRect.top + Math.abs(factor * contentBounds.height());
        placeAllParts();
        loadHeatingLayer(context);
        loadRoomLayers(context);
        loadPipeLayers(context);
    }

    public final void draw(Canvas canvas) {
        draw(canvas, false);
    }

    public final void draw(Canvas canvas ,boolean clear) {
        if (variantManager == null || canvas == null) {
            return;
        }
        // Fills the whole area first, white when clear is true, otherwise grey, so nothing from
        // the previous frame shows through.
        paint.setColor(clear ? clearBackgroundColor : backgroundColor );
        canvas.drawRect(area, paint);
        drawBodyPart(canvas ,0 ,bodyColor );
        heatingSegment.draw(canvas);
        startRoomLayer.draw(canvas);
        endRoomLayer.draw(canvas);
        // Iterates in reverse ordinal order, so the layer for the first PipeType is painted last
        // and ends up on top.
        for (int i = pipeLayers.length - 1; i >= 0; i--) {
            pipeLayers[i].draw(canvas);
        }
    }

    /**
     * Copies the rectangle and lays out at once; a null area is ignored and keeps the previous
     * area and layout.
     */
    public final void setArea(Context context, RectF area) {
        if (area == null) {
            return;
        }
        this.area.set(area);
        layout(context);
    }
    /**
     * Keeps one loaded resource image plus its filtered copy, rebuilt from the rotation and the
     * filled and dirty flags through BitmapUtils.transformDrawable.
     */
    private static final class PartImage {
        private final TankDesignRenderer.ImageSource source = new TankDesignRenderer.ImageSource();
        private Drawable drawable;
        private boolean filled = false;
        private boolean dirty = false;
        private float rotation = 0;


        private PartImage() {
            super();
        }

        private final Drawable applyFilter(Drawable dw) {
            final Drawable filtered = BitmapUtils.transformDrawable(dw, rotation, 0, 0, this.filled, this.dirty);
            return filtered;
        }

        private final void update(Context context ,int resid ,float rotation ,boolean filled ,boolean dirty) {
            // Compares the requested transform with the stored one so the filter is only rerun
            // when it or the resource changes.
            boolean changed = this.rotation != rotation || this.filled != filled || this.dirty != dirty;
            if (changed) {
                this.rotation = rotation;
                this.filled = filled;
                this.dirty = dirty;
            }
            // Must run even when nothing else changed, because loadImage reports whether the
            // resource id itself differs.
            final boolean loaded = this.source.loadImage(context, resid);
            if (changed || loaded) {
                this.drawable = applyFilter(source.drawable);
            }
        }

        /**
         * A null part forces resource id 0 and default flags, so the image is dropped instead of
         * keeping the last one.
         */
        private final void updateFrom(Context context, int resId, Polygon part) {
            boolean filled = false;
            boolean dirty = false;
            int resid = 0;
            float rotation = 0;
            if (part != null) {
                resid = resId;
                rotation = part.getRotation();
                filled = part.isFilled();
                dirty = part.isDirty();
            }
            update(context, resid, rotation, filled, dirty);
        }
    }

    /**
     * A drawable image with the pixel rectangle it is drawn into; part is scratch space for the
     * un-rotated copy used by placeOnPart.
     */
    private static final class PartSegment {
        private final RectF bounds = new RectF();
        private final Rect rect = new Rect();
        private final Polygon part = new Polygon();
        private final PartImage image;

        private PartSegment() {
            super();
            image = new PartImage();
        }



        /**
         * Lets several segments share one PartImage, so updating that image updates all of them;
         * null falls back to a fresh image.
         */
        private PartSegment(PartImage image) {
            super();
            this.image = image != null ? image : new PartImage();
        }

        private final void draw(Canvas canvas) {
            if (canvas == null || this.image.drawable == null) {
                return;
            }
            this.image.drawable.setBounds(rect);
            this.image.drawable.draw(canvas);
        }

        /**
         * Sets the rectangle to the given one. Example with scale 2, a 100x50 image and left 30,
         * top 40: mapBounds gives (30,40,230,140), then right and bottom become 30 + width and 40
         * + height of the given rectangle. With swap, width and height are exchanged for the pixel
         * rectangle only.
         */
        private final void setBounds(Matrix matrix, float left ,float top ,float right ,float bottom ,boolean swap) {
            if (!mapBounds(matrix, left, top)) {
                return;
            }
            this.bounds.right = this.bounds.left + (right - left);
            this.bounds.bottom = this.bounds.top + (bottom - top);
            if (swap) {
                final float width = this.bounds.width();
                final float height = this.bounds.height();
                rect.right = Math.round(this.bounds.left + height);
                rect.bottom = Math.round(this.bounds.top + width);
            } else {
                rect.right = Math.round(this.bounds.right);
                rect.bottom = Math.round(this.bounds.bottom);
            }
        }

        private final void setBoundsFromRect(Matrix matrix, RectF rect, boolean swap) {
            if (rect != null) {
                setBounds(matrix, rect.left, rect.top, rect.right, rect.bottom, swap);
            }
        }

        private final void placeOnPart(Matrix matrix, Polygon part) {
            // A null part leaves the rectangle from the previous layout in place.
            if (part == null) {
                return;
            }
            // Rotates the part back by its own rotation into the scratch polygon and uses that
            // un-rotated bounding box.
            part.rotateInto(-part.getRotation() ,this.part);
            setBoundsFromRect(matrix, this.part.getBounds(), false);
        }

        /**
         * Returns false without touching bounds or rect when there is no image or matrix, so
         * callers keep the previous rectangle.
         */
        private final boolean mapBounds(Matrix matrix, float left ,float top) {
            if (this.image.drawable == null || matrix == null) {
                return false;
            }
            matrix.mapRect(this.bounds, this.image.source.bounds);
            this.bounds.offset(left ,top);
            this.rect.set(Math.round(this.bounds.left), Math.round(this.bounds.top),
                Math.round(this.bounds.right), Math.round(this.bounds.bottom));
            return true;
        }
    }

    /**
     * All segments for one pipe type; type holds the resource id every segment loads.
     */
    private static final class PipeTypeLayer {
        private final List<PartSegment> segments = new ArrayList<PartSegment>();
        private int count = 0;
        private final int type;


        private PipeTypeLayer(int resId) {
            super();
            this.type = resId;
        }

        /**
         * Appends one segment per non-null part, creating a segment only when count exceeds those
         * kept from earlier layouts; null parts are skipped without consuming a slot.
         */
        private final void updateLayer(Context context,Polygon part ,Matrix matrix) {
            if (part == null) {
                return;
            }
            this.count++;
            while (segments.size() < count) {
                final PartSegment seg = new PartSegment();
                segments.add(seg);
            }
            segments.get(this.count - 1).image.updateFrom(context, type, part);
            segments.get(this.count - 1).placeOnPart(matrix , part);
        }

        private final void draw(Canvas canvas) {
            for (int i = 0; i < count; i++) {
                this.segments.get(i).draw(canvas);
            }
        }

        /**
         * Keeps the segments for reuse; only the first count are drawn.
         */
        private final void reset() {
            this.count = 0;
        }
    }

    /**
     * Segments for a list of rooms that all share the image of the first segment, so one load and
     * filter serves every room.
     */
    private static final class RoomLayer {
        private final List<PartSegment> segments = new ArrayList<PartSegment>();
        private int resId = 0;
        private float rotation = 0;
        private boolean filled = false;
        private boolean dirty = false;
        private int count = 0;

        private RoomLayer() {
            super();
        }

        private final void draw(Canvas canvas) {
            for (int i = 0; i < this.count; i++) {
                this.segments.get(i).draw(canvas);
            }
        }

        private final void clear() {
            ensureSegments(null, 0);
        }

        /**
         * The int parameter is the segment count, not a resource: it becomes the drawn count, and
         * 0 (from clear) hides every segment without discarding any.
         */
        private final void ensureSegments(Context context, int resId) {
            this.count = resId;
            while (segments.size() < resId) {
                PartSegment seg;
                if (segments.size() == 0) {
                    seg = new PartSegment();
                    // The first segment loads the image with the settings stored by update, which
                    // is why update must run before layout.
                    seg.image.update(context, this.resId, this.rotation, this.filled, this.dirty);
                } else {
                    // Later segments reuse segment 0's PartImage instead of loading their own
                    // copy.
                    seg = new PartSegment(segments.get(0).image);
                }
                segments.add(seg);
            }
        }

        /**
         * Stores the settings for a first segment not yet created and refreshes the existing
         * shared image directly.
         */
        private final void update(Context context, int resId, Polygon part) {
            this.resId = resId;
            this.rotation = part != null ? part.getRotation() : 0;
            this.filled = part != null ? part.isFilled() : false;
            this.dirty = part != null ? part.isDirty() : false;
            if (segments.size() > 0) {
                segments.get(0).image.updateFrom(context, resId, part);
            }
        }

        /**
         * Positions each segment on the placed room shape with the same index; segs must hold at
         * least count entries, which padToSize ensures.
         */
        private final void layout(Context context, Matrix matrix, List<Polygon> segs, int count) {
            ensureSegments(context, count);
            for (int i = 0; i < this.count; i++) {
                segments.get(i).placeOnPart(matrix, segs.get(i));
            }
        }

    }

    /**
     * Caches one decoded resource and its intrinsic size, which PartSegment.mapBounds scales into
     * pixel bounds.
     */
    private static final class ImageSource {
        protected final RectF bounds = new RectF();
        private int resId = 0;
        private Drawable drawable;

        /**
         * @return true wenn sich die Ressource geändert hat
         */
        private final boolean loadImage(Context context, int resId) {
            // Only a different id does any work, so repeated calls with the same id keep the
            // existing drawable.
            final boolean changed = resId != this.resId;
            if (changed) {
                if (resId != 0) {
                    if (resId != this.resId) {
                        // Decodes the resource through BitmapUtils.decodeResourceStream with 500
                        // and 500 as the last two arguments.
                        this.drawable = new BitmapDrawable(context.getResources(),
                            BitmapUtils.decodeResourceStream(context, resId, 500, 500));
                    }
                } else {
                    this.drawable = null;
                }
                this.resId = resId;
                // Bounds follow the drawable's intrinsic size and become empty when the resource
                // was cleared with id 0.
                if (this.drawable != null) {
                    this.bounds.set(0, 0, this.drawable.getIntrinsicWidth(),
                        this.drawable.getIntrinsicHeight());
                } else {
                    this.bounds.setEmpty();
                }
            }
            return changed;
        }
    }
}
