/*
 * Shows a RadioQuestion as one radio button per option, built from the parallel value and label
 * lists. Each button's id is its option value, so a checked id is the answer itself. A check is
 * written silently into the question, the other buttons are unchecked by hand, and listeners are
 * notified. commit is empty because every change is saved immediately.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import app.res.ControlTypes;
import app.res.StyleIds;
import app.res.ViewIds;
import app.ui.listeners.PositionListener;
import app.form.question.RadioQuestion;

import de.zentedor.tools.checklist.ui.RadioQuestionView;
import de.zentedor.tools.ui.CsTextView;

import java.util.List;

/**
 * RadioButtons zum Setzen einer exklusiven Entscheidung am Formular
 * 
 */
public final class CsClElemRadioView extends CsClElemQuestionBaseView<RadioQuestion>
		implements RadioGroup.OnCheckedChangeListener {

	private CsTextView titleView = null;
	private RadioGroup radioGroup = null;
	/**
	 * Passed to each RadioQuestionView only while the buttons are being built.
	 */
	private PositionListener infoButtonListener = null;
	/**
	 * Holds the values list last used, compared by reference, so the same list instance is not
	 * built twice.
	 */
	private Object selectedValue = null;

	public CsClElemRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Generiert die verschiedenen Radio-Buttons
	private void populateRadios(List<Integer> values, List<String> labels) {

		// Builds nothing unless both lists exist, have equal length and differ from the last list
		// instance.
		if (labels != null && values != null
				&& labels.size() == values.size()
				&& this.selectedValue != values) {

			selectedValue = values;
			// Old buttons are removed first so a new list replaces the options rather than adding
			// to them.
			radioGroup.removeAllViews();
			for (int i = 0; i < labels.size(); i++) {
				RadioQuestionView view = new RadioQuestionView(getContext());
				view.getRadiobutton().setText(labels.get(i));
				view.getRadiobutton().setTextAppearance(getContext(),
						StyleIds.styleDialog);
				view.getRadiobutton().setTextColor(Color.BLACK);
				// The option value becomes the view id; that is what onCheckedChanged receives as
				// checkedId.
				view.getRadiobutton().setId(values.get(i));
				// Boxed comparison with the stored answer; a null answer leaves every button
				// unchecked.
				view.getRadiobutton().setChecked(
						values.get(i).equals(item.getValue()));
				view.setQuestion(item);
				view.setOnCheckedChangedListener(this);
				view.setOnRadioInfoButtonClickedListener(infoButtonListener);
				radioGroup.addView(view);
			}
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.TITLE);
		radioGroup = (RadioGroup) findViewById(ViewIds.RADIO_GROUP);

		setTitle(item.getCaption());
		populateRadios(item.getOptionValues(), item.getOptionLabels());
	}

	@Override
	public void commit() {
		// Nur per OnCheckedChangedListener
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.RADIO_LAYOUT;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Does nothing unless the question reports a change, so checking the same option again
		// causes no notification.
		if (item.setValueSilently(checkedId)) {

			// The buttons sit inside RadioQuestionView wrappers rather than being direct children
			// of the group, so the group does not uncheck siblings itself; this loop does.
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				RadioQuestionView child = (RadioQuestionView) radioGroup
						.getChildAt(i);
				if (child != null && child.getRadiobutton() != null
						&& child.getRadiobutton().getId() != checkedId) {
					child.uncheck();
				}
			}

			notifyChanged();
		}
	}

	/**
	 * Must be called before bindViews, because populateRadios passes the listener to the buttons
	 * only when it creates them.
	 */
	public void setOnRadioInfoButtonClickedListener(
			PositionListener onRadioInfoButtonClickedListener) {
		this.infoButtonListener = onRadioInfoButtonClickedListener;
	}

	/**
	 * Does nothing until bindViews has found the title view.
	 */
	public final void setTitle(String value) {
		if (titleView != null) {
			titleView.setText(value);
		}
	}

}
