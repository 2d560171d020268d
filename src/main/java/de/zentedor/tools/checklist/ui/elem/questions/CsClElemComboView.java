/*
 * Lets the user pick one of a ComboQuestion's option labels. Clicking the read-only text field
 * opens an item dialog, the chosen index is written silently into the question, and the field
 * shows the label at that index. selectedIndex and selectionList together decide the text shown.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.question.ComboQuestion;
import app.util.CollectionUtils;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public final class CsClElemComboView extends CsClElemQuestionBaseView<ComboQuestion> implements View.OnClickListener,
		DialogInterface.OnClickListener {

	/** Liste der möglichen Auswahl */
	private List<String> selectionList = null;
	/**
	 * Index into selectionList; -1 means no selection, so no label is shown.
	 */
	private int selectedIndex = -1; // -1 entspricht nicht selektiert

	private CsTextView titleView = null;
	private EditText valueEdit = null;

	public CsClElemComboView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the label at selectedIndex; for -1 or an out-of-range index, getOrNull is used to give
	 * null.
	 */
	private final void refreshText() {
		if (valueEdit != null) {
			String newString = CollectionUtils.getOrNull(selectionList,
					selectedIndex);
			valueEdit.setText(newString);
		}
	}

	@Override
	public void bindViews() {
		titleView = (CsTextView) this.findViewById(ViewIds.TITLE);
		valueEdit = (EditText) this.findViewById(ViewIds.VALUE_EDIT);

		valueEdit.setOnClickListener(this);

		setTitle(item.getCaption());
		// The index is set before the list because setSelectionList calls refreshText. Once both
		// are set, the stored value appears immediately.
		if (item.getValue() != null) {
			setIndex(item.getValue());
		}
		setSelectionList(item.getOptionLabels());

		refreshText();
	}

	@Override
	public void commit() {
		// Nur über OnClickListener
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.COMBO_LAYOUT;
	}

	public final int getSelectionListCount() {
		return CollectionUtils.sizeOrZero(selectionList);
	}

	public final String getValue() {
		if (valueEdit != null) {
			return valueEdit.getText().toString();
		}

		return null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A valid index, for example 2 in a list of 5, is stored and saved silently. Any other
		// index cancels the dialog.
		if (CollectionUtils.hasIndex(selectionList, which)) {
			selectedIndex = which;
			// The text is refreshed only when the question reports a change.
			if (item.setValueSilently(which)) {
				refreshText();
			}
		} else {
			dialog.cancel();
		}

	}

	@Override
	public void onClick(View v) {

		if (v == valueEdit) {
			v.requestFocus();

			// No dialog opens when there are no options. The caption, if there is one, becomes the
			// dialog title.
			if (getSelectionListCount() > 0) {
				String title = titleView != null ? titleView.getTextString()
						: null;
				ViewUtils.showItemsDialog(getContext(), title, this,
						CollectionUtils.toStringArray(selectionList));
			}

		}
	}

	// Um Wert zu setzen, ohne das Control zu triggern
	public final void setIndex(int index) {
		// Does not refresh the text; refreshText or setSelectionList must follow for the change to
		// show.
		selectedIndex = index;
	}

	public final void setSelectionList(List<String> selectionList) {
		this.selectionList = selectionList;
		refreshText();
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setValue(String value) {
		if (valueEdit != null) {
			valueEdit.setText(value);
		}
	}
}
