/*
 * Holds font settings for report text and measures text. Each setting is optional, so merge can
 * fill unset ones from a parent style. getPaint builds the typeface on demand and configures one
 * static Paint for this style's size. measureLines turns source lines into output lines,
 * optionally wrapping them through splitText, and returns total width and height. The Paint, the
 * bounds Rect and the maximum-width holder are static, so measurements on different instances
 * share and overwrite that state.
 */
package app.report.element;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.report.style.FontStyle;
import app.util.EnumUtil;
import app.util.MathUtils;
import app.util.StringUtils;
import app.article.ParserDebug;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class TextStyle {
	/**
	 * Running widest measured line, reset to 0 at the start of each measureLines and raised by
	 * both the wrapping and the non-wrapping paths.
	 */
	private static final AtomicReference<Float> maxMeasuredWidth = new AtomicReference<>(Float.valueOf(0));

	private static Paint sPaint = null;
	private static Rect sTextBounds = null;

	private static final char[] SEPARATORS = new char[] {
			' ',
			'-',
			'/'
	};
	private static final String TAG = TextStyle.class.getSimpleName();

	private Float size = null;
	private String fontFamily = null;
	private EnumSet<FontStyle> styleFlags = null;
	private Float lineSpacing = null;
	private Integer color = null;
	private Typeface typeface = null;

	public TextStyle() {
	}

	/**
	 * The styleFlags set is shared with the source rather than copied, and the cached typeface is
	 * carried over too.
	 */
	public TextStyle(TextStyle style) {
		if (style != null) {
			size = style.size;
			fontFamily = style.fontFamily;
			styleFlags = style.styleFlags;
			lineSpacing = style.lineSpacing;
			color = style.color;
			typeface = style.typeface;
		}
	}

	protected static final TextStyle copyOf(TextStyle ts) {
		return (ts != null) ? new TextStyle(ts) : null;
	}

	/**
	 * Bold and italic map to the Typeface style constants and are summed, so both together give
	 * the bold-italic value. With no flags, the normal style 0 is used.
	 */
	private final Typeface createTypeface() {
		int flags = 0;
		if (styleFlags != null) {
			flags = (styleFlags.contains(FontStyle.fsBold) ? Typeface.BOLD : flags)
					+ (styleFlags.contains(FontStyle.fsItalic) ? Typeface.ITALIC : 0);
		}
		return Typeface.create(fontFamily, flags);
	}

	/**
	 * Returns 0,0 when the paint is missing, the text is empty or size is unset. The static Rect
	 * is created once and reset before each use.
	 */
	private final Point measureText(Paint p, String text) {
		Point result = new Point(0, 0);
		if ((p != null) && (StringUtils.length(text) > 0) && (size != null)) {
			if (!(sTextBounds != null)) {
				sTextBounds = new Rect(0, 0, 0, 0);
			} else {
				sTextBounds.set(0, 0, 0, 0);
			}
			p.measureText(text, 0, text.length());
			p.getTextBounds(text, 0, text.length(), sTextBounds);
			// bounds width plus a fixed 5px margin
			result.set(Math.abs(sTextBounds.width() + 5),
					Math.abs(sTextBounds.height()));
		}
		return result;
	}

	/**
	 * The height comes from the full Latin alphabet plus the line. Short or empty lines therefore
	 * still get the full ascender-to-descender height. Only empty text with isEmpty true yields 0.
	 */
	private final float measureLineHeight(Paint p, String text, boolean isEmpty) {
		float height = 0;
		if (StringUtils.length(text) > 0 || !isEmpty) {
			height = measureText(p, "abcdefghijklmnopqrstuvwxyz"
					+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + StringUtils.nullToEmpty(text)).y;
		}
		return height;
	}

	/**
	 * The typeface is cached per instance until the font family or style flags change. Text size 0
	 * is used when size is unset.
	 */
	private final Paint getPaint() {
		float sz = 0;
		if (!(typeface != null)) {
			typeface = createTypeface();
		}
		if (size != null) {
			sz = size;
		}
		if (!(sPaint != null)) {
			sPaint = new Paint();
		}
		sPaint.setTextSize(sz);
		sPaint.setTypeface(typeface);
		return sPaint;
	}

	// Wraps on SEPARATORS[sepIndex]; parts still too wide fall back to the next
	// separator and, after the last one, to breaking between characters.
	private final void splitText(Paint paint, String s, float width,
	                             List<String> lines, int sepIndex, AtomicReference<Float> maxWidth) {
		// Past the last separator, the text is broken between characters. Each step takes the
		// longest prefix narrower than width, shrinking one character at a time, but always at
		// least one character, so the loop always advances.
		if (sepIndex >= SEPARATORS.length) {
			String str = s;
			while (str.length() > 0) {
				int len = str.length();
				String tmpStr;
				float measuredWidth;
				do {
					tmpStr = str.substring(0, len);
					measuredWidth = measureWidth(paint, tmpStr);
					len--;
				} while (!(tmpStr.length() <= 1) && !(measuredWidth < width));
				lines.add(tmpStr);
				if (measuredWidth > maxWidth.get()) {
					maxWidth.set(measuredWidth);
				}
				// Keeps the rest after the emitted piece; the end index reduces to str.length().
				str = str.substring(tmpStr.length(), tmpStr.length() + str.length() - tmpStr.length());
				ParserDebug.logDebug(TAG, "getTextSizeSplit: nText: " + str + ",tmpText: " + tmpStr);
			}
		} else {
			// ll indexes the output line currently being built for this call.
			int ll = lines.size();
			String pre = "";
			String suff = "";
			String[] splitted = StringUtils.splitByChar(s, SEPARATORS[sepIndex]);
			int length = splitted.length;
			// For the space separator, the space is re-inserted as a prefix when pieces are
			// joined, so it disappears at line breaks. For the other separators, it is appended
			// after each piece.
			if (sepIndex == 0) {
				pre = "" + SEPARATORS[sepIndex];
			} else {
				suff = "" + SEPARATORS[sepIndex];
			}

			int i = 0;
			// An input with no pieces still produces one empty output line.
			if (length == 0) {
				lines.add("");
			}
			while (i < length) {
				if (i == length - 1) {
					suff = "";
				}
				lines.add(splitted[i] + suff);
				i++;
				// Greedily appends the following pieces while the joined line's measured width
				// does not exceed width.
				while ((i < length) && (!(measureWidth(paint, lines.get(ll) + pre +
						splitted[i] + suff) > width))) {
					lines.set(ll, lines.get(ll) + pre + splitted[i] + suff);
					if (++i == length - 1) {
						suff = "";
					}
				}
				boolean skip = false;
				float textWidth = measureWidth(paint, lines.get(ll));
				// A line still wider than width and longer than one character is removed and
				// re-split with the next separator. ll then jumps to the end of the list so the
				// next line starts after those results.
				if (!(lines.get(ll).length() <= 1) && (textWidth > width)) {
					String item = lines.get(ll);
					lines.remove(ll);
					splitText(paint, item, width, lines, sepIndex + 1, maxWidth);
					ll = lines.size();
					skip = true;
				}
				if (!skip) {
					// Only lines kept as they are update the running maximum here; re-split lines
					// update it inside the recursive call.
					if (textWidth > maxWidth.get()) {
						maxWidth.set(textWidth);
					}
					ll++;
				}
			}
		}
	}

	private final float measureWidth(Paint p, String s) {
		return measureText(p, s).x;
	}

	/**
	 * ts1 itself is returned when it already has line spacing, a non-empty family, a size and
	 * flags; its color is not checked, so an unset color is not filled then. Otherwise a copy of
	 * ts1 takes each null field from ts2, and its typeface is cleared so it gets rebuilt. An empty
	 * family blocks the shortcut but is not replaced, because filling tests only for null. If
	 * either argument is null, the result is ts1 as is, or a new copy of ts2, which is empty when
	 * both are null.
	 */
	protected static final TextStyle merge(TextStyle ts1, TextStyle ts2) {
		TextStyle result = null;
		if ((ts1 != null) && (ts2 != null)) {
			boolean full = (ts1.lineSpacing != null)
					&& StringUtils.isNotEmpty(ts1.fontFamily)
					&& (ts1.size != null)
					&& (ts1.styleFlags != null);
			if (full) {
				result = ts1;
			} else {
				result = new TextStyle(ts1);
				result.typeface = null;
				if (!(result.lineSpacing != null)) {
					result.lineSpacing = ts2.lineSpacing;
				}
				if (!(result.fontFamily != null)) {
					result.fontFamily = ts2.fontFamily;
				}
				if (!(result.size != null)) {
					result.size = ts2.size;
				}
				if (!(result.styleFlags != null)) {
					result.styleFlags = ts2.styleFlags;
				}
				if (!(result.color != null)) {
					result.color = ts2.color;
				}
			}
		} else {
			if (ts1 != null) {
				result = ts1;
			} else {
				result = new TextStyle(ts2);
			}
		}
		return result;
	}

	protected final Integer getColor() {
		return (color != null) ? color : Color.BLACK;
	}

	protected final float getLineSpacing() {
		return (lineSpacing != null) ? lineSpacing : 0;
	}

	protected final String getFontFamily() {
		return fontFamily;
	}

	protected final float getSize() {
		return (size != null) ? size : 0;
	}

	protected final EnumSet<FontStyle> getStyleFlags() {
		return styleFlags;
	}

	/**
	 * Clears lines, then adds each source line's height multiplied by the number of output lines
	 * it produced, with a minimum of 1. Line spacing is added between all output lines. Width is
	 * sizeHint, unless grow is set and the widest line is narrower, in which case it is widest
	 * plus 1. For example, two lines of height 10, one wrapping into two, with spacing 2: y = 10*2
	 * + 10*1 + 2*2 = 34. Null inputs give 0,0.
	 */
	protected final PointF measureLines(List<String> source, float sizeHint,
	                                    boolean useHigh, List<String> lines, boolean grow) {
		if ((lines != null) && (source != null)) {
			lines.clear();
			PointF size = new PointF(0, 0);
			Paint p = getPaint();
			size.x = sizeHint;
			size.y = 0;
			maxMeasuredWidth.set(0.0f);

			for (int i = 0, n = source.size(); i < n; i++) {
				String line = StringUtils.nullToEmpty(source.get(i));
				// Output line count before this source line, used to find how many lines it added.
				int lines_length = MathUtils.maxInt(lines.size(), 0);
				float h = measureLineHeight(p, line, false);
				if (useHigh) {
					splitText(p, line, sizeHint, lines, 0, maxMeasuredWidth);
				} else {
					lines.add(line);
					float lineWidth = measureWidth(p, line);
					if (lineWidth > maxMeasuredWidth.get()) {
						maxMeasuredWidth.set(lineWidth);
					}
				}
				// The minimum of 1 charges at least one line height per source line, even if
				// nothing was added.
				int length = MathUtils.maxInt(lines.size() - lines_length, 1);
				size.y += h * length;
			}
			int total = MathUtils.maxInt(lines.size(), 1);
			size.y += getLineSpacing() * (total - 1);
			if ((grow) && (maxMeasuredWidth.get() < sizeHint)) {
				size.x = maxMeasuredWidth.get() + 1;
			}
			return size;
		}
		return new PointF(0, 0);
	}

	/**
	 * The result includes the same fixed margin measureText adds to every width.
	 */
	protected final float measureStringWidth(String text) {
		return measureWidth(getPaint(), text);
	}

	public final void setColor(int value) {
		color = value;
	}

	public final void setLineSpacing(float value) {
		lineSpacing = value;
	}

	/**
	 * Clearing the typeface makes getPaint rebuild it for the new family.
	 */
	public final void setFontFamily(String value) {
		fontFamily = value;
		typeface = null;
	}

	/**
	 * Negative sizes are clamped to 0.
	 */
	public final void setSize(float value) {
		size = Math.max(value, 0);
	}

	public final void setStyleFlags(EnumSet<FontStyle> value) {
		styleFlags = value;
		typeface = null;
	}

	/**
	 * Goes through setStyleFlags, so the cached typeface is cleared here as well.
	 */
	public final void setStyle(FontStyle... values) {
		setStyleFlags(EnumUtil.enumSetOf(values));
	}
}
