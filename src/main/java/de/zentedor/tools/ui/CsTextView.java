/*
 * Extends TextView so that its text is built from formatting settings read from custom attributes:
 * prefix, suffix, unit, letter case, decimals, a trailing colon and whether a zero is shown. The
 * starting text comes from a raw value parsed according to a declared text type, or from a
 * string-array resource joined with a separator. The numeric setValue overloads format the number
 * and pass it to setValue(String), which assembles the final text. Horizontal and vertical scroll
 * offsets and a caret flag are saved in a custom state. On restore the state is held as pending
 * and applied, clamped to the measured size, in the next onLayout that runs before the view has
 * finished a layout; requestFocus then refuses one focus request.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import app.res.misc.AttrIds;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.util.MathUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.CaseType;
import de.zentedor.tools.ui.fragment.TextType;

public class CsTextView extends TextView {

	/**
	 * The styleable id array is used by both constructors; the two-argument constructor names it
	 * CsTextView.attrs because its parameter attrs hides this field.
	 */
	private static final int[] attrs = AttrIds.CsTextView;

	/**
	 * Null scroll fields mean that axis was not saved and must not be restored.
	 */
	private static final class SavedScrollState extends BaseSavedState {

		Integer scrollX = null;
		Integer scrollY = null;
		boolean selectionActive = false;

		public static final Parcelable.Creator<SavedScrollState> CREATOR = new Parcelable.Creator<SavedScrollState>() {

			@Override
			public final SavedScrollState createFromParcel(final Parcel in) {
				return new SavedScrollState(in);
			}

			@Override
			public final SavedScrollState[] newArray(final int size) {
				return new SavedScrollState[size];
			}
		};

		/**
		 * Reads scrollX, scrollY, then the flag, the same order writeToParcel writes them;
		 * changing one order without the other corrupts restored state.
		 */
		private SavedScrollState(final Parcel in) {
			super(in);

			scrollX = ParcelUtils.readIntegerNullable(in);
			scrollY = ParcelUtils.readIntegerNullable(in);
			selectionActive = ParcelUtils.readFlag(in);
		}

		private SavedScrollState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public final void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);

			ParcelUtils.writeIntegerNullable(out, scrollX);
			ParcelUtils.writeIntegerNullable(out, scrollY);
			ParcelUtils.writeFlag(out, selectionActive);
		}
	}

	/**
	 * Stays false while the constructor parses attributes, so setTextCaseType re-cases the current
	 * text only after construction has finished.
	 */
	private boolean initialized = false;
	private String unit = null;
	private boolean localizedOutput = true;
	private boolean showZeroValue = true;

	private boolean appendColon = false;
	private int decimals = 1;

	private CaseType textCaseType = CaseType.ctNormal;

	private String prefix = null;
	private String suffix = null;

	/**
	 * pendingState waits for onLayout, skipFocus blocks a single requestFocus, and layoutFlag
	 * stands in for isLaidOut before API 19.
	 */
	private SavedScrollState pendingState = null;
	private boolean skipFocus = false;
	private boolean layoutFlag = false;

	public CsTextView(final Context context) {
		super(context);

		applyAttributes(BaseLayout.obtainContextAttributes(context, attrs));
	}

	public CsTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(BaseLayout.obtainStyledAttributes(context, attrs, CsTextView.attrs));
	}

	/**
	 * The value is only collected in the loop and applied after it, so prefix, suffix, unit and
	 * case are already known whatever order the attributes come in.
	 */
	private final void applyAttributes(final TypedArray a) {
		if (a != null) {

			String value = null;
			String sep = null;
			int resId = 0;

			TextType textType = TextType.ttString;
			// Overrides the field default of 1, so when no decimals attribute is set, float and
			// double values are shown with zero decimals.
			decimals = 0;

			try {
				final int N = a.getIndexCount();
				for (int i = 0; i < N; ++i) {
					final int attr = a.getIndex(i);
					if (attr == AttrIds.CsTextView_value) {
						value = a.getString(attr);
					}
					else if (attr == AttrIds.CsTextView_textCase) {
						textCaseType = CaseType.fromName(a.getString(attr));
					}
					else if (attr == AttrIds.CsTextView_unit) {
						unit = a.getString(attr);
					}
					else if (attr == AttrIds.CsTextView_showZeroValue) {
						showZeroValue = a.getBoolean(attr, true);
					}
					else if (attr == AttrIds.CsTextView_localized) {
						localizedOutput = a.getBoolean(attr, true);
					}
					else if (attr == AttrIds.CsTextView_decimals) {
						decimals = a.getInt(attr, decimals);
					}
					else if (attr == AttrIds.CsTextView_appendColon) {
						appendColon = a.getBoolean(attr, false);
					}
					else if (attr == AttrIds.CsTextView_prefix) {
						prefix = a.getString(attr);
					}
					else if (attr == AttrIds.CsTextView_suffix) {
						suffix = a.getString(attr);
					}
					else if (attr == AttrIds.CsTextView_textType) {
						textType = TextType.fromName(a.getString(attr));
					}
					else if (attr == AttrIds.CsTextView_textRes) {
						resId = a.getResourceId(attr, 0);
					}
					else if (attr == AttrIds.CsTextView_separator) {
						sep = a.getString(attr);
					}
					else {
						if (ParserDebug.debug) {
							ParserDebug.logInfo(this, "Unhandled Index: " + attr);
						}
					}
				}
			}
			finally {
				// Recycled in finally because the array is not read after the loop, even if an
				// attribute read throws.
				a.recycle();
			}

			// jetzt noch nachsehen, ob der Wert direkt aus dem TypedArray geholt
			// werden kann bzw. ob er eine Html-Codierung enthaelt

			switch (textType) {
				// Integer values go through setValue(int), which always formats with 0 decimals
				// and ignores the decimals attribute.
				case ttInteger:
					setValue(StringUtils.parseInt(value));
				break;

				case ttFloat:
					setValue(StringUtils.parseFloat(value));
				break;

				case ttDouble:
					setValue(StringUtils.parseDouble(value));
				break;

				// In the layout editor the raw markup is shown through setValue; at runtime
				// setHtml sets the parsed spans directly, with no prefix, suffix, unit or case
				// applied.
				case ttHtml:
					if (this.isInEditMode()) {
						if (StringUtils.isNotEmpty(value)) {
							setValue(value);
						}
					}
					else {
						setHtml(value);
					}
				break;

				case ttString:
				default:
					if (StringUtils.isNotEmpty(value)) {
						setValue(value);
					}
					else {
						if (resId != 0) {
							// Used only when no value attribute is given; the array entries are
							// joined with the separator, or with a single space if none is set.
							setValue(StringUtils.joinWithDelimiter(sep == null ? " " : sep, StringUtils.getStringArrayResource(this.getContext(), resId)));
						}
					}
				break;
			}
		}

		// Also covers text that setValue never produced, such as HTML text or text taken from the
		// standard text attribute when value was empty.
		if (appendColon) {
			setText(StringUtils.ensureSuffix(this.getText().toString(), ":"));
		}

		// With a vertical scrollbar enabled, ScrollingMovementMethod makes the text scroll by
		// touch.
		if (this.isVerticalScrollBarEnabled()) {
			this.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		initialized = true;
	}

	/**
	 * Before API 19 the first call after attach returns false and sets layoutFlag, and later calls
	 * return true; onAttachedToWindow resets it.
	 */
	private final boolean isLaidOutCompat() {
		if (Build.VERSION.SDK_INT >= 19) {
			return isLaidOut();
		}
		if (layoutFlag) {
			return true;
		}
		return !(layoutFlag = true);
	}

	private final void setFormattedValue(final double value, final int decimals) {
		// A zero with showZeroValue off becomes the empty string, which setValue(String) turns
		// into empty text with no prefix or unit.
		setValue((value == 0) && !showZeroValue ? "" :
				localizedOutput ? StringUtils.formatDouble(value, decimals) :
						MathUtils.formatFixed(value, decimals)
		);
	}

	public final String getTextString() {
		return this.getText().toString();
	}

	public final String getUnit() {
		return unit == null ? "" : unit;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Resetting the flag makes the first layout after reattaching count as not yet laid out on
		// older platforms.
		layoutFlag = false;
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Saved offsets are capped by the measured size; for example a saved scrollY of 900 with a
		// measured height of 400 scrolls to 400. The pending state is then dropped, so later
		// layouts don't scroll again.
		if (!isLaidOutCompat()) {
			final SavedScrollState ss = pendingState;
			if (ss != null) {
				final Integer scrollX = ss.scrollX;
				final Integer scrollY = ss.scrollY;

				if ((scrollX != null) || (scrollY != null)) {
					if (scrollX != null) {
						if (scrollY != null) {
							scrollTo(Math.min(scrollX.intValue(), getMeasuredWidth()), Math.min(scrollY.intValue(), getMeasuredHeight()));
						}
						else {
							setScrollX(Math.min(scrollX.intValue(), getMeasuredWidth()));
						}
					}
					else {
						setScrollY(Math.min(scrollY.intValue(), getMeasuredHeight()));
					}
				}
				pendingState = null;
			}
		}
	}

	@Override
	public final void onRestoreInstanceState(final Parcelable state) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onRestoreInstanceState");
		}

		// Only this class's own state is unwrapped; any other Parcelable goes unchanged to
		// TextView.
		if (state instanceof SavedScrollState) {
			final SavedScrollState ss = (SavedScrollState) state;

			super.onRestoreInstanceState(ss.getSuperState());

			skipFocus = ss.selectionActive;
			pendingState = ss;

			// Forces a layout pass so that onLayout can apply the pending scroll offsets.
			requestLayout();
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		final boolean noSelection = !hasSelection();

		// True only for a collapsed caret, with start equal to end and at least 0, in focused
		// selectable text.
		final boolean saveState = (isTextSelectable() && noSelection && super.isFocused() && (super.getSelectionStart() >= 0) && (super.getSelectionStart() == super.getSelectionEnd()));

		final boolean scrollState = noSelection && isHorizontalScrollBarEnabled();
		final boolean scrollStateY = noSelection && isVerticalScrollBarEnabled();

		// Save vertical and horizontal scroll state and selection state.
		if (!scrollState && !scrollStateY && !saveState) {
			// Returning the plain superclass state keeps the parcel free of this class's extra
			// fields when there is nothing to restore.
			return superState;
		}

		final SavedScrollState ss = new SavedScrollState(superState);

		// An axis without an enabled scrollbar is stored as null, so onLayout leaves it alone.
		ss.scrollX = scrollState ? getScrollX() : null;
		ss.scrollY = scrollStateY ? getScrollY() : null;

		ss.selectionActive = saveState;

		return ss;
	}

	@Override
	public boolean requestFocus(final int direction, final Rect previouslyFocusedRect) {
		// Declines exactly one request after a restore with an active caret; the flag clears
		// itself.
		if (skipFocus) {
			skipFocus = false;
			return false;
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	public final void setDecimals(final int decimals) {
		// Negative values become 0; the setting affects only the float and double overloads.
		this.decimals = MathUtils.maxInt(decimals, 0);
	}

	public final void setHtml(final Spanned value) {
		this.setText(value == null ? "" : value);
	}

	public final void setHtml(final String value) {
		this.setHtml(StringUtils.htmlToSpanned(this.getContext(), value));
	}

	public final void setLocalizedOutput(final boolean localizedOutput) {
		this.localizedOutput = localizedOutput;
	}

	public final void setShowZeroValue(final boolean showZeroValue) {
		this.showZeroValue = showZeroValue;
	}

	public final void setTextCaseType(final CaseType textCaseType) {
		// Null falls back to the first case type. Re-casing works on the whole current text,
		// including the prefix, suffix and unit.
		this.textCaseType = textCaseType == null ? CaseType.fromOrdinal(0) : textCaseType;

		if (initialized) {
			setText(this.textCaseType.apply(this.getTextString()));
		}
	}

	public final void setUnit(final int resId) {
		// A missing resource yields null, which removes the unit.
		setUnit(StringUtils.getStringResourceOrDefault(this.getContext(), resId, null));
	}

	public final void setUnit(final String unit) {
		this.unit = unit;
	}

	public final void setValue(final double value) {
		setFormattedValue(value, decimals);
	}

	public final void setValue(final float value) {
		setFormattedValue(value, decimals);
	}

	public final void setValue(final int value) {
		setFormattedValue(value, 0);
	}

	public final void setValue(final String value) {
		// Null or empty input gives empty text with no prefix, suffix or unit. Otherwise, for
		// example, prefix "ca. ", value "5", no suffix and unit "kg" give "ca. 5 kg" before the
		// colon and case are applied.
		String text = "";
		if (StringUtils.isNotEmpty(value)) {
			text = ((prefix == null) ? "" : prefix) +
					value +
					((suffix == null) ? "" : suffix) +
					(StringUtils.isNotEmpty(unit) ? (" " + unit) : "");
			if (appendColon) {
				text = StringUtils.ensureSuffix(text, ":");
			}
		}
		this.setText(textCaseType.apply(text));
	}
}
