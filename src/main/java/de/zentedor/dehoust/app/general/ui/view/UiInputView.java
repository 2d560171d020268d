/*
 * Labelled text field inflated from crow_input. The constructor reads styled attributes for the
 * label, tab order and single-line flag and applies them to the child views. getValue and setValue
 * turn null into an empty string, so callers never see or store null text.
 */
package de.zentedor.dehoust.app.general.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.attrs.AttributeIds;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLinearLayout;
import de.zentedor.tools.ui.ViewUtils;

public final class UiInputView extends InflatingLinearLayout {
    private static final int[] styleableAttrs = AttributeIds.inputViewAttrs;
	
	private CsEditText editText = null;
	private CsTextView nameView = null;

	public UiInputView(final Context context, final AttributeSet set) {
		super(context, set);
		// initViews recycles this TypedArray in its finally block, so it must not be used after
		// that call.
		final TypedArray ta = ViewUtils.obtainStyledAttributes(context, set, styleableAttrs);
		initViews(ta);
	}

	private final void initViews(final TypedArray styleableInfo) {
        nameView = (CsTextView) findViewById(R.id.tvInputName);
        editText = (CsEditText) findViewById(R.id.edtInputValue);
        if(styleableInfo != null){
			try{        	
				// attribute indices: 0 = single line, 1 = name, 2 = tab order
				setName(styleableInfo.getString(1));
                // The default of -1 stands for a missing attribute; only values of 0 or more
                // change the tab order.
                applyTabOrder(editText, styleableInfo.getInt(2, -1));
                // The single-line flag only sets the Done IME action; false leaves the IME options
                // as they are.
                applyImeOptions(editText, styleableInfo.getBoolean(0, false));
	        }finally{
	        	styleableInfo.recycle();
	        }
        }
	}
	private static final void applyImeOptions(final CsEditText edit, final boolean explicitSingleLine){
		if((edit != null) &&(explicitSingleLine)){
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}
	private static final void applyTabOrder(final CsEditText edit, final int tabOrder){
		if((edit != null) && (tabOrder >= 0)){
			edit.setTabOrder(tabOrder);
		}
	}
	private final void setName(final String name){
		if(nameView != null){
			nameView.setText(name);
		}
	}
	
	public final CsEditText getEditText(){
		return editText;
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.crow_input;
	}

    public final String getValue() {
        final String ret;
		if (editText != null) {
			ret=StringUtils.nullToEmpty(editText.getText().toString());
		}else{
			// Without an edit text the value is the empty string, never null.
			ret="";
		}
		return ret;
	}
	public final void setValue(final String value) {
		if (editText != null) {
			editText.setText(StringUtils.nullToEmpty(value));
		}
	}

}
