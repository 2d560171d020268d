/*
 * Shows a BooleanQuestion as a checkbox. Each toggle writes straight into the question, so commit
 * has nothing to do.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.question.BooleanQuestion;

public final class CsClElemBoolView extends CsClElemQuestionBaseView<BooleanQuestion> implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox checkBox = null;

	public CsClElemBoolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		checkBox = (CheckBox) findViewById(ViewIds.CHECKBOX);

		// A null value leaves the checkbox in its layout default state.
		if (item != null && item.getValue() != null) {
			this.setValue(item.getValue());
		}
		if (item != null) {
			this.setTitle(item.getCaption());
		}

		// The listener is attached only after the initial state is set, so restoring the saved
		// value does not count as a user change or write back.
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void commit() {
		// Nur durch onCheckedChanged
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.BOOL_LAYOUT;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Notifies only when the question reports that its value actually changed.
		if (buttonView == checkBox
				&& ((BooleanQuestion) item).setValue(isChecked)) {
			notifyChanged();
		}

	}

	public final void setTitle(String value) {
		if (checkBox != null) {
			checkBox.setText(value);
		}
	}

	/**
	 * Setzen des Boolschen Wertes der Checkbox
	 */
	public final void setValue(boolean value) {
		if (checkBox != null) {
			checkBox.setChecked(value);
		}
	}
}
