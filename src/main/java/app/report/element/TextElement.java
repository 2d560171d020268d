/*
 * Abstract base for report elements. Each element keeps a layout rectangle, optional content
 * insets, a text style, alignment and a z-index, and takes missing style values from its container
 * when inheritFrom runs. layout calls inheritFrom first, then places rect at the given offset with
 * the given width and a height equal to the vertical insets. Subclasses then resize or shift it
 * through growHeight, setHeight and moveRect. The padding helpers derive the inner area by
 * subtracting the sides of getContentBounds from rect.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.ParserDebug;
import app.report.style.BandKind;
import app.report.style.TextAlign;
import app.report.style.VerticalAlign;
import app.util.MathUtils;

public abstract class TextElement {
	private static final String TAG = "a";

	private RectF contentBounds = null;
	private boolean autoSize = false;
	private Integer zIndex = null;

	protected TextStyle textStyle = null;
	protected TextAlign format = null;
	protected VerticalAlign verticalAlign = null;
	protected boolean enabled = false;
	protected RectF rect = new RectF(0, 0, 0, 0);
	protected int priority = 0;
	protected boolean fixed = false;

	protected TextElement() {}

	/**
	 * The text style is copied, so edits to the copy's style do not reach the source. The
	 * contentBounds RectF is shared by reference.
	 */
	protected TextElement(TextElement el) {
		if (el != null) {
			contentBounds = el.contentBounds;
			autoSize = el.autoSize;
			textStyle = TextStyle.copyOf(el.textStyle);
			format = el.format;
			verticalAlign = el.verticalAlign;
			zIndex = el.zIndex;
			enabled = el.enabled;
			rect.set(el.rect);
			priority = el.priority;
			fixed = el.fixed;
		}
	}

	/**
	 * Only null fields take the container's values, and a missing container z-index becomes -1.
	 * The final merge runs even without a container. In that case merge(style, null) returns the
	 * element's own style, or a new empty style if it had none.
	 */
	private static final void mergeDefaults(TextElement el, TextElement container) {
		if (el != null) {
			if (container != null) {
				if (el.textStyle == null) {
					el.textStyle = TextStyle.copyOf(container.textStyle);
				}
				if (el.format == null) {
					el.format = container.format;
				}
				if (el.verticalAlign == null) {
					el.verticalAlign = container.verticalAlign;
				}
				if (el.zIndex == null) {
					el.zIndex = (container.zIndex != null) ? container.zIndex : -1;
				}
				if (el.contentBounds == null) {
					el.contentBounds = container.contentBounds;
				}
			}
			el.textStyle = TextStyle.merge(el.textStyle,
					container != null ? container.textStyle : null);
		}
	}

	/**
	 * True when a writer exists and the thread is either null or not interrupted.
	 */
	protected static final boolean canProceed(ReportWriter writer, Thread thr) {
		return writer != null && (!(thr != null) || !thr.isInterrupted());
	}

	/**
	 * Sum of the top and bottom insets; for example, insets with top 3 and bottom 5 give 8.
	 */
	private final float getVerticalPadding() {
		RectF bounds = getContentBounds();
		return bounds.top + bounds.bottom;
	}

	protected static final BandKind getDefaultSection() {
		return BandKind.rsecDetail;
	}

	public final void setAutoSize(boolean value) {
		autoSize = value;
	}

	protected void inheritFrom(TextContainer container) {
		mergeDefaults(this, container);
	}

	protected abstract TextElement copy();

	protected void draw(Context context, ReportWriter writer, TextContainer container, Thread thr) {
		canProceed(writer, thr);
	}

	/**
	 * Calls the writer only when this element has its own z-index and that index differs from the
	 * container's, where an unset container index counts as -1. With a null container, any set
	 * z-index triggers the call.
	 */
	protected final void drawText(ReportWriter writer, TextContainer container, Thread thr) {
		if ((zIndex != null) && ((container == null) || (!(getZIndex() == container.getZIndex())))) {
			writer.drawText("", rect.height(), rect, null, getDefaultSection(),
					TextAlign.taDefault, 0, zIndex, "Arial");
		}
	}

	/**
	 * Acts only when autoSize is on and the new height is larger. The bottom is extended first,
	 * then the rect shifts down by the full growth for bottom alignment, by half for center, and
	 * not at all otherwise. For example, growing from 20 to 30 with vaCenter moves both top and
	 * bottom down by 5.
	 */
	protected void growHeight(float newHeight) {
		if (autoSize) {
			float oldHeight = rect.height();
			if (newHeight > oldHeight) {
				float diff = newHeight - oldHeight;
				rect.bottom = rect.top + newHeight;
				if (verticalAlign != null) {
					switch (verticalAlign) {
					case vaBottom:
						break;
					case vaCenter:
						diff = MathUtils.safeDivideFloat(diff, 2);
						break;
					default:
						diff = 0;
						break;
					}
				} else {
					diff = 0;
				}
				if (!(diff == 0)) {
					moveRect(false, diff);
				}
			}
		}
	}

	/**
	 * Reports -1 for an unset z-index, the same default mergeDefaults assigns.
	 */
	protected final int getZIndex() {
		return (zIndex != null) ? zIndex : -1;
	}

	/**
	 * Creates and keeps an empty style on first access, so callers can set properties on the
	 * returned object directly.
	 */
	public final TextStyle getTextStyle() {
		if (!(textStyle != null)) {
			textStyle = new TextStyle();
		}
		return textStyle;
	}

	/**
	 * Each side is pulled in by its matching inset; for example, rect 0,0,100,50 with insets
	 * 2,3,4,5 gives 2,3,96,45.
	 */
	protected final RectF getInnerRect() {
		RectF bounds = getContentBounds();
		return new RectF(rect.left + bounds.left, rect.top + bounds.top, rect.right - bounds.right,
				rect.bottom - bounds.bottom);
	}

	protected RectF copyRect() {
		return new RectF(rect);
	}

	protected RectF getContentBounds() {
		return (contentBounds != null) ? contentBounds : new RectF(0, 0, 0, 0);
	}

	protected final float subtractPadding(float value) {
		return value - getVerticalPadding();
	}

	protected final float getInnerWidth() {
		return rect.width() - getHorizontalPadding();
	}

	protected final float getHorizontalPadding() {
		RectF bounds = getContentBounds();
		return (bounds != null) ? bounds.left + bounds.right : 0;
	}

	protected abstract boolean needsLayout();

	/**
	 * The rect is placed at dpi, or at the origin when dpi is null, with the given width. Its
	 * height starts as the vertical insets alone, and subclasses grow it from there.
	 */
	protected void layout(float width, float height, PointF dpi, TextContainer container,
	                      boolean squared, boolean inRow, Point sizeHint,
	                      String debugTag, Thread thr, int index, boolean fixed) {
		inheritFrom(container);
		float left = (dpi != null) ? dpi.x : 0;
		float top = (dpi != null) ? dpi.y : 0;
		rect.left = left;
		rect.top = top;
		rect.right = left + width;
		rect.bottom = top + getVerticalPadding();
	}

	/**
	 * Only vertical moves change rect; a horizontal request leaves it as it is.
	 */
	protected void moveRect(boolean horizontal, float dpi) {
		if (!horizontal) {
			ParserDebug.logDebug(TAG, "move Rect: " + dpi + "px");
			rect.top += dpi;
			rect.bottom += dpi;
		}
	}

	public final void setFormat(TextAlign value) {
		format = value;
	}

	public final void setZIndex(int value) {
		zIndex = value;
	}

	protected void setHeight(float value, boolean constrain) {
		rect.bottom = rect.top + value;
	}

	protected final void setWidth(float value) {
		rect.right = rect.left + value;
	}

	public final void setTextStyle(TextStyle value) {
		textStyle = TextStyle.copyOf(value);
	}

	/**
	 * Adds the horizontal insets back, the inverse of getInnerWidth.
	 */
	protected final void setInnerWidth(float value) {
		rect.right = rect.left + value + getHorizontalPadding();
	}

	public final void setContentBoundsLtrb(float left, float top, float right, float bottom) {
		contentBounds = new RectF(left, top, right, bottom);
	}

	/**
	 * Stores a copy, so later changes to the caller's RectF do not alter the insets; null clears
	 * them.
	 */
	public final void setContentBounds(RectF value) {
		contentBounds = (value != null) ? new RectF(value) : null;
	}
}
