/*
 * Extends CsTextView and picks a pixel text size no larger than a maximum, so the text fits the
 * available width within a line limit, and with autoFit also fits the available height. onMeasure
 * passes the width from the measure spec, minus horizontal padding, to a FittedTextLayout. That
 * layout splits the text at line breaks, shares the line limit among the pieces, and lets each
 * TextLine lower the size in 1px steps, measured with a private Paint copy, never going below
 * minTextSize. The result is cached per text and width, and the setters that change size limits or
 * the line limit drop the cache.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.res.misc.AttrIds;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class CsTextViewFitted extends CsTextView {

	private static final int[] attrs3 = AttrIds.CsTextViewFitted;

	/**
	 * Holds one hard line of text; the word array and builders are created once and reused on
	 * later fits.
	 */
	private static final class TextLine {

		private String[] words = null;
		private List<String> wrappedLines = null;

		private StringBuilder lineBuilder = null;
		private StringBuilder prevBuilder = null;
		private final String text;

		private TextLine(final String text) {
			super();
			this.text = StringUtils.nullToEmpty(text);
		}

		/**
		 * Returns a size no greater than maxTextSize. Text that already fits is unchanged. One
		 * allowed line or a single word shrinks until the whole text fits. More words than lines
		 * runs a greedy wrap at falling sizes. Otherwise each word must fit a line by itself.
		 */
		private final float fitPart(final CsTextViewFitted holder, final int width, final float maxTextSize, final int maxLines) {
			float result = maxTextSize;

			// A width of zero or less, or a size already at the minimum, returns the input size
			// unchanged.
			if ((width > 0) && (result > holder.minTextSize)) {
				holder.paint.setTextSize(result);

				if (holder.paint.measureText(text) > width) {
					if (maxLines <= 1) {
						result = fitWord(holder, width, text, result);
					}
					else {
						if (words == null) {
							words = StringUtils.splitNullSafe(text, " ");
						}
						if (words.length <= 1) {
							result = fitPart(holder, width, result, 1);
						}
						else {
							if (words.length > maxLines) {
								if (wrappedLines == null) {
									wrappedLines = new ArrayList<String>();
								}
								if (lineBuilder == null) {
									lineBuilder = new StringBuilder();
								}
								if (prevBuilder == null) {
									prevBuilder = new StringBuilder();
								}

								for (; ; ) {
									boolean mustShrink = false;
									int wordCounter = 0;

									wrappedLines.clear();
									lineBuilder.setLength(0);
									prevBuilder.setLength(0);

									holder.paint.setTextSize(result);

									for (int i = 0, I = words.length; i < I; ++i) {
										if (lineBuilder.length() > 0) {
											lineBuilder.append(' ');
										}
										lineBuilder.append(words[i]);
										++wordCounter;

										// If adding a word overflows, a lone word is kept as its
										// own line; otherwise the words before it form the line
										// and i is stepped back so the overflowing word starts the
										// next one. Example: "aa bb cc" where only "aa bb" fits
										// gives two lines.
										if (holder.paint.measureText(lineBuilder.toString()) > width) {
											if (wordCounter <= 1) {
												wrappedLines.add(lineBuilder.toString());
											}
											else {
												wrappedLines.add(prevBuilder.toString());
												// the overflowing word starts the next line
												--i;
											}

											wordCounter = 0;

											lineBuilder.setLength(0);
											prevBuilder.setLength(0);

											continue;
										}
										if (prevBuilder.length() > 0) {
											prevBuilder.append(' ');
										}
										prevBuilder.append(words[i]);
									}
									if (lineBuilder.length() > 0) {
										wrappedLines.add(lineBuilder.toString());
									}
									// Too many lines lowers the size by 1px and wraps again; once
									// the minimum is reached that size is accepted even if lines
									// still overflow.
									if (wrappedLines.size() > maxLines) {
										result -= 1;
										if (result <= holder.minTextSize) {
											result = holder.minTextSize;
										}
										else {
											mustShrink = true;
										}
									}
									lineBuilder.setLength(0);
									prevBuilder.setLength(0);
									wrappedLines.clear();

									if (!mustShrink) {
										break;
									}
								}
							}
							else {
								// There are at least as many lines as words here, so each word is
								// fitted alone; the size only falls, so the widest word decides.
								for (final String word : words) {
									result = fitWord(holder, width, word, result);
								}
							}
						}
					}
				}
			}
			return result;
		}

		/**
		 * Lowers the size 1px at a time while the word is wider than width. For example, starting
		 * at 20 with a word that first fits at 17, it returns 17, and it never returns less than
		 * the minimum.
		 */
		private static final float fitWord(final CsTextViewFitted holder, final int width, final String word, final float maxTextSize) {
			float result = maxTextSize;

			do {
				holder.paint.setTextSize(result);
				if ((result > holder.minTextSize) && (holder.paint.measureText(word) > width)) {
					result -= 1;

					if (result <= holder.minTextSize) {
						result = holder.minTextSize;
						break;
					}
				}
				else {
					break;
				}
			}
			while (true);

			return result;
		}
	}

	/**
	 * Caches the result of one text for the last width; a new text needs a new instance.
	 */
	private static final class FittedTextLayout {

		private final String text;
		private final TextLine[] parts;
		private Integer lastSize;
		private float lastResult = 0;

		private FittedTextLayout(final String text) {
			super();

			this.text = text;

			final String[] lines = StringUtils.splitLines(text);

			parts = new TextLine[lines.length];
			for (int i = 0, I = parts.length; i < I; ++i) {
				parts[i] = new TextLine(lines[i]);
			}
		}

		private final boolean matchesText(final String text) {
			return StringUtils.equalsNullSafe(this.text, text);
		}

		private final float computeTextSize(final CsTextViewFitted holder, final int maxWidth) {
			// Repeated measures at the same width reuse the last size. Changed size limits are not
			// noticed here, so the setters discard the whole cache.
			if ((lastSize != null) && (lastSize.intValue() == maxWidth)) {
				return lastResult;
			}

			lastSize = maxWidth;

			float result = holder.maxTextSize;

			if (parts.length > 0) {
				// Aufteilen
				final int maxLines = holder.maxLines;

				// Example with maxLines 5 and 2 parts: the first part gets 3 lines and the second
				// gets 2. With maxLines 2 and 3 parts, part is 0, so the first gets 2 and each
				// later part still gets 1. Each part starts from the previous result, so the
				// smallest size wins.
				if ((maxLines > 1) && (parts.length != 1)) {
					if (maxLines == Integer.MAX_VALUE) {
						for (final TextLine textLine : parts) {
							result = textLine.fitPart(holder, maxWidth, result, maxLines);
						}
					}
					else {
						final int part = maxLines / parts.length;
						final int first = part + (maxLines % parts.length);

						final int rest = (part > 0) ? part : 1;

						result = parts[0].fitPart(holder, maxWidth, result, first);

						for (int i = 1; i < parts.length; ++i) {
							result = parts[i].fitPart(holder, maxWidth, result, rest);
						}
					}
				}
				else {
					// Reached with one line allowed or a single part; only the first part is
					// fitted, and it is given the full line limit.
					result = parts[0].fitPart(holder, maxWidth, result, maxLines);
				}
			}

			return (lastResult = result);
		}
	}

	/**
	 * The private Paint is used only for measuring, so changing its size never alters the view's
	 * drawing paint.
	 */
	private Paint paint;
	private int maxLines = 1;
	private int minTextSize;
	private float maxTextSize;
	private FittedTextLayout layoutCache = null;

	private boolean autoFit = false;

	public CsTextViewFitted(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(BaseLayout.obtainStyledAttributes(context, attrs, CsTextViewFitted.attrs3));
	}

	private final void applyAttributes(final TypedArray a) {
		// Copies the paint and text size after the superclass has applied the text attributes, so
		// maxTextSize is the size set in the layout.
		paint = new Paint();
		paint.set(this.getPaint());

		maxTextSize = getTextSize();
		minTextSize = 2;

		if (a != null) {
			try {
				maxLines = a.getInt(AttrIds.CsTextViewFitted_maxLines, 1);
				minTextSize = a.getDimensionPixelSize(AttrIds.CsTextViewFitted_minTextSize, minTextSize);
				autoFit = a.getBoolean(AttrIds.CsTextViewFitted_autoFit, autoFit);

				// Keeps the minimum at 1px or more so the 1px shrink loops always stop above zero.
				if (minTextSize < 1) {
					minTextSize = 1;
				}
			}
			finally {
				a.recycle();
			}
		}

		// Normalizes the parsed value and passes it to TextView as well.
		setMaxLines(maxLines);
	}

	private final void fitTextToWidth(final String text, final int width) {
		if (width > 0) {
			int value = width - this.getPaddingLeft() - this.getPaddingRight();

			if ((layoutCache == null) || !layoutCache.matchesText(text)) {
				layoutCache = new FittedTextLayout(text);
			}

			// Calls the superclass setter, because this class's override would replace maxTextSize
			// with the fitted size and drop the cache.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutCache.computeTextSize(this, value));
		}
	}

	public final float getMaxTextSize() {
		return maxTextSize;
	}

	public final int getMinTextSize() {
		return minTextSize;
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an unspecified width there is nothing to fit, so the text keeps its current size.
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			fitTextToWidth(getText().toString(), parentWidth);

			if (autoFit) {
				final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				if ((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY)) {
					final int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
					// Measuring with an unspecified height gives the natural text height; the loop
					// then lowers the size 1px at a time until it fits parentHeight or reaches
					// minTextSize.
					final int mode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					super.onMeasure(widthMeasureSpec, mode);
					if ((parentHeight > 0) && (getMeasuredHeight() > parentHeight)) {
						float textSize = getTextSize();

						boolean retry = true;
						do {
							super.onMeasure(widthMeasureSpec, mode);
							if ((textSize > minTextSize) && (getMeasuredHeight() > parentHeight)) {
								--textSize;
								super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							}
							else {
								retry = false;
							}
						}
						while (retry);
					}
				}
			}
		}

		// The final measure uses the original specs and whatever size the steps above chose.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void setMaxLines(final int maxLines) {
		// A value of zero or less means no line limit and is stored as Integer.MAX_VALUE, which
		// computeTextSize handles by letting each part use it in full.
		super.setMaxLines((maxLines <= 0) ? Integer.MAX_VALUE : maxLines);
		this.maxLines = (maxLines <= 0) ? Integer.MAX_VALUE : maxLines;
		layoutCache = null;
	}

	public final void setMaxTextSize(final int maxTextSizeValue) {
		maxTextSize = maxTextSizeValue;
		layoutCache = null;
	}

	public final void setMinTextSize(final int minTextSizeValue) {
		minTextSize = minTextSizeValue < 1 ? 1 : minTextSizeValue;
		layoutCache = null;
	}

	@Override
	public final void setTextSize(final int unit, final float textSize) {
		super.setTextSize(unit, textSize);
		// Reads the size back in pixels, so a size given in any unit becomes the new upper limit
		// for fitting.
		maxTextSize = getTextSize();
		layoutCache = null;
	}
}
