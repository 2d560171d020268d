/*
 * Edits a string-select question whose value is either typed into the edit field or picked from a
 * dialog listing the control's items. bindViews must run first: it finds the title, button and
 * edit views and registers this object as their listener, and the later setters skip any view that
 * was not found. Typed text reaches the control through onEditTextChanged, dialog picks go through
 * the dialog click handler, and commit writes the displayed text back with notification.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.question.StringSelectQuestion;
import app.util.CollectionUtils;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;

/**
 * View de edição de uma questão do tipo String Select.<br/>
 * O valor pode ser digitado ou escolhido de uma lista.
 */
public final class CsClElemStringSelectView extends CsClElemQuestionView<StringSelectQuestion> implements
		CsEditText.CsEditTextListener, View.OnClickListener, DialogInterface.OnClickListener {
	private CsTextView titleView = null;
	private CsButton selectButton = null;
	private CsEditText valueEdit = null;

	public CsClElemStringSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onEditTextChanged(CsEditText edit, String value) {
		// Focus is dropped and listeners are notified only when setValue reports that the control
		// accepted the value.
		if (control.setValue(value)) {
			edit.clearFocus();
			notifyChanged();
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) findViewById(ViewIds.titleText);
		selectButton = (CsButton) findViewById(ViewIds.selectButton);
		valueEdit = (CsEditText) findViewById(ViewIds.valueEdit);

		if (selectButton != null) {
			selectButton.setOnClickListener(this);
		}
		if (valueEdit != null) {
			valueEdit.setValue(null);
		}
		if (valueEdit != null) {
			valueEdit.setOnCsEditTextListener(this);
		}

		// The select button's visibility follows whether the control has any items to choose from.
		ViewUtils.setVisibleFlipped(!control.getItems().isEmpty(), selectButton);

		setTitle(control.getCaption());
		setValue(control.getValue());
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.elemStringSelect;
	}

	@Override
	public void commit() {
		control.setValueAndNotify(getValue(), true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than the positive one is treated as an item index, which is stored in
		// the control and copied into the edit field.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			control.selectItem(which);
			setValue(control.getItem(which));
		} else {
			dialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == selectButton) {
			final Context context = getContext();
			String[] strings = CollectionUtils.toStringArray(control.getItems());

			ViewUtils.showItemsDialog(context, control.getCaption(), this, strings);
		}
	}

	public final String getValue() {
		return valueEdit != null ? valueEdit.getDisplayText() : null;
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setValue(title);
		}
	}

	public final void setValue(String value) {
		if (valueEdit != null) {
			valueEdit.setValue(value);
		}
	}
}
