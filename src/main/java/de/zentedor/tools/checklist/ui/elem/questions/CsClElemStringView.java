/*
 * Edits a free-text question through one edit field and an optional title label. The constructor
 * reads the labelVisible styled attribute before bindViews runs, so bindViews can hide the title
 * frame and widen the edit. Edits are pushed to the control as each one finishes, and commit
 * reconciles the field with the control, marking the survey for refresh when the two differ.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.res.ControlTypes;
import app.shared.tools.checklist.StyleableIds;
import app.res.ViewIds;
import app.form.page.Questionnaire;
import app.form.question.StringQuestion;
import app.util.StringUtils;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.DesiredSizeView;
import de.zentedor.tools.ui.ViewUtils;

/**
 * View de edição de uma questão do tipo String.
 */
public final class CsClElemStringView extends CsClElemQuestionView<StringQuestion> implements CsEditText.CsEditTextListener {
	private static final int[] attributes = StyleableIds.stringView;
	private CsTextView titleView = null;
	private CsEditText valueEdit = null;

	private boolean labelVisible = true;

	public CsClElemStringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled inside readAttributes, so it must not be used after this
		// call.
		readAttributes(DesiredSizeView.obtainStyledAttributes(context, attrs, attributes));
	}

	@Override
	public final void onEditTextChanged(CsEditText edit, String value) {
		if (control.setValueAndNotify(edit.getText().toString(), false)) {
			edit.clearFocus();
			// The field is rewritten from the control, so it shows the value as the control stored
			// it rather than the raw typed text.
			setValue(control.getValue());
			notifyChanged();
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.titleText);
		valueEdit = (CsEditText) findViewById(ViewIds.valueEdit);
		valueEdit.setOnCsEditTextListener(this);
		valueEdit.setEnabled(!control.isReadOnly());
		setTitle(control.getCaption());
		setValue(control.getValue());

		ViewUtils.setVisibleFlipped(labelVisible, findViewById(ViewIds.titleFrame));

		if (!labelVisible) {
			EditText edit = (CsEditText) findViewById(ViewIds.valueEdit);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edit.getLayoutParams();
			// With the title frame hidden, the edit's LinearLayout weight is raised to 2 so it
			// takes a larger share of the row.
			params.weight = 2;
			edit.setLayoutParams(params);
		}
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.elemString;
	}

	@Override
	public final void commit() {
		Questionnaire survey = control.getSurvey();
		if (survey != null) {
			String value = getValue();
			String controlValue = control.getValue();
			// A field that differs from the control's value, such as typed text not yet applied,
			// triggers markRefreshPending before the field value is written at the end.
			if (!StringUtils.equalsNullSafe(value, controlValue)) {
				survey.markRefreshPending();
				control.setValueAndNotify(controlValue, true);
			}
		}
		control.setValueAndNotify(getValue(), true);
	}

	private final void readAttributes(TypedArray array) {
		try {
			if (array != null) {
				labelVisible = array.getBoolean(StyleableIds.stringViewLabelVisible, true);
			}
		} finally {
			if (array != null) {
				array.recycle();
			}
		}
	}

	public final String getValue() {
		return valueEdit != null ? valueEdit.getText().toString() : null;
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setValue(title);
		}
	}

	public final void setValue(String value) {
		if (valueEdit != null) {
			valueEdit.setText(value);
		}
	}
}
