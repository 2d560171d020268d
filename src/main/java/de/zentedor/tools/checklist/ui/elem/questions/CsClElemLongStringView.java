/*
 * Edits a LongStringQuestion as free text with an optional length limit and a caption. Each text
 * change is stored in the question at once. commit compares the display text with the stored value
 * to decide on a questionnaire refresh, then stores the text with notification.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.page.Questionnaire;
import app.form.question.LongStringQuestion;
import app.article.LengthInputFilter;
import app.util.StringUtils;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;

public final class CsClElemLongStringView extends
		CsClElemQuestionBaseView<LongStringQuestion> implements CsEditText.CsEditTextListener {

	private CsTextView titleView = null;
	private CsEditText valueEdit = null;

	public CsClElemLongStringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public final void onEditTextChanged(CsEditText caller, String newText) {
		// Uses newText directly; listeners are told only when the question reports a change.
		if (item.setValue(newText)) {
			notifyChanged();
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.TITLE);
		valueEdit = (CsEditText) findViewById(ViewIds.VALUE);

		if (valueEdit != null) {
			valueEdit.setOnCsEditTextListener(this);
			// -1 means no limit. Otherwise this single length filter replaces any filters the
			// layout had.
			if (item.getMaxLength() != -1) {
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new LengthInputFilter(
						item.getMaxLength());
				valueEdit.setFilters(filters);
			}
		}

		setTitle(item.getCaption());
		setValue(item.getValue());
	}

	@Override
	public final void commit() {
		
		Questionnaire survey = item.getSurvey();
		if (survey != null) {
			String oldValue = item.getValue();
			String newValue = getValue();
			// Null-safe comparison, so a null stored value and a null field count as equal and
			// request no refresh.
			if (!StringUtils.equalsNullSafe(newValue, oldValue)) {
				survey.markRefreshPending();
				item.setValueAndNotify(oldValue, true);
			}
		}

		// Runs in every case, so the field text is the final stored value after commit.
		item.setValueAndNotify(getValue(), true);
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.LONG_STRING_LAYOUT;
	}

	public final String getValue() {
		if (valueEdit != null) {
			// Uses the display text, not the raw Editable.
			return valueEdit.getDisplayText();
		}

		return null;
	}

	public final void setTitle(String value) {
		// The title is made visible only for a non-empty caption; otherwise it keeps its layout
		// visibility.
		if (titleView != null && !value.equalsIgnoreCase("")) {
			titleView.setVisibility(VISIBLE);
			titleView.setValue(value);
		}
	}

	public final void setValue(String value) {
		if (valueEdit != null) {
			// Null becomes an empty string, so the field never keeps stale text from an earlier
			// value.
			valueEdit.setText(StringUtils.nullToEmpty(value));
		}
	}

}
