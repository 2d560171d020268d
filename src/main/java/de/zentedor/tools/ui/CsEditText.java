/*
 * Extends EditText so that it handles its own editor-action, focus and text-watcher callbacks and
 * forwards them to listeners stored in its own fields. It formats numeric values from the decimals
 * and zero-display settings, and moves focus by a numeric tab order offset by the nearest layout
 * ancestor that declares one. Changes are reported only when the text differs from the last
 * reported string, which is kept in SavedData and carried through instance state, so a restored
 * view does not report unchanged text again. The constructor must bind the view as its own
 * listener before attributes are applied.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import app.res.misc.AttrIds;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.util.MathUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.TextType;

public class CsEditText extends EditText implements TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher {

	private static final int[] styleableAttrs = AttrIds.CsEditText;

	/**
	 * Follows focusSearch in the given direction and recurses past disabled views, so the result
	 * is enabled or null; any exception is logged and yields null.
	 */
	private static final View findNextFocusable(View currentView, int direction) {
		if (currentView != null) {
			try {
				View view = currentView.focusSearch(direction);
				if (view != null && !view.isEnabled()) {
					view = findNextFocusable(view, direction);
				}
				return view;
			} catch (Exception e) {
				ParserDebug.logError(currentView, e, true);
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Only the three layout types shown can supply a tab-order base; a null or any other parent
	 * gives -1, which callers treat as no base at this level.
	 */
	private static final int parentTabOrderBegin(ViewParent parent) {
		if (parent != null) {
			if (parent instanceof CsLinearLayout) {
				return ((CsLinearLayout)parent).getTabOrderBegin();
			} else if (parent instanceof CsRelativeLayout) {
				return ((CsRelativeLayout)parent).getTabOrderBegin();
			} else if (parent instanceof BaseLayout) {
				return ((BaseLayout)parent).getTabOrderBegin();
			}
		}
		return -1;
	}
	
	/**
	 * Called from notifyTextChanged whenever the text differs from the last reported value, both
	 * on editor actions and on focus loss.
	 */
	public interface CsEditTextListener {
		void onEditTextChanged(CsEditText editText, String text);
	}
	
	/**
	 * Unlike CsEditTextListener, called only on editor actions, never on focus loss.
	 */
	public interface CsEditTextValueListener {
		void onValueChanged(CsEditText editText, String text);
	}
	
	/**
	 * Receives the TextWatcher callbacks only while set through setOnCsTextChangeListener;
	 * onTextChanged is not forwarded.
	 */
	public interface CsTextWatcher {
		void onAfterTextChanged(CsEditText editText, Editable editable);
		void onBeforeTextChanged(CsEditText editText, CharSequence s, int start, int count, int after);
	}
	
	private CsEditTextListener textListener = null;
	private CsEditTextValueListener valueListener = null;
	/**
	 * External listeners; the framework-level slots hold this view, and these are consulted only
	 * for cases the view does not handle itself.
	 */
	private TextView.OnEditorActionListener editorActionListener = null;
	private View.OnFocusChangeListener focusChangeListener = null;
	
	private boolean showZeroValue = true;
	private boolean showEndingZeros = true;
	/**
	 * A tabOrder of -1 means no tab order; parentTabOrder caches the ancestor base, looked up once
	 * on first use and marked by tabOrderResolved.
	 */
	private boolean tabOrderResolved = false;
	private boolean forceActionDone = false;
	/**
	 * The default of 1 applies only without styled attributes; applyAttributes replaces it with 0
	 * when the attribute is absent.
	 */
	private int decimals = 1;
	private int tabOrder = -1;
	private int parentTabOrder = -1;
	private boolean passwordMode = false;
	private boolean keepFocusOnDone = false;
	
	private CsTextWatcher textChangeWatcher = null;
	private SavedData savedData = null;
	
	/**
	 * bindSelfListeners runs first; applyAttributes may call setText, and because no CsTextWatcher
	 * is registered yet, that initial text reaches no watcher.
	 */
	public CsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindSelfListeners();
		applyAttributes(ViewUtils.obtainStyledAttributes(getContext(), attrs, styleableAttrs));
	}

	/**
	 * The super setters are used because this class's own overrides ignore this and store other
	 * listeners aside.
	 */
	private final void bindSelfListeners() {
		super.setOnEditorActionListener(this);
		super.setOnFocusChangeListener(this);
	}
	
	/**
	 * The password attribute wins over textType; numeric types always set a parsed value, while
	 * other types set the text only when value is non-empty. A password field with no value gets
	 * the literal text "password".
	 */
	private final void applyAttributes(TypedArray arr) {
		if (arr != null) {
			String postValue;
			boolean f;
			try {
				tabOrder = arr.getInt(AttrIds.CsEditText_tabOrder, tabOrder);
				showZeroValue = arr.getBoolean(AttrIds.CsEditText_showZeroValue, showZeroValue);
				showEndingZeros = arr.getBoolean(AttrIds.CsEditText_showEndingZeros, showEndingZeros);
				decimals = arr.getInt(AttrIds.CsEditText_decimals, 0);
				forceActionDone = arr.getBoolean(AttrIds.CsEditText_forceActionDone, forceActionDone);
				passwordMode = arr.getBoolean(AttrIds.CsEditText_signed, passwordMode);
				keepFocusOnDone = arr.getBoolean(AttrIds.CsEditText_keepFocusOnDone, keepFocusOnDone);
				postValue = arr.getString(AttrIds.CsEditText_hintSuffix);
				f = arr.getBoolean(AttrIds.CsEditText_hintSuffixSpaced, false);
				String value = arr.getString(AttrIds.CsEditText_value);
				boolean password = arr.getBoolean(AttrIds.CsEditText_password, false);
				TextType tt = TextType.fromName(arr.getString(AttrIds.CsEditText_textType));
				if (!password) {
					switch (tt) {
					case ttInteger:
						setValue(StringUtils.parseInt(value));
						break;
					case ttFloat:
						setValue(StringUtils.parseFloat(value));
						break;
					case ttDouble:
						setValue(StringUtils.parseDouble(value));
						break;
					default:
						if (StringUtils.isNotEmpty(value)) {
							setValue(value);
						}
						break;
					}
				} else {
					if (!StringUtils.isNotEmpty(value)) {
						value = "password";
					}
					this.setPassword(value);
				}
			} finally {
				// Recycled in finally so the array is returned even if a setter throws; postValue
				// and f are read beforehand so they survive it.
				arr.recycle();
			}
			// The suffix is added only to a non-empty hint; for example hint "Weight" with suffix
			// "kg" gives "Weightkg", or "Weight kg" when spaced.
			if (StringUtils.isNotEmpty(postValue)) {
				final CharSequence hint = getHint();
				if (hint != null && hint.length() > 0) {
					if (f) {
						setHint(new StringBuilder().append(hint).append("").append(' ').append(postValue).toString());
					} else {
						setHint(new StringBuilder().append(hint).append(postValue).toString());
					}
				}
			}
		}
	}
	
	// Moves the focus on to the next field for IME_ACTION_NEXT.
	private static final boolean handleDoneAction(TextView view, int actionId, KeyEvent event) {
		// f records whether the tab-order target accepted focus; if not, the search falls back to
		// the view to the right, then the one below.
		boolean f = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			View vw = findNextTabTarget(view, View.FOCUS_FORWARD);
			if (vw != null) {
				f = vw.requestFocus();
			}
			if (!f) {
				vw = null;
				try {
					vw = findNextFocusable(view, View.FOCUS_RIGHT);
				} catch (ClassCastException e) { }
				if (vw != null) {
					vw.requestFocus(View.FOCUS_RIGHT);
				} else if (!f) {
					vw = findNextFocusable(view, View.FOCUS_DOWN);
					if (vw != null) {
						vw.requestFocus(View.FOCUS_DOWN);
					}
				}
			}
			// NEXT is reported as handled even when no view takes focus, so the default action
			// handling does not run.
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Walks the forward focus chain from a CsEditText with a tab order and keeps the CsEditText
	 * with the smallest real tab order above the current one; real orders of 0 or less are never
	 * chosen. The walk ends when the chain runs out, returns to the start, or hits exactly
	 * current+1. For current 3 with chain orders 7, 5, 4 it stops at 4; with 7, 5 and then the end
	 * it returns 5.
	 */
	private static final View findNextTabTarget(TextView view, int mode) {
		View result = null;
		if (view instanceof CsEditText) {
			CsEditText editText = (CsEditText)view;
			int tabTargetOrder = -1;
			int curTabOrder = editText.getRealTabOrder();
			int nextTabOrder = curTabOrder;
			if (editText.tabOrder >= 0) {
				View next2 = view;
				do {
					next2 = findNextFocusable(next2, mode);
					if (next2 == view) {
						next2 = null;
					}
					if (next2 != null && next2 instanceof CsEditText) {
						editText = (CsEditText)next2;
						nextTabOrder = editText.getRealTabOrder();
						if (nextTabOrder > 0 && nextTabOrder > curTabOrder) {
							if (result == null || nextTabOrder < tabTargetOrder) {
								tabTargetOrder = nextTabOrder;
								result = editText;
							}
						}
					}
				} while (next2 != null && (result == null || tabTargetOrder != curTabOrder + 1));
			}
		}
		return result;
	}
	
	private final int getParentTabOrderBegin() {
		ViewParent p = getParent();
		int i;
		// Climbs ancestors until one reports a base of 0 or more; reaching the root gives -1
		// because parentTabOrderBegin(null) is -1.
		while ((i = parentTabOrderBegin(p)) < 0 && p != null) {
			p = p.getParent();
		}
		return i;
	}
	
	/**
	 * Example: tabOrder 2 under a layout whose base is 10 gives 12; the base is looked up once, so
	 * a later reparenting or setTabOrder leaves the cached base unchanged.
	 */
	private final int getRealTabOrder() {
		if (this.tabOrder < 0) {
			return -1;
		}
		if (!tabOrderResolved) {
			tabOrderResolved = true;
			parentTabOrder = getParentTabOrderBegin();
		}
		if (this.parentTabOrder < 0) {
			return this.tabOrder;
		}
		return this.tabOrder + this.parentTabOrder;
	}
	
	/**
	 * Created lazily, so onSaveInstanceState adds nothing until text has been reported once.
	 */
	private final SavedData getSavedData() {
		SavedData sd = savedData;
		if (sd == null) {
			savedData = sd = new SavedData();
		}
		return sd;
	}
	
	/**
	 * Only this view reports, and only while enabled; the first call always reports because
	 * sd.text starts null. isFocusChange suppresses the value listener but not the text listener.
	 */
	private final void notifyTextChanged(TextView view, boolean isFocusChange) {
		if (view == this && isEnabled()) {
			final String s = view.getText().toString();
			final SavedData sd = getSavedData();
			if (sd.text == null || !sd.text.equals(s)) {
				sd.text = s;
				CsEditTextListener listener = this.textListener;
				if (listener != null) {
					listener.onEditTextChanged(this, s);
				}
				final CsEditTextValueListener vl = this.valueListener;
				if (vl != null && !isFocusChange) {
					vl.onValueChanged(this, s);
				}
			}
		}
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		final CsTextWatcher w = this.textChangeWatcher;
		if (w != null) {
			w.onAfterTextChanged(this, s);
		}
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		final CsTextWatcher w = this.textChangeWatcher;
		if (w != null) {
			w.onBeforeTextChanged(this, s, start, count, after);
		}
	}
	
	public final void applyDoubleValue(boolean force, double value) {
		if (force) {
			// With force, the input type is reset to numeric decimal, adding the signed flag when
			// passwordMode is set, and the text is right-aligned.
			setInputType(passwordMode ? (InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
			setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		// An exact 0 shows as empty text when showZeroValue is false; any other value goes through
		// formatDecimal.
		setText(value == 0 && !showZeroValue ? "" : MathUtils.formatDecimal(value, decimals, showEndingZeros));
	}
	
	public final void applyIntValue(boolean force, int value) {
		if (force) {
			setInputType(passwordMode ? (InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER) : InputType.TYPE_CLASS_NUMBER);
			setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		// Same zero rule as applyDoubleValue, but formatting goes through formatFixed with
		// decimals.
		setText(value == 0 && !showZeroValue ? "" : MathUtils.formatFixed(value, decimals));
	}
	
	public final void applyStringValue(boolean force, String value) {
		if (force) {
			final int type = getInputType();
			// Keeps only the no-suggestions and multi-line flags of the current type;
			// auto-complete takes the place of no-suggestions when that flag is absent, and any
			// numeric or password class is dropped.
			setInputType(((type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) > 0 ? (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT) : (InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT))
					| ((type & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0 ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
		}
		setText(value == null ? "" : value);
	}
	
	@Override
	public final boolean isFocused() {
		// A disabled view never reports focus, which makes onEditorAction pass its actions to the
		// external listener.
		if (!isEnabled()) {
			return false;
		}
		return super.isFocused();
	}
	
	public final double getDoubleValue() {
		return StringUtils.parseDouble(getText().toString());
	}
	
	public final float getFloatValue() {
		return StringUtils.parseFloat(getText().toString());
	}
	
	public final String getDisplayText() {
		return ViewUtils.getTrimmedText(this);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		if (forceActionDone) {
			InputConnection connection = super.onCreateInputConnection(outAttrs);
			// Cleared after super fills outAttrs, so the keyboard offers the action key even where
			// the flag was set, such as for multi-line input.
			outAttrs.imeOptions &= (~EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			return connection;
		}
		return super.onCreateInputConnection(outAttrs);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles search, done, next or an Enter key press while this view is focused and Shift is
		// not held; Shift+Enter and all other actions go to the external listener. Reporting first
		// lets value listeners see the text before focus moves or the keyboard is hidden.
		if (v != null && v.isFocused() && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event == null || !event.isShiftPressed())) {
			notifyTextChanged(v, false);
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				return handleDoneAction(v, actionId, event);
			} else {
				ViewUtils.hideKeyboardAndMaybeFinish(this, keepFocusOnDone);
				return true;
			}
		} else {
			if (editorActionListener != null) {
				return editorActionListener.onEditorAction(v, actionId, event);
			} else {
				return false;
			}
		}
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Focus loss reports the text without the value listener and is not forwarded, so the
		// external listener sees only focus gains and views that are not TextViews.
		if (v != null && v instanceof TextView && !hasFocus) {
			notifyTextChanged((TextView)v, true);
		} else if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}
	
	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// The watcher is detached while super restores the text, so the restored text does not
		// reach CsTextWatcher; savedData is restored too, so notifyTextChanged compares against
		// the text reported before saving.
		final CsTextWatcher saviedWatcher = this.textChangeWatcher;
		this.textChangeWatcher = null;
		if (state instanceof SavedState) {
			savedData = ((SavedState)state).savedData;
			state = ((SavedState)state).getSuperState();
		}
		super.onRestoreInstanceState(state);
		this.textChangeWatcher = saviedWatcher;
	}
	
	@Override
	public final Parcelable onSaveInstanceState() {
		final SavedData saveData = this.savedData;
		// Without reported text the plain super state is returned, which onRestoreInstanceState
		// accepts because it unwraps only SavedState.
		if (saveData == null) {
			return super.onSaveInstanceState();
		} else {
			return new SavedState(super.onSaveInstanceState(), saveData);
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	public final void setCsEditTextListener(CsEditTextListener listener) {
		setOnCsEditTextListener(listener);
	}
	
	public final void setDecimals(int decimals) {
		// Negative counts are clamped to 0; already displayed text is not reformatted.
		this.decimals = MathUtils.maxInt(decimals, 0);
	}
	
	public final void setForceActionDone(boolean forceActionDone) {
		this.forceActionDone = forceActionDone;
	}
	
	public final void setOnCsEditTextListener(CsEditTextListener listener) {
		textListener = listener;
	}
	
	public final void setOnCsEditTextListener2(CsEditTextValueListener listener) {
		valueListener = listener;
	}
	
	public final void setOnCsTextChangeListener(CsTextWatcher watcher) {
		// Registers this as TextWatcher only on a change from no watcher to one and removes it on
		// the reverse change, so it is never added twice.
		final CsTextWatcher saved = this.textChangeWatcher;
		if (watcher == null) {
			if (saved != null) {
				removeTextChangedListener(this);
			}
		} else if (saved == null) {
			addTextChangedListener(this);
		}
		this.textChangeWatcher = watcher;
	}
	
	@Override
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		// Ignoring this keeps the external slot from pointing back here, which would make
		// onEditorAction call itself endlessly.
		if (l != this) {
			editorActionListener = l;
		}
	}
	
	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// Same guard as for editor actions: forwarding to this from onFocusChange would recurse.
		if (l != this) {
			focusChangeListener = l;
		}
	}
	
	public final void setPassword(String value) {
		setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		setText(value == null ? "" : value);
	}
	
	public final void setShowEndingZeros(boolean showEndingZeros) {
		this.showEndingZeros = showEndingZeros;
	}
	
	public final void setShowZeroValue(boolean showZeroValue) {
		this.showZeroValue = showZeroValue;
	}
	
	public final void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}
	
	public final void setValue(double value) {
		applyDoubleValue(true, value);
	}
	
	public final void setValue(float value) {
		setValue((double)value);
	}
	
	public final void setValue(int value) {
		applyIntValue(true, value);
	}
	
	public final void setValue(String value) {
		applyStringValue(true, value);
	}
	
	private static final class SavedData {
		
		/**
		 * Last text reported by notifyTextChanged; null until the first report.
		 */
		String text;
		
		SavedData() {
			super();
			text = null;
		}
		
		SavedData(Parcel source) {
			super();
			// Reads in the same order that writeSavedText writes, right after the super state.
			text = ParcelUtils.readStringValue(source);
		}
		
		public final void writeSavedText(Parcel dest) {
			ParcelUtils.writeStringValue(dest, text);
		}
	}
	
	/**
	 * Parcel layout is the super state followed by the saved text; createFromParcel reads them
	 * back in that order.
	 */
	private static final class SavedState extends BaseSavedState {

		final SavedData savedData;
		
		private SavedState(Parcel source) {
			super(source);
			savedData = new SavedData(source);
		}
		
		SavedState(Parcelable superState, SavedData saveData) {
			super(superState);
			this.savedData = saveData;
		}
		
		@Override
		public final int describeContents() {
			return 0;
		}
		
		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "writeToParcel");
			}
			super.writeToParcel(dest, flags);
			this.savedData.writeSavedText(dest);
		}
		
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public final SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public final SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
	}
	
}
