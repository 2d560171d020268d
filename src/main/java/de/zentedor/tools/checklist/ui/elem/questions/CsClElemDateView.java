/*
 * Shows a DateQuestion's formatted date and a caption. Tapping the date opens a date-only wheel
 * dialog through showWheelListener, which handles the editing, so commit is empty.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.question.DateQuestion;
import app.ui.form.DateTimeField;

import de.zentedor.tools.ui.CsTextView;

public final class CsClElemDateView extends CsClElemQuestionBaseView<DateQuestion>
		implements View.OnClickListener {

	private CsTextView titleView = null;
	private TextView valueView = null;

	public CsClElemDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.DATE_TITLE);
		valueView = (TextView) findViewById(ViewIds.DATE_VALUE);

		if (valueView != null) {
			valueView.setOnClickListener(this);
		}

		// The display value is shown, not the raw date; the raw date is what goes to the wheel.
		setValue(item.getDisplayValue());
		setTitle(item.getCaption());
	}

	@Override
	public void commit() {
		// Bearbeitung erfolgt über den WheelDialog
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.DATE_LAYOUT;
	}

	public final String getValue() {
		if (valueView != null) {
			return valueView.getText().toString();
		}

		return null;
	}

	@Override
	public void onClick(View v) {

		if (v == valueView) {
			// Time selection is turned off, and the question's ref key is used as the label.
			DateTimeField dtc = new DateTimeField();
			dtc.setDate(item.getValue()).setShowDate(true).setShowTime(false)
					.addLabel(item.getRef().getKey()).setVisible(true);
			// showWheelListener must be set through setHcOnShowWheelListener before a tap, because
			// it is called without a check. The 0 is passed through to bind unchanged.
			this.showWheelListener.bind(this, 0, dtc);
		}
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setValue(String value) {
		if (valueView != null) {
			valueView.setText(value);
		}
	}
}
