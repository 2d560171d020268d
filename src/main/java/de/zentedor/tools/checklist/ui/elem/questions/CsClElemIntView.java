/*
 * Edits an IntegerQuestion as text with a caption and a unit. Edits are parsed and stored
 * immediately, and the field is reformatted and listeners notified when the value changes. commit
 * re-parses the field, requests a questionnaire refresh on a change, and stores the value with
 * notification.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.page.Questionnaire;
import app.form.question.IntegerQuestion;
import app.util.StringUtils;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;

public final class CsClElemIntView extends CsClElemQuestionBaseView<IntegerQuestion>
		implements CsEditText.CsEditTextListener {

	private CsTextView titleView = null;
	private CsTextView unitView = null;
	private CsEditText valueEdit = null;

	public CsClElemIntView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String formatValue(int value) {
		// Zero is shown as "-", for example 0 becomes "-" and 42 becomes "42". An empty field and
		// zero therefore look the same.
		return value == 0 ? "-" : Integer.toString(value);
	}

	@Override
	public void onEditTextChanged(CsEditText caller, String newText) {
		// Parses the whole field text; the newText argument is not used.
		int enteredInt = StringUtils.parseInt(caller.getText().toString());

		// False skips the final notify; true means the stored value changed.
		if (item.setValueAndNotify(enteredInt, false)) {

			ViewUtils.hideSoftInput(caller);

			if (item.getValue() != null)
				setValue(item.getValue());

			notifyChanged();
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.TITLE);
		unitView = (CsTextView) findViewById(ViewIds.UNIT);
		valueEdit = (CsEditText) findViewById(ViewIds.VALUE);
		
		valueEdit.setOnCsEditTextListener(this);
		// Read-only questions disable the field but still show the value.
		valueEdit.setEnabled(!item.isReadOnly());

		setTitle(item.getCaption());
		setUnit(item.getUnit());

		if (item.getValue() != null)
			setValue(item.getValue());
	}

	@Override
	public final void commit() {
		int value = StringUtils.parseInt(getValue());

		Questionnaire survey = item.getSurvey();
		if (survey != null) {
			Integer oldValue = item.getValue();
			// Integer is compared with int by unboxing, so equal numbers outside the cached
			// Integer range still count as equal.
			if (oldValue == null || oldValue != value) {
				survey.markRefreshPending();
			}
		}

		// Stores the value with notification whether or not the refresh was requested.
		item.setValueAndNotify(value, true);
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.NUMBER_LAYOUT;
	}

	public final String getValue() {
		if (valueEdit != null) {
			return valueEdit.getText().toString();
		}

		return null;
	}

	public final void setTitle(String theStr) {
		if (titleView != null) {
			titleView.setValue(theStr);
		}
	}

	public final void setUnit(String theStr) {
		if (unitView != null) {
			unitView.setValue(theStr);
		}
	}

	public final void setValue(int value) {
		if (valueEdit != null) {
			valueEdit.setText(formatValue(value));
		}
	}

}
