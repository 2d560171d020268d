/*
 * Lays out a tank product as rows and columns of boxes joined by pipe shapes, and picks which page
 * variant of that product fits a given space. placeCandidates drives the search: tryCandidate
 * filters each variant by width, length and size limits, then placeProduct appends an entry, runs
 * layoutProduct to build its outline polygons, and keeps the entry only if those outlines lie
 * inside the two clamping polygons. sortCandidates orders the kept entries in the shared
 * installations list, pruneCandidates thins them, and the first one becomes the current product
 * that the public size, cost and description getters read. Several of those getters dereference
 * the current product when the node is enabled, so they expect a successful placement or a
 * setCurrentProduct call first.
 */
package de.zentedor.dehoust.app.pipes;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.article.ArticleInfo;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.util.CollectionUtils;
import app.util.EnumUtil;
import app.util.MathUtils;
import app.util.Polygon;
import app.util.PolygonPoint;
import app.util.StringUtils;

import de.zentedor.dehoust.app.base.Product;
import de.zentedor.dehoust.app.pipe.PipeType;
import de.zentedor.dehoust.app.pipe.PortSide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PipeLayout extends Product<PageGroup, TankDesignValidator, PageSheet, TankInfo, Page, TankCalculation> {
    /**
     * Log tag passed to ParserDebug.logDebug by layoutProduct and tryCandidate.
     */
    private static final String TAG = "n";

    /**
     * Package-private, so instances can only be created from classes in this package; every
     * argument goes straight to the Product constructor.
     */
    PipeLayout(PageGroup productNode, ArticleInfo dataNorm, TankDesignValidator input) {
        super(productNode, dataNorm, input);
    }

    /**
     * When the node is enabled and a page is given, the node width is multiplied by the page span,
     * e.g. span 3 and width 200 give 600. Otherwise the bare width is returned, and 0 without a
     * node. tryCandidate and pruneCandidates compare this value with the target width.
     */
    private final float getScaledWidth(Page page) {
        if (productNode != null) {
            if (isEnabled() && (page != null)) {
                return page.getSpan() * productNode.getWidth();
            } else {
                return productNode.getWidth();
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the smallest of height, length and extra width. Ties go to the first test that
     * matches, so h=5, l=5, w=9 returns h. getMedianSize relies on this order to find which value
     * was taken.
     */
    private final int getMinSize() {
        if (productNode != null) {
            final int h = productNode.getHeight();
            final int l = productNode.getLength();
            final int w = productNode.getExtraWidth();
            if ((h <= l) && (h <= w)) {
                return h;
            } else if ((l <= h) && (l <= w)) {
                return l;
            } else {
                return w;
            }
        } else {
            return 0;
        }
    }

    /**
     * A missing dataNorm gives 0, which getTotalWidth then multiplies by the span.
     */
    private final float getScale() {
        return dataNorm != null ? dataNorm.getPrice() : 0;
    }

    /**
     * Like the three point getters after it, this returns null without a node. layoutProduct
     * copies each result into a new Point before swapping or mirroring coordinates, so the node's
     * own points stay untouched.
     */
    private final Point getStartPoint() {
        return productNode != null ? productNode.getTopLeft() : null;
    }

    private final Point getEndPoint() {
        return productNode != null ? productNode.getBottomRight() : null;
    }

    private final Point getCornerPoint() {
        return productNode != null ? productNode.getCenter() : null;
    }

    private final Point getBasePoint() {
        return productNode != null ? productNode.getSize() : null;
    }

    /**
     * Used as the spacing between neighbouring tiles in getExtent, getColumnSpan, getPackedLength
     * and both layoutSegments calls.
     */
    private final int getGap() {
        return productNode != null ? productNode.getPageNumber() : 0;
    }

    /**
     * The lookup width is 0 for a fixed page whose entry is not linked, and the page span
     * otherwise. The node's page list is searched linearly for the first entry with that width,
     * and that entry's height is returned. For example, span 2 with widths [1, 2, 3] and heights
     * [10, 20, 30] gives 20. No match or no node gives 0.
     */
    private final int getLevelOffset(PageSheet product) {
        int w = ((product.getPage().isFixed()) && (!product.isLinked())) ? 0 : product.getPage().getSpan();
        int lvl = 0;
        boolean found = false;
        final List<TankNodeData> levels = productNode != null ? productNode.getPages() : null;
        if (levels != null) {
            while ((!found) && (lvl < levels.size())) {
                if (levels.get(lvl).getWidth() == w) {
                    found = true;
                } else {
                    lvl++;
                }
            }
        }
        if (found) {
            return levels.get(lvl).getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Spacing between two stacked rows of getHeight() boxes (see getRowSpan and getColumnSpan).
     */
    private final int getInnerGap() {
        return productNode != null ? productNode.getStep() : 0;
    }

    /**
     * Spacing between a height row and a tile row, used when the page is locked.
     */
    private final int getOuterGap() {
        return productNode != null ? productNode.getCount() : 0;
    }

    /**
     * Returns the middle of height, length and extra width by taking the smaller of the two values
     * that getMinSize did not return. For example, h=3, l=7, w=5 gives min 3 == h and then min(7,
     * 5) = 5.
     */
    private final int getMedianSize() {
        if (productNode != null) {
            final int min = getMinSize();
            final int h = productNode.getHeight();
            final int l = productNode.getLength();
            final int w = productNode.getExtraWidth();
            if (min == h) {
                return l <= w ? l : w;
            } else {
                if (min == l) {
                    return h <= w ? h : w;
                } else {
                    return l <= h ? l : h;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Compares two installation entries by index on their locked and visible flags only, not on
     * their pages; a missing entry gives false. pruneCandidates uses this to match a narrower
     * entry with a wider one of the same kind.
     */
    private final boolean sameShape(final int first, final int second) {
        PageSheet s1 = CollectionUtils.getOrNull(installations, first);
        PageSheet s2 = CollectionUtils.getOrNull(installations, second);
        return (s1 != null) && (s2 != null) && (s1.isLocked() == s2.isLocked())
                && (s1.isVisible() == s2.isVisible());
    }

    /**
     * Appends one point to each outline independently and skips a null one. layoutProduct calls
     * this to build the bare outline and the margin-widened outline in step.
     */
    private static final void setPoints(Polygon polygon, Polygon polygon2, float d, float y,
                                        float d2, float y2) {
        if (polygon != null) {
            polygon.add(d, y);
        }
        if (polygon2 != null) {
            polygon2.add(d2, y2);
        }
    }

    /**
     * addIfAbsent returns null for a duplicate, and then nothing happens and success keeps its
     * value. Otherwise the new entry is laid out and kept only if cornerRegion contains its base
     * box and productBounds contains its outline. A rejected entry is removed again. success is
     * only ever set to true here, so callers clear it themselves.
     */
    private final void placeProduct(PageSheet product,
                                    AtomicBoolean success,
                                    ToggleState targetMode,
                                    ToggleState deflectionMode,
                                    boolean useDeflection,
                                    float groundProtrusion,
                                    Polygon cornerRegion,
                                    Polygon productBounds,
                                    PointF referencePoint,
                                    boolean alternative) {
        PageSheet currProd = addIfAbsent(product);
        if ((currProd != null) && (cornerRegion != null) && (productBounds != null) && (success != null)) {
            if (installations != null) {
                // The entry just appended sits at the last index; it becomes current while it is
                // tested.
                selectCurrent(installations.size() - 1);
                final Polygon bounds = new Polygon();
                final Polygon baseBox = new Polygon();
                final RectF padding = new RectF();
                layoutProduct(bounds, baseBox, padding, currProd, targetMode, deflectionMode,
                        useDeflection, groundProtrusion, cornerRegion, referencePoint, alternative);
                // Both containment tests must pass; the boxes and padding are stored on the entry
                // only when it is accepted.
                if (cornerRegion.containsPolygon(baseBox) && productBounds.containsPolygon(bounds)) {
                    success.set(true);
                    currProd.setBoxes(bounds, baseBox, padding);
                } else {
                    removeAt(installations.size() - 1);
                }
            }
        }
    }

    // Finds the outermost polygon point in the requested corner direction, moved one unit outwards.
    private static final PointF findExtremePoint(Polygon polygon,
                                                 boolean fixedOriginOnly,
                                                 boolean upperBound,
                                                 boolean rightOnly) {
        // The start values lie beyond any real coordinate in the direction being searched, so the
        // first point always replaces them. An empty or null polygon returns (0, 0), and a null
        // point is treated as (0, 0).
        PointF result = new PointF();
        if ((polygon != null) && (polygon.getPointCount() > 0)) {
            if (rightOnly) {
                result.x = Integer.MIN_VALUE;
            } else {
                result.x = Integer.MAX_VALUE;
            }
            if (upperBound) {
                result.y = Integer.MIN_VALUE;
            } else {
                result.y = Integer.MAX_VALUE;
            }
            int ctr = 0, cnt = polygon.getPointCount();
            while (ctr < cnt) {
                final PolygonPoint current = polygon.getPoint(ctr);
                final float x, y;
                if (current != null) {
                    x = current.getX();
                    y = current.getY();
                } else {
                    x = 0;
                    y = 0;
                }
                // fixedOriginOnly makes y the main axis and x the tie-break; otherwise x is main
                // and y breaks ties. For example, points (0,0), (0,5), (4,5) with upperBound true,
                // rightOnly false and x main: smallest x leaves (0,0) and (0,5), larger y picks
                // (0,5), and the final step turns it into (1,4).
                if ((!upperBound) && (!rightOnly)) {
                    if (!fixedOriginOnly) {
                        if ((x < result.x) || ((x == result.x) && (y < result.y))) {
                            result.set(x, y);
                        }
                    } else {
                        if ((y < result.y) || ((y == result.y) && (x < result.x))) {
                            result.set(x, y);
                        }
                    }
                } else if ((upperBound) && (!rightOnly)) {
                    if (!fixedOriginOnly) {
                        if ((x < result.x) || ((x == result.x) && (y > result.y))) {
                            result.set(x, y);
                        }
                    } else {
                        if ((y > result.y) || ((y == result.y) && (x < result.x))) {
                            result.set(x, y);
                        }
                    }
                } else if (upperBound) {
                    if (!fixedOriginOnly) {
                        if ((x > result.x) || ((x == result.x) && (y > result.y))) {
                            result.set(x, y);
                        }
                    } else {
                        if ((y > result.y) || ((y == result.y) && (x > result.x))) {
                            result.set(x, y);
                        }
                    }
                } else {
                    if (!fixedOriginOnly) {
                        if ((x > result.x) || ((x == result.x) && (y < result.y))) {
                            result.set(x, y);
                        }
                    } else {
                        if ((y < result.y) || ((y == result.y) && (x > result.x))) {
                            result.set(x, y);
                        }
                    }
                }
                ctr++;
            }
            // y moves one unit down for the upper bound and up otherwise, and x moves one unit
            // left on the right side and right otherwise; a right upper result of (10,8) becomes
            // (9,7).
            result.y = upperBound ? result.y - 1 : result.y + 1;
            result.x = rightOnly ? result.x - 1 : result.x + 1;
        }
        return result;
    }

    /**
     * A duplicate is an entry with the same Page instance (compared by reference) and the same
     * locked and visible flags. The appended entry is returned. null means either a duplicate or a
     * missing list or product, and placeProduct treats that as nothing to place.
     */
    private final PageSheet addIfAbsent(PageSheet product) {
        if ((installations != null) && (product != null)) {
            boolean found = false;
            int ctr = 0;
            while ((!found) && (ctr < installations.size())) {
                final PageSheet current = CollectionUtils.getOrNull(installations, ctr);
                if (current != null) {
                    found = (product.getPage() == current.getPage()) &&
                            (product.isLocked() == current.isLocked()) &&
                            (product.isVisible() == current.isVisible());
                }
                ctr++;
            }
            if (!found) {
                installations.add(product);
                return CollectionUtils.getOrNull(installations, installations.size() - 1);
            }
        }
        return null;
    }

    /**
     * Gives the overall row length of the page. If unlocked with X >= Y, it is X tiles with X-1
     * gaps. If locked, it is the larger of that and Y heights with Y-1 inner gaps. Otherwise it is
     * Y tiles. For example, tile 100, gap 5 and X=3 give 3*100 + 2*5 = 310. getPackedLength
     * applies the same rules to the current page.
     */
    private final int getExtent(Page page) {
        final int std = getTileSize();
        final int alt = getHeight();
        if ((page != null) && (page.getPositionX() >= page.getPositionY())
                && (!page.isLocked())) {
            return std * page.getPositionX() + (page.getPositionX() - 1) * getGap();
        } else if ((page != null) && (page.isLocked())) {
            return Math.max(page.getPositionX() * std + (page.getPositionX() - 1) * getGap(),
                    page.getPositionY() * alt + (page.getPositionY() - 1) * getInnerGap());
        } else if (page != null) {
            return std * page.getPositionY() + (page.getPositionY() - 1) * getGap();
        } else {
            return 0;
        }
    }

    /**
     * Walks neighbouring pairs of shapes from first and inserts a horizontal pipe wherever their
     * bounds do not touch. Each pipe goes in at index 0, which shifts every later element by one,
     * so range widens the loop limit by the number already inserted. The return value is that
     * count, which callers use to correct their stored indices.
     */
    private static final int addHorizontalPipes(List<BoxShape> values, int first, int count, boolean exists) {
        if (count > 0) {
            int range = 0;
            int ctr = first;
            while (ctr < Math.min(first + count + range - 1, values.size() - 1)) {
                BoxShape val1 = values.get(ctr);
                BoxShape val2 = values.get(ctr + 1);
                Polygon pl1 = val1.getPath();
                Polygon pl2 = val2.getPath();
                RectF row1 = pl1.getBounds();
                RectF row2 = pl2.getBounds();
                boolean flag = false;
                // d measures the gap with the second box to the right and d2 with it to the left,
                // and the one closer to zero is used. For example, row1 [0,100] and row2 [110,210]
                // give d=-10 and d2=210, so the pipe spans x 100 to 110. Touching boxes give 0 and
                // get no pipe.
                float d = (row1.right - row2.left);
                float d2 = (row2.right - row1.left);
                if (!(Math.abs(d) < Math.abs(d2))) {
                    flag = true;
                    d = d2;
                }
                if (d != 0) {
                    BoxShape pipe = new BoxShape(PipeType.ptPipeHorizontal);
                    float height = pipe.getStyle().getHeight();
                    float hh = height / 2;
                    Polygon outerBounds = pipe.getPath();
                    float right = flag ? row2.right : row1.right;
                    // The pipe has the style's height and is centred on the first box's vertical
                    // centre.
                    float top = row1.centerY() - hh;
                    float left = flag ? row1.left : row2.left;
                    float bottom = height + top;
                    outerBounds.add(right, top);
                    outerBounds.add(left, top);
                    outerBounds.add(left, bottom);
                    outerBounds.add(right, bottom);
                    outerBounds.setDirty(exists);
                    // The extra increment keeps ctr on the former second box after the shift, so
                    // the next pair starts with val2 just as when no pipe is inserted.
                    values.add(0, pipe);
                    range = range + 1;
                    ctr++;
                }
                ctr++;
            }
            return range;
        } else {
            return 0;
        }
    }

    /**
     * Height of the column arm. If locked, it is Y box heights with inner gaps, e.g. height 80,
     * inner gap 4, Y=2 gives 164. Otherwise it is Y tiles with the tile gap.
     */
    private final int getColumnSpan(Page page4) {
        if ((page4 != null) && (page4.isLocked())) {
            int single = getHeight();
            int count = getInnerGap();
            return page4.getPositionY() * single + (page4.getPositionY() - 1) * count;
        } else if (page4 != null) {
            int single = getTileSize();
            int count = getGap();
            return page4.getPositionY() * single + (page4.getPositionY() - 1) * count;
        } else {
            return 0;
        }
    }

    /**
     * Places one default box of the given style at the midpoint between startPt and endPt,
     * measured from the top-left of bounds. For example, left 10, start.x 20 and end.x 60 give x =
     * 10 + 20 + 20 = 50. Nothing is added for null bounds or ptNone, which lets layoutProduct pass
     * a ptNone end style without a check.
     */
    private static final void addPipe(List<BoxShape> targetList, Polygon bounds, PipeType style, Point startPt, Point endPt,
                                      boolean isSplit, boolean isEdgeAligned, boolean mirrored, boolean reversed, boolean deferDraw) {
        if ((bounds != null) && (style != PipeType.ptNone)) {
            final BoxShape pipe = new BoxShape(style);
            RectF frame = bounds.getBounds();
            float x = frame.left + startPt.x + ((endPt.x - startPt.x) / 2.0f);
            float y = frame.top + startPt.y + ((endPt.y - startPt.y) / 2.0f);
            pipe.drawDefaultBox(x, y, mirrored);
            // A split piece is filled unless reversed is set, and an unsplit piece is filled only
            // when reversed is set.
            pipe.getPath().setFilled(isSplit ^ reversed);
            pipe.getPath().setDirty(deferDraw);
            // A split piece is pushed right by the style height when edge-aligned and by its width
            // otherwise, so it sits next to the first piece instead of on top of it.
            if (isSplit) {
                float centerOffset = isEdgeAligned ? style.getHeight() : style.getWidth();
                pipe.getPath().translate(centerOffset, 0);
            }
            targetList.add(pipe);
        }
    }

    /**
     * Overall height of the page outline: one box height when Y is 0, two heights with an inner
     * gap when unlocked, e.g. 80*2 + 4 = 164, and otherwise a height plus a tile plus the outer
     * gap. A null page also takes the last case. getSpanSize applies the same rules to the current
     * page.
     */
    private final int getRowSpan(Page model) {
        if ((model != null) && (model.getPositionY() == 0)) {
            return getHeight();
        } else if ((model != null) && (!model.isLocked())) {
            return (getHeight() * 2) + getInnerGap();
        } else {
            return getHeight() + getTileSize() + getOuterGap();
        }
    }

    /**
     * Width of the arm across its boxes: tile size for a locked page and height otherwise. variant
     * adds the matching gap.
     */
    private final int getEdgeOffset(Page item, boolean variant) {
        if ((item != null) && (item.isLocked())) {
            return getTileSize() + (variant ? getOuterGap() : 0);
        } else {
            return getHeight() + (variant ? getInnerGap() : 0);
        }
    }

    /**
     * The new entry refers back to this layout; the flags are passed on unchanged in constructor
     * order.
     */
    private final PageSheet createProductEntry(Page page, boolean active, boolean isSecondPart, boolean showLabel) {
        return new PageSheet(page, active, isSecondPart, showLabel, this);
    }

    /**
     * Builds the outline of one product entry and the boxes and pipe pieces inside it, then
     * rotates and moves everything to a corner of bounds. totalPath receives the bare outline and
     * debugPath the same corners widened by the margins of the page's reference rectangle.
     * innerDimensions receives those margins mapped to the rotated sides, and the entry receives
     * its distance from the region edges. bounds and referencePoint are read later without their
     * own null check, so callers must supply them.
     */
    private final void layoutProduct(Polygon totalPath, Polygon debugPath, RectF innerDimensions,
                                     PageSheet model, ToggleState variant, ToggleState totalVariant,
                                     boolean useAlignment, float requiredMargin, Polygon bounds,
                                     PointF referencePoint, boolean side) {
        if ((model != null) && (variant != null) && (totalPath != null) &&
                (debugPath != null) && (innerDimensions != null)) {
            // Both outlines are emptied first so every point added below belongs to this layout.
            totalPath.clear();
            debugPath.clear();
            int baseOffset = getExtent(model.getPage());
            int verticalSpan = getRowSpan(model.getPage());
            int rowCount = model.getPage().getPositionX();
            int columnCount = model.getPage().getPositionY();
            // Locking swaps which of the four toggle states mirror the outline: two states flip an
            // unlocked entry and the other two flip a locked one.
            boolean horzFlip = ((variant.isNeither() || variant.isFirstAndSecond()) && !model.isLocked())
                    || ((variant.isFirstOnly() || variant.isBoth()) && model.isLocked());
            Rect reference = model.getPage().getBounds(side);
            Point localOffset = model.getPage().getAnchor(side);
            // Both outlines start at the origin. The unflipped trace runs down the left edge, then
            // across the bottom with an optional notch, and closes at (baseOffset, 0).
            setPoints(totalPath, debugPath, 0, 0, 0, 0);
            int deflectionIndex;
            float columnWidth;
            boolean rotated;
            if (!horzFlip) {
                float span = verticalSpan;
                setPoints(totalPath, debugPath, 0, span,
                        0, reference.top + verticalSpan + reference.bottom);
                // A second arm, which makes an L-shape, exists when there are columns and either
                // the counts differ or the page is locked. Otherwise the outline is a plain
                // rectangle.
                if ((columnCount != 0) && ((rowCount != columnCount) || model.getPage().isLocked())) {
                    float rowOffset;
                    // Equal counts on a locked page turn the arm: its height comes from the column
                    // span and its width from the edge offset. rotated later swaps the pipe
                    // coordinates.
                    if ((rowCount == columnCount) && model.getPage().isLocked()) {
                        rowOffset = getColumnSpan(model.getPage());
                        columnWidth = getEdgeOffset(model.getPage(), false);
                        rotated = true;
                    } else {
                        columnWidth = getColumnSpan(model.getPage());
                        rowOffset = getEdgeOffset(model.getPage(), true);
                        rotated = false;
                    }
                    deflectionIndex = 0;
                    setPoints(totalPath, debugPath, columnWidth, span,
                            columnWidth + localOffset.x + reference.left,
                            reference.top + verticalSpan + reference.bottom);
                    // Worked trace: baseOffset 310, span 164, columnWidth 100 and rowOffset 84
                    // give the points (0,0), (0,164), (100,164), (100,80), (310,80) and finally
                    // (310,0).
                    float remainingHeight = span - rowOffset;
                    setPoints(totalPath, debugPath, columnWidth, remainingHeight,
                            columnWidth + localOffset.x + reference.left,
                            remainingHeight + reference.top + localOffset.y);
                    setPoints(totalPath, debugPath, baseOffset, remainingHeight,
                            reference.right + baseOffset + reference.left,
                            remainingHeight + reference.top + localOffset.y);
                } else {
                    deflectionIndex = 0;
                    columnWidth = baseOffset;
                    setPoints(totalPath, debugPath, columnWidth, span,
                            reference.right + baseOffset + reference.left,
                            reference.top + verticalSpan + reference.bottom);
                    rotated = false;
                }
            } else {
                deflectionIndex = 0;
                if ((columnCount != 0) && ((rowCount != columnCount) || model.getPage().isLocked())) {
                    float rowOffset;
                    if ((rowCount == columnCount) && model.getPage().isLocked()) {
                        rowOffset = getColumnSpan(model.getPage());
                        columnWidth = getEdgeOffset(model.getPage(), false);
                        rotated = true;
                    } else {
                        columnWidth = getColumnSpan(model.getPage());
                        rowOffset = getEdgeOffset(model.getPage(), true);
                        rotated = false;
                    }
                    float span = verticalSpan;
                    float remainingHeight = span - rowOffset;
                    setPoints(totalPath, debugPath, 0, remainingHeight,
                            0, remainingHeight + reference.top + localOffset.y);
                    float shiftedLeft = baseOffset - columnWidth;
                    setPoints(totalPath, debugPath, shiftedLeft, remainingHeight,
                            reference.right + baseOffset - columnWidth - localOffset.x,
                            remainingHeight + reference.top + localOffset.y);
                    setPoints(totalPath, debugPath, shiftedLeft, span,
                            reference.right + baseOffset - columnWidth - localOffset.x,
                            reference.top + verticalSpan + reference.bottom);
                } else {
                    columnWidth = baseOffset;
                    setPoints(totalPath, debugPath, 0, verticalSpan,
                            0, reference.top + verticalSpan + reference.bottom);
                    rotated = false;
                }
                setPoints(totalPath, debugPath, baseOffset, verticalSpan,
                        reference.right + baseOffset + reference.left,
                        reference.top + verticalSpan + reference.bottom);
            }
            final float extent = baseOffset;
            // Closing corner shared by both branches; debugPath widens only the x value here,
            // because y 0 is the top.
            setPoints(totalPath, debugPath, extent, 0,
                    baseOffset + reference.left + reference.right, 0);
            final List<Polygon> leftPackageList = model.getStartItems();
            final List<Polygon> rightPackageList = model.getEndItems();
            final List<BoxShape> packages = model.getItems();
            final boolean inGroup = model.isLocked();
            final float standardWidth, yOffset, hubWidth;
            // A turned arm swaps tile and height for the row boxes and sets their rotation to 90,
            // or to 270 when flipped.
            if (rotated) {
                standardWidth = getHeight();
                yOffset = getTileSize();
                hubWidth = horzFlip ? 270 : 90;
            } else {
                standardWidth = getTileSize();
                yOffset = getHeight();
                hubWidth = 0;
            }
            // Row boxes are laid out along x from the origin, each standardWidth wide with the
            // tile gap between them.
            layoutSegments(leftPackageList, 0, 0, standardWidth, yOffset, getGap(),
                    hubWidth);
            model.setSelected(horzFlip);
            // Chooses which row box starts the main pipe, which one gets the deflection piece and
            // which one ends the run. Index -1 means none.
            if (rowCount > 0) {
                final int lastIndex = rowCount - 1;
                int startIndex;
                boolean startFirst;
                // In an L-shape with unequal counts, an unflipped entry starts at the last row box
                // and a flipped one at the first.
                if ((columnCount != 0) && (rowCount != columnCount)) {
                    if (!horzFlip) {
                        startIndex = lastIndex;
                        startFirst = true;
                    } else {
                        startIndex = 0;
                        startFirst = false;
                    }
                } else {
                    // Otherwise the start side comes from inGroup XOR horzFlip. With columns
                    // present, the order flag becomes the opposite of that XOR, e.g. inGroup true
                    // and horzFlip false give startIndex 0 but startFirst false.
                    startFirst = inGroup ^ horzFlip;
                    startIndex = startFirst ? 0 : lastIndex;
                    if (columnCount != 0) {
                        startFirst = (inGroup == horzFlip);
                    }
                }
                // deflectionIndex is 0 from the outline step and moves to the last box only under
                // this condition. Without columns it becomes -1, so no row box gets a deflection
                // piece.
                if (columnCount > 0) {
                    if ((rowCount == columnCount) ? (horzFlip ^ inGroup) : horzFlip) {
                        deflectionIndex = lastIndex;
                    }
                } else {
                    deflectionIndex = -1;
                }
                // For example, with 3 rows, start 0 and deflection 2 there is no end piece; with
                // start 2 and deflection -1 the end piece goes on box 0.
                int endIndex = lastIndex;
                if (startIndex == 0) {
                    if (deflectionIndex == lastIndex) {
                        endIndex = -1;
                    }
                } else if ((startIndex == lastIndex) && (deflectionIndex != 0)) {
                    endIndex = 0;
                } else {
                    endIndex = -1;
                }
                final Point start, end;
                start = new Point(getCornerPoint());
                end = new Point(getStartPoint());
                boolean mirrored;
                // For a turned arm, x and y of both points are swapped. Unflipped, x is then
                // mirrored across the box height; flipped, x is left as is and the pieces are
                // drawn mirrored.
                if (rotated) {
                    int temp = start.x;
                    start.x = start.y;
                    start.y = temp;
                    temp = end.x;
                    end.x = end.y;
                    end.y = temp;
                    if (!horzFlip) {
                        final int localSquare = getHeight();
                        start.x = localSquare - start.x;
                        end.x = localSquare - end.x;
                        mirrored = false;
                    } else {
                        ParserDebug.logDebug(TAG, "start:" + start);
                        ParserDebug.logDebug(TAG, "end:" + end);
                        mirrored = true;
                    }
                } else {
                    // Without turning, mirroring happens only for a single square box whose flip
                    // matches its group flag.
                    mirrored = (rowCount == 1) && (rowCount == columnCount) && (horzFlip == inGroup);
                }
                final boolean notFlipped = !horzFlip;
                for (int i = 0; i < rowCount; i++) {
                    final Polygon current = leftPackageList.get(i);
                    PipeType selected;
                    boolean marginLeft, marginRight;
                    // The start box gets a main start piece, or a combined main-to-deflection
                    // piece when it is also the deflection box. Other boxes get extension or
                    // deflection pieces, and the deflection direction follows the flip.
                    if (i == startIndex) {
                        if (i != deflectionIndex) {
                            selected = PipeType.ptMainPackageStart;
                            marginRight = notFlipped;
                            marginLeft = i > 0;
                        } else {
                            selected = PipeType.ptMainToDeflectionPackageStart;
                            if (model.getPage().isLocked()) {
                                marginLeft = !horzFlip;
                            } else {
                                marginLeft = (inGroup == horzFlip);
                            }
                            marginRight = false;
                        }
                    } else if (i != deflectionIndex) {
                        selected = PipeType.ptExtensionPackage;
                        marginRight = notFlipped;
                        marginLeft = false;
                    } else {
                        if (notFlipped) {
                            selected = PipeType.ptDeflectionPackageUp;
                        } else {
                            selected = PipeType.ptDeflectionPackageBottom;
                        }
                        marginLeft = false;
                        marginRight = false;
                    }
                    // Anchor styles take a single piece. Every other box also gets an end piece:
                    // the main end on endIndex, an extension elsewhere.
                    final boolean anchor = selected.isAnchor();
                    final PipeType endStyle;
                    if (!anchor) {
                        if (i == endIndex) {
                            endStyle = PipeType.ptMainPackageEnd;
                        } else {
                            endStyle = PipeType.ptExtensionPackage;
                        }
                    } else {
                        endStyle = PipeType.ptNone;
                    }
                    // Each non-anchor box gets two pieces, the second one split so it sits beside
                    // the first. startFirst puts the selected style first and the end style
                    // second; otherwise the order is reversed.
                    boolean split = false;
                    if (!anchor) {
                        if (startFirst) {
                            addPipe(packages, current, selected, start, end, false,
                                    rotated, mirrored, marginLeft, marginRight);
                            split = true;
                            marginLeft = false;
                            selected = endStyle;
                            marginRight = notFlipped;
                        } else {
                            addPipe(packages, current, endStyle, start, end, false,
                                    rotated, mirrored, false, notFlipped);
                            split = true;
                        }
                    }
                    addPipe(packages, current, selected, start, end, split,
                            rotated, mirrored, marginLeft, marginRight);
                }
            } else {
                deflectionIndex = -1;
            }
            // Last index filled so far; it marks where the column pieces begin in packages and is
            // -1 when the list is empty.
            final int beforeRight = packages.size() - 1;
            float posX, posY, packageWidth, packageHeight, rotation;
            // Column boxes are bottom-aligned at verticalSpan - packageHeight, starting at the
            // left or, when flipped, at extent - columnWidth. Angles are not reduced, so a locked,
            // flipped, turned arm ends at 270 + 90 + 180 = 540.
            if (columnCount > 0) {
                posX = horzFlip ? extent - columnWidth : 0f;
                if (model.getPage().isLocked()) {
                    packageHeight = getHeight();
                    packageWidth = getTileSize();
                    if (horzFlip) {
                        rotation = 270;
                    } else {
                        rotation = 90;
                    }
                } else {
                    packageHeight = getTileSize();
                    packageWidth = getHeight();
                    rotation = 180;
                }
                if (rotated) {
                    rotation += 90;
                    if (horzFlip) {
                        rotation += 180;
                    }
                } else {
                    // Without turning, width and height swap, so an unlocked arm ends with tile
                    // width, box height and rotation 180.
                    final float swap = packageWidth;
                    packageWidth = packageHeight;
                    packageHeight = swap;
                }
                posY = verticalSpan - packageHeight;
            } else {
                posX = 0;
                posY = 0;
                packageWidth = 0;
                packageHeight = 0;
                rotation = 0;
            }
            layoutSegments(rightPackageList, posX, posY, packageWidth, packageHeight,
                    getGap(), rotation);
            final Point start = new Point(getBasePoint());
            final Point end = new Point(getEndPoint());
            final int hubOuterWidth = getTileSize();
            final int hubInnerWidth = getHeight();
            // offset is the column box that gets the deflection piece and offset2 the one that
            // gets the main end. For example, 2 columns, 3 rows and deflection 2 give offset 2 -
            // (3 - 2) = 1 and offset2 0.
            int offset, offset2 = columnCount - 1;
            if (deflectionIndex == 0) {
                offset = 0;
            } else {
                offset = columnCount - (rowCount - deflectionIndex);
                offset2 = 0;
            }
            boolean flag;
            if (columnCount == rowCount) {
                if (!model.getPage().isLocked()) {
                    flag = horzFlip == inGroup;
                } else {
                    flag = !horzFlip;
                }
            } else {
                // For a locked arm with unequal counts, the axes of both points are swapped and
                // the pipe is centred. For example, tile 100 and pipe length 40 give start.x 30
                // and end.x 70 unflipped; flipped with height 80, they give 10 and 50.
                flag = !horzFlip;
                if (model.getPage().isLocked()) {
                    int tmp = start.x;
                    start.x = start.y;
                    start.y = tmp;
                    final int endX = end.x;
                    final int endY = end.y;
                    end.x = endY;
                    end.y = endX;
                    final int pipeLength = endY - start.x;
                    if (!horzFlip) {
                        start.x = hubOuterWidth / 2 - pipeLength / 2;
                    } else {
                        start.x = hubInnerWidth - hubOuterWidth / 2 - pipeLength / 2;
                    }
                    end.x = start.x + pipeLength;
                }
            }
            // Mirrors the row loop for the column boxes; when flag is set, both pieces are added
            // and continue skips the final call.
            for (int i = 0; i < columnCount; i++) {
                final Polygon current = rightPackageList.get(i);
                final PipeType selected;
                final boolean defLeft;
                if (i == offset) {
                    selected = horzFlip ? PipeType.ptDeflectionPackageBottom :
                            PipeType.ptDeflectionPackageUp;
                    defLeft = true;
                } else {
                    selected = PipeType.ptExtensionPackage;
                    defLeft = horzFlip;
                }
                final boolean anchor = selected.isAnchor();
                final PipeType endStyle;
                if (!anchor) {
                    if (i == offset2) {
                        endStyle = PipeType.ptMainPackageEnd;
                    } else {
                        endStyle = PipeType.ptExtensionPackage;
                    }
                } else {
                    endStyle = PipeType.ptNone;
                }
                boolean flagVisible;
                if (anchor) {
                    flagVisible = false;
                } else {
                    if (flag) {
                        addPipe(packages, current, selected, start, end, false, false,
                                false, false, defLeft);
                        addPipe(packages, current, endStyle, start, end, true,
                                false, false, false, horzFlip);
                        continue;
                    }
                    addPipe(packages, current, endStyle, start, end, false,
                            false, false, false, horzFlip);
                    flagVisible = true;
                }
                addPipe(packages, current, selected, start, end, flagVisible,
                        false, false, false, defLeft);
            }
            // Prepares the connector pipes. beginVert is the last row piece if it is a deflection
            // type, else 0. beginHoriz is the first column piece. endVert is the last piece.
            // endHoriz is endVert when that piece is a deflection, else beginHoriz.
            if (packages.size() > 0) {
                int beginVert;
                if (beforeRight >= 0) {
                    if (EnumUtil.isAnyOf(packages.get(beforeRight).getStyle(), PipeType.ptDeflectionPackageUp,
                            new PipeType[]{PipeType.ptDeflectionPackageBottom,
                                    PipeType.ptMainToDeflectionPackageStart})) {
                        beginVert = beforeRight;
                    } else {
                        beginVert = 0;
                    }
                } else {
                    beginVert = -1;
                }
                int beginHoriz, endVert, endHoriz;
                if (columnCount > 0) {
                    beginHoriz = beforeRight >= 0 ? beforeRight + 1 : 0;
                } else {
                    beginHoriz = -1;
                }
                endVert = beginHoriz >= 0 ? packages.size() - 1 : -1;
                if (endVert >= 0) {
                    if (EnumUtil.isAnyOf(packages.get(endVert).getStyle(), PipeType.ptDeflectionPackageUp,
                            new PipeType[]{PipeType.ptDeflectionPackageBottom})) {
                        endHoriz = endVert;
                    } else {
                        endHoriz = beginHoriz;
                    }
                } else {
                    endHoriz = -1;
                }
                // Horizontal pipes go first between row pieces and then between column pieces.
                // Each insertion at the head shifts the later indices, so the running addedCount
                // is added to beginHoriz here and to beginVert and endHoriz below.
                int addedCount = addHorizontalPipes(packages, 0, beforeRight + 1, !horzFlip);
                if (beginHoriz >= 0) {
                    addedCount += addHorizontalPipes(packages, beginHoriz + addedCount, endVert - beginHoriz + 1, horzFlip);
                }
                // A vertical pipe runs from the bottom of the beginVert piece to the top of the
                // endHoriz piece, centred on the latter's x and as wide as the pipe style.
                if ((beginVert >= 0) && (endHoriz >= 0)) {
                    BoxShape connector, val2;
                    connector = packages.get(beginVert + addedCount);
                    val2 = packages.get(endHoriz + addedCount);
                    RectF frame1, frame2;
                    frame1 = connector.getPath().getBounds();
                    frame2 = val2.getPath().getBounds();
                    BoxShape pipe = new BoxShape(PipeType.ptPipeVertical);
                    float globalWidth, right, bottom, left, top;
                    globalWidth = pipe.getStyle().getWidth();
                    Polygon outerBounds2 = pipe.getPath();
                    left = frame2.centerX() - globalWidth / 2;
                    bottom = frame1.bottom;
                    right = globalWidth + left;
                    top = frame2.top;
                    outerBounds2.add(left, bottom);
                    outerBounds2.add(right, bottom);
                    outerBounds2.add(right, top);
                    outerBounds2.add(left, top);
                    outerBounds2.setRotation(0);
                    if ((rowCount == 1) && (rowCount == columnCount)) {
                        outerBounds2.setFilled(model.getPage().isLocked() ? horzFlip : horzFlip ^ inGroup);
                    } else {
                        outerBounds2.setFilled(beginVert > 0);
                    }
                    packages.add(0, pipe);
                }
            }
            // Rotation by toggle state and group flag: Neither gives 0 or 270, Both 180 or 270,
            // FirstAndSecond 180 or 90, FirstOnly 0 or 90, each first value for a grouped entry;
            // any other state gives 0.
            int horzSpan;
            if (variant.isNeither()) {
                horzSpan = inGroup ? 0 : 270;
            } else if (variant.isBoth()) {
                horzSpan = !inGroup ? 270 : 180;
            } else if (variant.isFirstAndSecond()) {
                horzSpan = inGroup ? 180 : 90;
            } else if (variant.isFirstOnly()) {
                horzSpan = inGroup ? 0 : 90;
            } else {
                horzSpan = 0;
            }
            final float angle = horzSpan;
            // Each outline is rotated and then moved so its bounds' top-left lands one unit past
            // referencePoint. The boxes and pieces take totalPath's shift, so they stay aligned
            // with the bare outline.
            debugPath.rotate(angle);
            debugPath.translate(referencePoint.x - debugPath.getBounds().left + 1,
                    referencePoint.y - debugPath.getBounds().top + 1);
            totalPath.rotate(angle);
            final float shiftX = referencePoint.x - totalPath.getBounds().left + 1;
            final float shiftY = referencePoint.y - totalPath.getBounds().top + 1;
            totalPath.translate(shiftX, shiftY);
            for (final Polygon p: leftPackageList) {
                p.rotate(angle);
                p.translate(shiftX, shiftY);
            }
            for (final Polygon p: rightPackageList) {
                p.rotate(angle);
                p.translate(shiftX, shiftY);
            }
            for (final BoxShape b: packages) {
                b.getPath().rotate(angle);
                b.getPath().translate(shiftX, shiftY);
            }
            // Unlocked entries map their margins as if turned a further 180 degrees, e.g. Neither
            // at 270 becomes 90.
            if (!inGroup) {
                horzSpan += 180;
                horzSpan = horzSpan % 360;
            }
            // Copies the reference margins to the sides they end up on after rotation; the flip
            // swaps left with right or top with bottom.
            innerDimensions.setEmpty();
            switch (horzSpan) {
                case 180:
                    innerDimensions.top = reference.bottom;
                    innerDimensions.bottom = reference.top;
                    if (horzFlip) {
                        innerDimensions.left = reference.left;
                        innerDimensions.right = reference.right;
                    } else {
                        innerDimensions.left = reference.right;
                        innerDimensions.right = reference.left;
                    }
                    break;
                case 270:
                    innerDimensions.left = reference.bottom;
                    innerDimensions.right = reference.top;
                    if (!horzFlip) {
                        innerDimensions.top = reference.left;
                        innerDimensions.bottom = reference.right;
                    } else {
                        innerDimensions.top = reference.right;
                        innerDimensions.bottom = reference.left;
                    }
                    break;
                case 90:
                    innerDimensions.left = reference.top;
                    innerDimensions.right = reference.bottom;
                    if (horzFlip) {
                        innerDimensions.top = reference.left;
                        innerDimensions.bottom = reference.right;
                    } else {
                        innerDimensions.top = reference.right;
                        innerDimensions.bottom = reference.left;
                    }
                    break;
                default:
                    innerDimensions.top = reference.top;
                    innerDimensions.bottom = reference.bottom;
                    if (!horzFlip) {
                        innerDimensions.left = reference.left;
                        innerDimensions.right = reference.right;
                    } else {
                        innerDimensions.left = reference.right;
                        innerDimensions.right = reference.left;
                    }
                    break;
            }
            // Only totalPath and its contents move in by the left and top margins, because
            // debugPath already contains the margins in its own corners.
            totalPath.translate(innerDimensions.left, innerDimensions.top);
            for (final Polygon p: leftPackageList) {
                p.translate(innerDimensions.left, innerDimensions.top);
            }
            for (final Polygon p: rightPackageList) {
                p.translate(innerDimensions.left, innerDimensions.top);
            }
            for (final BoxShape b: packages) {
                b.getPath().translate(innerDimensions.left, innerDimensions.top);
            }
            // Both rectangles are copied before the final shift, so the offsets below compare the
            // moved outline with the values from before the move.
            final RectF debugBounds = debugPath.getBounds();
            final RectF box = new RectF(debugBounds.left, debugBounds.top,
                    debugBounds.right, debugBounds.bottom);
            final RectF regionBounds = bounds.getBounds();
            final RectF outerBounds = new RectF(regionBounds.left, regionBounds.top,
                    regionBounds.right, regionBounds.bottom);
            // Each state aligns the widened outline to a different extreme point of bounds. With
            // useAlignment, and only when this state equals totalVariant, the point is pushed
            // inwards by any shortfall of the facing margin below requiredMargin. A state outside
            // the four chains leaves the offset at zero.
            PointF t1;
            final PointF offsetPt = new PointF(0, 0);
            if (!variant.isNeither()) {
                if (variant.isBoth()) {
                    t1 = findExtremePoint(bounds, inGroup, true, false);
                    if ((useAlignment) && (variant.equalsState(totalVariant))) {
                        if (!inGroup) {
                            if (innerDimensions.bottom < requiredMargin) {
                                t1.y -= (requiredMargin - innerDimensions.bottom);
                            }
                        } else if (innerDimensions.left < requiredMargin) {
                            t1.x += (requiredMargin - innerDimensions.left);
                        }
                    }
                    // Subtracting the outline's matching corner gives the move that puts that
                    // corner on t1, e.g. t1 (11,4), left 3 and bottom 9 give (8,-5).
                    t1.x -= box.left;
                    t1.y -= box.bottom;
                    offsetPt.set(t1.x, t1.y);
                } else if (variant.isFirstAndSecond()) {
                    t1 = findExtremePoint(bounds, inGroup, true, true);
                    if ((useAlignment) && (variant.equalsState(totalVariant))) {
                        if (!inGroup) {
                            if (innerDimensions.bottom < requiredMargin) {
                                t1.y -= (requiredMargin - innerDimensions.bottom);
                            }
                        } else if (innerDimensions.right < requiredMargin) {
                            t1.x -= (requiredMargin - innerDimensions.right);
                        }
                    }
                    t1.x -= box.right;
                    t1.y -= box.bottom;
                    offsetPt.set(t1.x, t1.y);
                } else if (variant.isFirstOnly()) {
                    t1 = findExtremePoint(bounds, inGroup, false, true);
                    if ((useAlignment) && (variant.equalsState(totalVariant))) {
                        if (!inGroup) {
                            if (innerDimensions.top < requiredMargin) {
                                t1.y += (requiredMargin - innerDimensions.top);
                            }
                        } else if (innerDimensions.right < requiredMargin) {
                            t1.x -= (requiredMargin - innerDimensions.right);
                        }
                    }
                    t1.x -= box.right;
                    t1.y -= box.top;
                    offsetPt.set(t1.x, t1.y);
                }
            } else {
                t1 = findExtremePoint(bounds, inGroup, false, false);
                if ((useAlignment) && (variant.equalsState(totalVariant))) {
                    if (!inGroup) {
                        if (innerDimensions.top < requiredMargin) {
                            t1.y += (requiredMargin - innerDimensions.top);
                        }
                    } else if (innerDimensions.left < requiredMargin) {
                        t1.x += (requiredMargin - innerDimensions.left);
                    }
                }
                t1.x -= box.left;
                t1.y -= box.top;
                offsetPt.set(t1.x, t1.y);
            }
            debugPath.translate(offsetPt.x, offsetPt.y);
            totalPath.translate(offsetPt.x, offsetPt.y);
            for (final Polygon p: leftPackageList) {
                p.translate(offsetPt.x, offsetPt.y);
            }
            for (final Polygon p: rightPackageList) {
                p.translate(offsetPt.x, offsetPt.y);
            }
            for (final BoxShape b: packages) {
                b.getPath().translate(offsetPt.x, offsetPt.y);
            }
            // The stored offsets are the distances between the moved outline and the region's
            // edges on the aligned corner.
            final RectF offsetBounds = debugPath.getBounds();
            if (!variant.isNeither()) {
                if (variant.isBoth()) {
                    model.setOffsetX(offsetBounds.left - outerBounds.left);
                    model.setOffsetY(offsetBounds.bottom - outerBounds.bottom);
                } else if (variant.isFirstAndSecond()) {
                    model.setOffsetX(outerBounds.right - offsetBounds.right);
                    model.setOffsetY(offsetBounds.bottom - outerBounds.bottom);
                } else if (variant.isFirstOnly()) {
                    model.setOffsetX(outerBounds.right - offsetBounds.right);
                    model.setOffsetY(outerBounds.top - offsetBounds.top);
                }
            } else {
                model.setOffsetX(offsetBounds.left - outerBounds.left);
                model.setOffsetY(outerBounds.top - offsetBounds.top);
            }
        }
    }

    /**
     * A variant passes the filter when its scaled width lies within targetWidth plus or minus the
     * threshold (e.g. 580 to 620 for 600 and 20). With ignoreVariant it must also not exceed
     * stretchWidth. Its total length must not exceed maximumProtrusion, and its smallest and
     * middle sizes must fit under the two limits in either order. A passing variant is then placed
     * once as an active and once as an inactive entry.
     */
    private final boolean tryCandidate(Page sourceProduct,
                                       boolean alternative,
                                       float targetWidth,
                                       float maximumProtrusion,
                                       float important,
                                       float otherImportant,
                                       float stretchWidth,
                                       ToggleState variant,
                                       ToggleState totalVariant,
                                       float misalignmentThreshold,
                                       boolean systemMode,
                                       boolean ignoreVariant,
                                       float hubProtrusion,
                                       Polygon totalClampingBox,
                                       Polygon clampingBox,
                                       PointF origin) {
        AtomicBoolean success = new AtomicBoolean();
        PageSheet product = createProductEntry(sourceProduct, true, systemMode, alternative);
        boolean sameCondition = false;
        if ((getScaledWidth(sourceProduct) >= (targetWidth - misalignmentThreshold))
                && (getScaledWidth(sourceProduct) <= (targetWidth + misalignmentThreshold))
                && ((!ignoreVariant) || (getScaledWidth(sourceProduct) <= stretchWidth))
                && (getTotalLength(product) <= maximumProtrusion)
                && (((getMinSize() <= otherImportant) && (getMedianSize() <= important)) ||
                ((getMinSize() <= important) && (getMedianSize() <= otherImportant)))) {
            // The flag is cleared before the first try because placeProduct only ever sets it; the
            // second try shares the same flag.
            success.set(false);
            placeProduct(product, success, variant, totalVariant, ignoreVariant,
                    hubProtrusion, totalClampingBox, clampingBox, origin, alternative);
            final boolean firstPlaced = success.get();
            placeProduct(createProductEntry(sourceProduct, false, systemMode, alternative), success, variant,
                    totalVariant, ignoreVariant, hubProtrusion, totalClampingBox, clampingBox, origin, alternative);
            sameCondition = firstPlaced || success.get();
            if (ParserDebug.debug && (sameCondition)) {
                ParserDebug.logDebug(TAG, "found product: " + this.getTitle() + "; " + sourceProduct.getName());
            }
        }
        return sameCondition;
    }

    private final void removeAt(int offset) {
        CollectionUtils.removeAtOrNull(installations, offset);
    }

    /**
     * Repeatedly finds the next entry whose scaled width equals targetWidth exactly. It then
     * removes the first earlier entry that is narrower and has the same locked and visible flags,
     * and rescans from the start. The scan stops at the first wider entry, which relies on the
     * ascending span order from sortCandidates. For example, widths [400, 600] with matching flags
     * and target 600 leave [600].
     */
    private final void pruneCandidates(float targetWidth) {
        if (installations != null) {
            int ctr = 0;
            int extraCtr = -1;
            while (ctr < installations.size()) {
                boolean found = false;
                while ((ctr < installations.size()) && (!found)) {
                    if ((getScaledWidth(CollectionUtils.getOrNull(installations, ctr).getPage()) == targetWidth) && (extraCtr < ctr)) {
                        found = true;
                        extraCtr = ctr;
                    } else if (getScaledWidth(CollectionUtils.getOrNull(installations, ctr).getPage()) > targetWidth) {
                        ctr = installations.size();
                    } else {
                        ctr++;
                    }
                }
                if (found && (extraCtr > 0)) {
                    int checkCtr = 0;
                    boolean diffFound = false;
                    while ((checkCtr < extraCtr) && (!diffFound)) {
                        if ((getScaledWidth(CollectionUtils.getOrNull(installations, checkCtr).getPage()) < targetWidth)
                                && (sameShape(checkCtr, extraCtr))) {
                            removeAt(checkCtr);
                            extraCtr--;
                            diffFound = true;
                            ctr--;
                        } else {
                            checkCtr++;
                        }
                    }
                }
                // Restarts from the beginning while the last scan stopped inside the list; the
                // loop ends once a scan runs past the end.
                if (ctr < installations.size()) {
                    ctr = 0;
                }
            }
        }
    }

    /**
     * Extra width alone when disabled, otherwise plus the height of the level that matches the
     * entry (see getLevelOffset).
     */
    private final int getTotalLength(PageSheet item) {
        if (productNode != null) {
            if (!isEnabled()) {
                return productNode.getExtraWidth();
            } else {
                return productNode.getExtraWidth() + getLevelOffset(item);
            }
        } else {
            return 0;
        }
    }

    private final float getCost() {
        return computeCost(null);
    }

    /**
     * Weighted sum of the page count, height, cell width and cell height, each weight looked up
     * from the accessory list by key. A missing key weighs 0. With a null candidate, the current
     * product's page is costed instead.
     */
    private final float computeCost(Page candidate) {
        if (candidate == null) {
            candidate = this.getCurrentProduct().getPage();
        }
        float result = candidate.getPageCount() * getValueFor("952400")
                + candidate.getHeight() * this.getValueByKeys("952402", "952403")
                + candidate.getCellWidth() * getValueByKeys("952405", "952406")
                + candidate.getCellHeight() * getValueFor("952407");
        return result;
    }

    /**
     * Each polygon is cleared and redrawn as an axis-aligned rectangle starting at startX +
     * i*(stepX + gap), stepX wide and stepY tall, and is then given the rotation. For example,
     * step 100 and gap 5 put the boxes at 0, 105 and 210.
     */
    private static final void layoutSegments(List<Polygon> boxes, float startX, float startY,
                                             float stepX, float stepY, float gap, float angle) {
        int ctr = 0, cnt = CollectionUtils.sizeOrZero(boxes);
        while (ctr < cnt) {
            boxes.get(ctr).clear();
            final float start = (ctr * (stepX + gap)) + startX;
            final float end = start + stepX;
            final float bottom = startY + stepY;
            boxes.get(ctr).add(start, startY);
            boxes.get(ctr).add(end, startY);
            boxes.get(ctr).add(end, bottom);
            boxes.get(ctr).add(start, bottom);
            boxes.get(ctr).setRotation(angle);
            ctr++;
        }
    }

    private final String getProductName() {
        return productNode != null ? productNode.getCode() : null;
    }

    /**
     * Bubble sort over the installations list: ascending span, then ascending cost, then ascending
     * Y count. For the same page instance, a locked entry moves before an unlocked one. A swap is
     * done by removing the first entry and reinserting it one place later.
     */
    private final void sortCandidates() {
        if (installations != null) {
            int ctr = 0;
            while (ctr < installations.size()) {
                int ctr2 = 0;
                while (ctr2 < installations.size() - ctr - 1) {
                    final PageSheet prod1 = CollectionUtils.getOrNull(installations, ctr2);
                    final PageSheet prod2 = CollectionUtils.getOrNull(installations, ctr2 + 1);
                    final Page item1 = prod1 != null ? prod1.getPage() : null;
                    final Page item2 = prod2 != null ? prod2.getPage() : null;
                    if (((item1 != item2) && (((item1 != null) && (item2 != null)
                            && (item1.getSpan() > item2.getSpan())) ||
                            ((item1 != null) && (item2 != null) && (item1.getSpan() == item2.getSpan())
                                    && ((computeCost(item1) > computeCost(item2)) ||
                                    ((computeCost(item1) == computeCost(item2)) && (item1.getPositionY() >= item2.getPositionY()))))))
                            || ((item1 == item2) && (prod1 != null) && (!prod1.isLocked())
                            && (prod2 != null) && (prod2.isLocked()))) {
                        installations.remove(ctr2);
                        installations.add(ctr2 + 1, prod1);
                    }
                    ctr2++;
                }
                ctr++;
            }
        }
    }

    private final float getValueFor(String key) {
        return getValueByKeys(key, null);
    }

    /**
     * Returns the value of the first accessory whose id matches either key, ignoring case. An
     * empty second key falls back to the first, and an empty first key, no list or no match gives
     * 0. The loop stops early by setting ctr to the list size.
     */
    private final float getValueByKeys(String key1, String key2) {
        final List<TankInfo> dst = extraAccessories;
        float result = 0.0f;
        if ((dst != null) && (StringUtils.isNotEmpty(key1))) {
            int ctr = 0;
            if (StringUtils.isEmpty(key2)) {
                key2 = key1;
            }
            while (ctr < dst.size()) {
                final TankInfo item = CollectionUtils.getOrNull(dst, ctr);
                if (((item != null) && (StringUtils.equalsIgnoreCase(item.getTankId(), key1)))
                        || ((item != null) && (StringUtils.equalsIgnoreCase(item.getTankId(), key2)))) {
                    result = item.getValue();
                    ctr = dst.size();
                } else {
                    ctr++;
                }
            }
        }
        return result;
    }

    private final String getSecondaryName() {
        return productNode != null ? productNode.getLabel() : null;
    }

    /**
     * Checks the sides in the order left, right, top, bottom and takes the first that matches. A
     * side can match in two ways: the tertiary and secondary states differ, the tertiary state has
     * the side's property and the corner or external flag is set; or the two states are equal, the
     * tertiary state lacks the side's property and variant has the needed value. Without an input,
     * a tertiary state or a heating room the result is psNone.
     */
    private final PortSide getPipeSide(boolean variant) {
        PortSide result;
        ToggleState tertElement = (input != null) ? input.getTertiaryElement() : null;
        ToggleState secElement = (input != null) ? input.getSecondaryElement() : null;
        if (tertElement != null) {
            if (input.isHeatingRoom()) {
                if ((tertElement.isFirst() && (!tertElement.equalsState(secElement))
                        && (input.isCornerError())) || ((tertElement.equalsState(secElement))
                        && (!tertElement.isFirst()) && (variant))) {
                    result = PortSide.psLeft;
                } else if ((tertElement.isNotFirst() && (!tertElement.equalsState(secElement))
                        && (input.isCornerError()))
                        || ((tertElement.equalsState(secElement)) && (!tertElement.isNotFirst()) && (variant))) {
                    result = PortSide.psRight;
                } else if ((tertElement.isSecond() && (!tertElement.equalsState(secElement))
                        && (input.isExternalError())) ||
                        ((tertElement.equalsState(secElement)) && (!tertElement.isSecond()) && (!variant))) {
                    result = PortSide.psTop;
                } else if ((tertElement.isNotSecond() && (!tertElement.equalsState(secElement))
                        && (input.isExternalError())) ||
                        ((tertElement.equalsState(secElement)) && (!tertElement.isNotSecond()) && (!variant))) {
                    result = PortSide.psBottom;
                } else {
                    result = PortSide.psNone;
                }
            } else {
                result = PortSide.psNone;
            }
        } else {
            result = PortSide.psNone;
        }
        return result;
    }

    public final int getDepth() {
        return productNode != null ? productNode.getExtraWidth() : 0;
    }

    /**
     * The resource name is the product code with ".bmp" replaced by ".png", looked up by name
     * under "tankdesign".
     */
    public final int getImageResId(Context context) {
        return FileUtils.getRawResourceIdForName(context,
                StringUtils.replaceNullSafe(FileUtils.toSafeName(getProductName()), ".bmp", ".png"),
                "tankdesign");
    }

    public final int getLength() {
        return productNode != null ? productNode.getWidth() : 0;
    }

    public final int getHeight() {
        return productNode != null ? productNode.getHeight() : 0;
    }

    /**
     * Copies the current product's bounds and raises the side chosen by getPipeSide to the input
     * limit when the limit is larger. For example, side top, top 10 and limit 25 give top 25.
     * Other sides stay as they were.
     */
    public final RectF getPaddedBounds(boolean isLocalBox) {
        PortSide activeSide = getPipeSide(isLocalBox);
        int limit = input != null ? input.getLimit() : 0;
        RectF curr, result;
        curr = getCurrentProduct().getBounds();
        result = new RectF(curr);
        switch (activeSide) {
            case psTop:
                if (limit > curr.top) {
                    result.top = limit;
                }
                break;
            case psLeft:
                if (limit > curr.left) {
                    result.left = limit;
                }
                break;
            case psRight:
                if (limit > curr.right) {
                    result.right = limit;
                }
                break;
            case psBottom:
                if (limit > curr.bottom) {
                    result.bottom = limit;
                }
                break;
            default:
                break;
        }
        return result;
    }

    private static final class FloatComparator implements Comparator<Float> {
        /**
         * Orders floats ascending; equal values are detected with equals before the numeric tests.
         */
        @Override
        public final int compare(Float arg1, Float arg2) {
            if (arg1.equals(arg2)) {
                return 0;
            } else if (arg2 == null) {
                return 1;
            } else if (arg1 < arg2) {
                return -1;
            } else if (arg1 > arg2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sorts the four padded edges and counts each run of equal neighbours. Each run is written as
     * its count, " x ", the value divided by 10 and " cm", with "; " between runs. For example, 0,
     * 0, 800, 1200 give the counts 2, 1 and 1 with the values 0, 80 and 120.
     */
    public final String describeDimensions() {
        RectF bounds = getPaddedBounds(getCurrentProduct().isLocked());
        List<Float> items = new ArrayList<Float>();
        items.add(bounds.left);
        items.add(bounds.top);
        items.add(bounds.right);
        items.add(bounds.bottom);
        Collections.sort(items, new FloatComparator());
        StringBuilder builder = new StringBuilder();
        int ctr = 0, ctr2 = 1, cnt = items.size();
        while (ctr < cnt) {
            if ((ctr < cnt - 1) && (items.get(ctr).compareTo(items.get(ctr + 1)) == 0)) {
                ctr2++;
            } else {
                if (builder.length() > 0) {
                    builder = builder.append("; ");
                }
                builder = builder.append(ctr2);
                builder = builder.append(" x ");
                String curr = StringUtils.formatFloat(MathUtils.safeDivideFloat(items.get(ctr), 10.0f), 0);
                builder = builder.append(curr).append(" cm");
                ctr2 = 1;
            }
            ctr++;
        }
        return builder.toString();
    }

    /**
     * Returns the live installations list, so changes made by the caller act on the candidates
     * directly.
     */
    public final List<PageSheet> getProducts() {
        return installations;
    }

    public final List<String> getLabels() {
        return dataNorm != null ? dataNorm.getNames() : null;
    }

    public final List<TankInfo> getPipeTypes() {
        return extraAccessories;
    }

    public final TankCalculation getItemAt(int column) {
        return CollectionUtils.getOrNull(accessoryItems, column);
    }

    public final int getItemCount() {
        return CollectionUtils.sizeOrZero(accessoryItems);
    }

    public final boolean isEnabled() {
        return (productNode != null) && (productNode.isEnabled());
    }

    /**
     * The current product is cleared first. Every variant is tried plainly, and a fixed, visible
     * variant is tried again with the other flag only if the first try failed, because ||
     * short-circuits. After any success the list is sorted, pruned and its first entry selected;
     * otherwise the current product stays null.
     */
    protected final boolean placeCandidates(float targetWidth, float maximumProtrusion,
                                            float important, float otherImportant,
                                            float stretchWidth, ToggleState variant, ToggleState totalVariant,
                                            float misalignmentThreshold,
                                            boolean alternative, boolean ignoreVariant,
                                            float hubProtrusion, Polygon totalClampingBox,
                                            Polygon clampingBox, PointF origin) {
        installation = null;
        boolean success = false;
        int ctr = 0, cnt = CollectionUtils.sizeOrZero(allVariants);
        while (ctr < cnt) {
            Page curr = CollectionUtils.getOrNull(allVariants, ctr);
            boolean currSuccess = tryCandidate(curr, false, targetWidth, maximumProtrusion,
                    important, otherImportant, stretchWidth, variant, totalVariant,
                    misalignmentThreshold, alternative, ignoreVariant, hubProtrusion,
                    totalClampingBox, clampingBox, origin);
            currSuccess = currSuccess || ((curr != null) && curr.isFixed() && (curr.isVisible())
                    && tryCandidate(curr, true,
                    targetWidth, maximumProtrusion, important, otherImportant, stretchWidth, variant,
                    totalVariant, misalignmentThreshold, alternative, ignoreVariant, hubProtrusion,
                    totalClampingBox, clampingBox, origin));
            if (currSuccess) {
                success = true;
            }
            ctr++;
        }
        if (success) {
            sortCandidates();
            pruneCandidates(targetWidth);
            selectCurrent(0);
        } else {
            installation = null;
        }
        return success;
    }

    /**
     * Adds nothing to the inherited behaviour.
     */
    @Override
    protected final void mergeVariants(List<Page> allVariants) {
        super.mergeVariants(allVariants);
    }

    /**
     * Rebuilds the lookup list used for cost weights: the base accessories followed by typeList. A
     * null typeList leaves the list empty, without the base accessories.
     */
    protected final void setPipeTypes(List<TankInfo> typeList) {
        extraAccessories = null;
        extraAccessories = new ArrayList<TankInfo>();
        if (typeList != null) {
            int ctr = 0;
            while (ctr < accessories.size()) {
                final TankInfo current = accessories.get(ctr);
                extraAccessories.add(current);
                ctr++;
            }
            ctr = 0;
            while (ctr < typeList.size()) {
                final TankInfo current = typeList.get(ctr);
                extraAccessories.add(current);
                ctr++;
            }
        }
    }

    public final PageSheet getCurrentProduct() {
        return installation;
    }

    /**
     * Reports 1 when disabled or nothing is selected, otherwise the selected page's span.
     */
    public final int getProductCount() {
        if ((!isEnabled()) || (installation == null)) {
            return 1;
        } else {
            return installation.getPage().getSpan();
        }
    }

    public final String getDescription() {
        return productNode != null ? productNode.getTitle() : null;
    }

    /**
     * Clamps the index to the list, e.g. 5 with three entries selects index 2 and -1 selects 0; an
     * empty list clears the selection.
     */
    public final void selectCurrent(int index) {
        if (installations != null) {
            int filtered = MathUtils.clampInt(index, 0, installations.size() - 1);
            installation = installations.size() > 0 ? installations.get(filtered) : null;
        }
    }

    public final void setCurrentProduct(PageSheet prod) {
        installation = prod;
    }

    public final String getTitle() {
        return dataNorm != null ? dataNorm.getArticleNumber() : null;
    }

    /**
     * Wraps each item with the current page and passes its flagged state inverted and as is; a
     * non-empty list therefore needs a current product.
     */
    public final void setItems(List<TankInfo> items) {
        accessoryItems = null;
        accessoryItems = new ArrayList<TankCalculation>();
        if (CollectionUtils.sizeOrZero(items) != 0) {
            int ctr = 0;
            while (ctr < items.size()) {
                final TankInfo current = items.get(ctr);
                accessoryItems.add(new TankCalculation(current, installation.getPage(),
                        !current.isFlagged(), current.isFlagged()));
                ctr++;
            }
        }
    }

    public final int getTileSize() {
        return productNode != null ? productNode.getLength() : 0;
    }

    public final List<String> getTexts() {
        return dataNorm != null ? dataNorm.getTexts() : null;
    }

    /**
     * Same length rules as getExtent, applied to the current page, but only when enabled and the
     * page has a non-empty name; otherwise the plain node length is returned.
     */
    public final int getPackedLength() {
        int total;
        if (productNode == null) {
            return 0;
        } else {
            total = productNode.getLength();
            int alt = productNode.getHeight();
            final Page item = installation != null ? installation.getPage() : null;
            if (this.isEnabled() && (item != null) && (StringUtils.isNotEmpty(item.getName()))) {
                return ((item.getPositionX() < item.getPositionY()) ||
                        (item.isLocked())) ? ((!item.isLocked()) ?
                        item.getPositionY() * total + (item.getPositionY() - 1) * getGap() :
                        ((item.getPositionX() * total + (item.getPositionX() - 1) * getGap()) <
                                (item.getPositionY() * alt + (item.getPositionY() - 1) * getInnerGap())
                                ? (item.getPositionY() * alt + (item.getPositionY() - 1) * getInnerGap())
                                : (item.getPositionX() * total + (item.getPositionX() - 1) * getGap()))) :
                        item.getPositionX() * total + (item.getPositionX() - 1) * getGap();
            } else {
                return total;
            }
        }
    }

    /**
     * Same as getTotalLength for the current product.
     */
    public final int getOuterLength() {
        if (productNode == null) {
            return 0;
        } else {
            final int h = productNode.getExtraWidth();
            return this.isEnabled() ? h + getLevelOffset(getCurrentProduct()) : h;
        }
    }

    /**
     * Span times node width when enabled, which needs a current product.
     */
    public final int getTotalSize() {
        int total;
        if (productNode == null) {
            return 0;
        } else {
            total = productNode.getWidth();
            return this.isEnabled() ? installation.getPage().getSpan() * total : total;
        }
    }

    /**
     * Same rules as getRowSpan applied to the current page. When enabled it needs a current
     * product.
     */
    public final int getSpanSize() {
        int v;
        if (productNode == null) {
            return 0;
        } else {
            v = productNode.getHeight();
            if (this.isEnabled()) {
                final Page item = installation.getPage();
                if (item.getPositionY() == 0) {
                    return v;
                } else if (!item.isLocked()) {
                    return (v * 2) + getInnerGap();
                } else {
                    return v + productNode.getLength() + getOuterGap();
                }
            } else {
                return v;
            }
        }
    }

    /**
     * Enabled entries pay the span times the scale plus the cost of the current page, e.g. span 2,
     * scale 150 and cost 30 give 330; disabled ones pay the scale alone.
     */
    public final float getTotalWidth() {
        if (isEnabled()) {
            return (installation.getPage().getSpan() * getScale()) + getCost();
        }
        return getScale();
    }

    /**
     * The resource name is the node label followed by ".png", looked up under "tankdesign".
     */
    public final int getPreviewResId(Context context) {
        return FileUtils.getRawResourceIdForName(context,
                StringUtils.joinWithDelimiter("", this.getSecondaryName(), ".png"), "tankdesign");
    }
}
