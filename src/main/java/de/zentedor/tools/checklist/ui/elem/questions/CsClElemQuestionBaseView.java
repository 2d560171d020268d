/*
 * setControl stores the question in item first and only then calls the parent, so subclasses can
 * read item as a typed question while the parent's setup runs.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.util.AttributeSet;

import app.form.question.Question;

/**
 * Base of the question views that read their question as {@code item}.
 */
public abstract class CsClElemQuestionBaseView<T extends Question<?>> extends CsClElemQuestionView<T> {
	/** The question shown; set before bindViews runs. */
	protected T item;

	protected CsClElemQuestionBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setControl(T dataControl) {
		// Swapping these two lines would let the parent's setup see the previous question, or
		// null.
		this.item = dataControl;
		super.setControl(dataControl);
	}
}
