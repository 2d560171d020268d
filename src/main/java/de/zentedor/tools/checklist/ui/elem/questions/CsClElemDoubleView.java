/*
 * Edits a DoubleQuestion as text with a caption and a unit. Each edit is parsed and stored without
 * final notification; on a change the field is reformatted to the question's decimals and
 * listeners are notified. commit parses the field again, marks the questionnaire for refresh if
 * the value differs, and stores it with notification.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.page.Questionnaire;
import app.form.question.DoubleQuestion;
import app.util.StringUtils;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;

public final class CsClElemDoubleView extends
		CsClElemQuestionBaseView<DoubleQuestion> implements CsEditText.CsEditTextListener {

	private CsTextView titleView = null;
	private CsTextView unitView = null;
	private CsEditText valueEdit = null;

	public CsClElemDoubleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onEditTextChanged(CsEditText caller, String newText) {
		// Reads the field's current text instead of the newText argument.
		double value = StringUtils.parseDouble(caller.getText().toString());

		// The false flag stores the value without the final notify; the true result means the
		// value changed.
		if (item.setValueAndNotify(value, false)) {

			// Hides the keyboard, then rewrites the text in its formatted form, for example
			// 3.14159 with 2 decimals.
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
		// Read-only questions keep the field visible but disabled.
		valueEdit.setEnabled(!item.isReadOnly());

		setTitle(item.getCaption());
		setUnit(item.getUnit());

		if (item.getValue() != null)
			setValue(item.getValue());
	}

	@Override
	public final void commit() {
		double value = StringUtils.parseDouble(getValue());

		Questionnaire survey = item.getSurvey();
		if (survey != null) {
			Double oldValue = item.getValue();
			// Unboxes oldValue and compares numbers, so 2.0 against 2.0 requests no refresh.
			if (oldValue == null || oldValue != value) {
				survey.markRefreshPending();
			}
		}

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

	/**
	 * The number of decimals comes from the question, not from the user's input.
	 */
	public final void setValue(double value) {
		if (valueEdit != null) {
			valueEdit
					.setText(StringUtils.formatDouble(value, item.getDecimals()));
		}
	}
}
