/*
 * Holds the lines of a report text block, wraps them to the available width during layout and
 * draws each wrapped line as its own text run. layout must run before draw, because it fills
 * wrappedLines and linesHeight. computeLayout turns those into a start position, a per-row height
 * and a step between rows. draw then places each row horizontally by the alignment and passes it
 * to the ReportWriter before the inherited drawing runs. Copies duplicate both line lists, so a
 * clone never shares them with its source.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.ParserDebug;
import app.report.style.TextAlign;
import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.MathUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LinesText extends TextElement {

	/** TAG für Debugging-Ausgaben. */
	private static final String TAG = LinesText.class.getSimpleName();
	/**
	 * Source lines as the caller set them; in setup mode this is the caller's own list, not a
	 * copy.
	 */
	private List<String> lines = null;
	/**
	 * Lines after wrapping, produced by the last layout pass; the same list is cleared and
	 * refilled on each pass.
	 */
	private List<String> wrappedLines = null;
	/**
	 * Total measured height of wrappedLines, spacing included, from the last layout pass.
	 */
	private float linesHeight = 0.0f;

	protected LinesText() {
		super();
	}

	protected LinesText(LinesText from) {
		super(from);
		if (from != null) {
			if (from.lines != null) {
				lines = new ArrayList<String>();
				lines.addAll(from.lines);
			} else {
				lines = null;
			}
			if (from.wrappedLines != null) {
				wrappedLines = new ArrayList<String>();
				wrappedLines.addAll(from.wrappedLines);
			} else {
				wrappedLines = null;
			}
			linesHeight = from.linesHeight;
		}
	}

	protected LinesText(String inText) {
		this();
		setText(inText);
	}

	/**
	 * The start y follows the vertical alignment: the top by default, the bottom minus linesHeight
	 * for vaBottom, and for vaCenter the middle of the inner rect minus half of linesHeight.
	 * Example: top 0, bottom 100 and linesHeight 40 give y 30 when centred and 60 at the bottom.
	 */
	private final LineLayout computeLayout() {
		final LineLayout ret = new LineLayout();
		if (textStyle != null) {
			ret.bounds.set(getInnerRect());
			ret.position.set(ret.bounds.left, ret.bounds.top);
			if (verticalAlign != null) {
				switch (verticalAlign) {
				case vaBottom: {
					ret.position.y = ret.bounds.bottom - linesHeight;
					break;
				}
				case vaCenter: {
					ret.position.y += (ret.bounds.bottom - ret.position.y) / 2;
					ret.position.y -= linesHeight / 2f;
					break;
				}
				}
			}
			if (wrappedLines != null) {
				ret.lineCount = wrappedLines.size();
				// Spreads the measured height over the rows after taking out the spacing between
				// them: linesHeight 50, 3 rows and spacing 4 give (50 - 2*4) / 3 = 14 per row, and
				// advance then steps 14 + 4 = 18.
				ret.gap = MathUtils.safeDivideFloat(linesHeight - (ret.lineCount - 1)
						* textStyle.getLineSpacing(), ret.lineCount);
				ret.lineHeight = textStyle.getLineSpacing();
			} else {
				// Without a text style lineCount also stays 0, so draw never reaches the textStyle
				// calls inside its loop.
				ret.lineCount = 0;
			}
		}
		return ret;
	}

	public final void setText(String value) {
		setTextLines(StringUtils.splitLines(value));
	}

	/**
	 * With isSetup the given list is kept by reference, so later changes by the caller show up
	 * here; otherwise its items are copied into a new list. A null value leaves lines null.
	 */
	public void setLines(List<String> value, boolean isSetup) {
		lines = null;
		if (value != null) {
			if (isSetup) {
				if (lines != value) {
					lines = value;
				}
			} else {
				lines = new ArrayList<String>();
				lines.addAll(value);
			}
		}
	}

	public final void setTextLines(String... value) {
		setLines(ArrayUtils.toList(value), true);
	}

	@Override
	protected LinesText copy() {
		ParserDebug.logWarn(TAG, "Clone element: " + CollectionUtils.getOrNull(lines, 0));
		return new LinesText(this);
	}

	@Override
	protected final void draw(Context context, ReportWriter output,
			TextContainer container, Thread cancelCheck) {
		if (canProceed(output, cancelCheck) && (wrappedLines != null)) {
			final TextAlign localTextAlign = format != null ? format
					: TextAlign.taDefault;
			final LineLayout layout = computeLayout();
			for (int i = 0; i < layout.lineCount; i++) {
				final String line = wrappedLines.get(i);
				final float width = textStyle.measureStringWidth(line);
				float offsetX;
				switch (localTextAlign) {
				case taRightJustify:
					offsetX = getInnerRect().width() - width;
					break;
				case taCenter:
					offsetX = (getInnerRect().width() - width) / 2f;
					break;
				default:
					offsetX = 0;
					break;
				}
				// Each row gets a rect as tall as the per-row height, starting at the current
				// cursor position.
				RectF rc = new RectF(layout.position.x + offsetX,
						layout.position.y,
						layout.position.x + offsetX + width,
						layout.position.y + layout.gap);
				output.drawText(line, textStyle.getSize(), rc,
						textStyle.getStyleFlags(), getDefaultSection(),
						localTextAlign, textStyle.getColor(), getZIndex(),
						textStyle.getFontFamily());
				layout.advance();
			}
		}
		// The inherited drawing runs even when no lines were drawn.
		super.draw(context, output, container, cancelCheck);
	}

	@Override
	protected final boolean needsLayout() {
		return true;
	}

	@Override
	protected void layout(float layoutWidth, float layoutHeight,
			PointF pageOffset, TextContainer container, boolean widthStatic,
			boolean heightStatic, Point adaptSize, String childName,
			Thread cancelCheck, int computeCount, boolean applyLayout) {
		super.layout(layoutWidth, layoutHeight, pageOffset, container,
				widthStatic, heightStatic, adaptSize, childName, cancelCheck,
				computeCount, applyLayout);
		// The wrapped lines are rebuilt on every pass, so repeated layouts don't append
		// duplicates.
		if (wrappedLines == null) {
			wrappedLines = new ArrayList<String>();
		} else {
			wrappedLines.clear();
		}
		// The available width leaves out the horizontal padding. Without a text style the size is
		// zero and wrappedLines stays empty.
		final PointF newHeight = textStyle != null ? textStyle.measureLines(
				lines, layoutWidth - getHorizontalPadding(), true,
				wrappedLines, applyLayout) : new PointF(0, 0);
		linesHeight = newHeight.y;
		// The element grows downward by the text height, on top of what the inherited layout set.
		rect.bottom += linesHeight;
		if (applyLayout) {
			setInnerWidth(newHeight.x);
		}
	}

	/**
	 * Cursor state for one draw call, built fresh by computeLayout, so drawing never changes the
	 * element's stored layout.
	 */
	private static final class LineLayout {

		private final PointF position = new PointF(0, 0);
		private final RectF bounds = new RectF(0, 0, 0, 0);
		private int lineCount = 0;
		/** Höhe je Zeile. */
		private float gap = 0.0f;
		/** Abstand zwischen den Zeilen. */
		private float lineHeight = 0.0f;

		/**
		 * Moves to the next row by one row height plus the line spacing.
		 */
		private final void advance() {
			position.y += lineHeight + gap;
		}
	}
}
