/*
 * Edits an address answer in five text fields: street, house number, zip, city and country. These
 * map in that order to the first through fifth parts of a TextQuestion. Each keystroke copies all
 * five fields into the item and notifies listeners if any part changed. commit does the same copy
 * but marks the questionnaire for refresh instead. Two image buttons send select or deselect
 * events for the item to the controlActionListener. An XML attribute can switch the city field to
 * a "next" IME action.
 */
package de.zentedor.tools.checklist.ui.elem.questions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import app.core.base.form.AttrIds;
import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.page.Questionnaire;
import app.form.question.TextQuestion;

import de.zentedor.tools.ui.DesiredSizeView;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;

public final class CsClElemAddressView extends CsClElemQuestionBaseView<TextQuestion> implements
		CsEditText.CsEditTextListener, View.OnClickListener {

	/**
	 * Styleable set passed when reading XML attributes; it supplies the IME_NEXT_ENABLED index.
	 */
	private static final int[] attributes = AttrIds.ADDRESS_STYLEABLE;
	private boolean imeNextEnabled;

	private CsTextView titleView = null;
	private CsEditText streetEdit = null;
	private CsEditText houseNumberEdit = null;
	private CsEditText zipEdit = null;
	private CsEditText cityEdit = null;
	private CsEditText countryEdit = null;
	private ImageButton firstButton = null;
	private ImageButton secondButton = null;

	public CsClElemAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imeNextEnabled = false;
		// Reads the attributes right after super, so imeNextEnabled is known before setControl
		// leads to bindViews.
		TypedArray a = DesiredSizeView.obtainStyledAttributes(context, attrs, attributes);
		readAttributes(a);
	}

	private void readAttributes(TypedArray a) {
		if (a != null) {
			try {
				// Defaults to false when the attribute is absent from the XML.
				imeNextEnabled = (a.getBoolean(AttrIds.IME_NEXT_ENABLED, false));
			} finally {
				// Recycled in finally so the TypedArray is released even if reading fails.
				a.recycle();
			}
		}
	}

	@Override
	public void onEditTextChanged(CsEditText caller, String newText) {
		
		// The single-bar OR is not short-circuit, so all five setters run even when an earlier one
		// already reports a change. With "||", later parts would not be stored.
		if (item.setFirstPart(streetEdit.getText().toString()) | 
			item.setSecondPart(houseNumberEdit.getText().toString()) |
			item.setThirdPart(zipEdit.getText().toString()) |
			item.setFourthPart(cityEdit.getText().toString()) |
			item.setFifthPart(countryEdit.getText().toString())
		) {
			notifyChanged();
		}
	}

	@Override
	public void bindViews() {
		
		// Every view found here is dereferenced without a null check, so the address layout must
		// contain all of these ids.
		titleView = (CsTextView) findViewById(ViewIds.ADDRESS_TITLE);
		streetEdit = (CsEditText) findViewById(ViewIds.STREET);
		houseNumberEdit = (CsEditText) findViewById(ViewIds.HOUSE_NUMBER);
		zipEdit = (CsEditText) findViewById(ViewIds.ZIP);
		cityEdit = (CsEditText) findViewById(ViewIds.CITY);
		countryEdit = (CsEditText) findViewById(ViewIds.COUNTRY);
		firstButton = (ImageButton) findViewById(ViewIds.FIRST_BUTTON);
		secondButton = (ImageButton) findViewById(ViewIds.SECOND_BUTTON);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);

		cityEdit.setOnCsEditTextListener(this);
		streetEdit.setOnCsEditTextListener(this);
		houseNumberEdit.setOnCsEditTextListener(this);
		zipEdit.setOnCsEditTextListener(this);
		countryEdit.setOnCsEditTextListener(this);

		// The fields are filled after the listeners are attached.
		titleView.setValue(item.getCaption());
		streetEdit.setText(item.getFirstPart());
		houseNumberEdit.setText(item.getSecondPart());
		zipEdit.setText(item.getThirdPart());
		cityEdit.setText(item.getFourthPart());
		countryEdit.setText(item.getFifthPart());

		ViewUtils.setVisibleFlipped(imeNextEnabled,
				findViewById(ViewIds.IME_NEXT_VIEW));
		// Only the city field gets the "next" action; the other fields keep their layout settings.
		if (imeNextEnabled && cityEdit != null) {
			cityEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}

	@Override
	public final void commit() {

		boolean changed = false;
		
		// "|=" likewise runs every setter, so all five parts are saved whatever the earlier
		// results.
		changed |= item.setFirstPart(streetEdit.getText().toString());
		changed |= item.setSecondPart(houseNumberEdit.getText().toString());
		changed |= item.setThirdPart(zipEdit.getText().toString());
		changed |= item.setFourthPart(cityEdit.getText().toString());
		changed |= item.setFifthPart(countryEdit.getText().toString());

		// Aktualisierung anstoßen, wenn Wert geändert
		if (changed) {
			// A refresh is requested only if some part actually changed and the item belongs to a
			// questionnaire.
			Questionnaire survey = item.getSurvey();
			if (survey != null) {
				survey.markRefreshPending();
			}
		}
	}

	@Override
	protected final int getLayoutId() {
		return ControlTypes.ADDRESS_LAYOUT;
	}

	@Override
	public void onClick(View v) {

		// The listener must have been set through setHcOnControlActionListener before the first
		// click. The first button selects the item and the second deselects it.
		if (v == firstButton) {
			controlActionListener.onSelected(item);
		} else if (v == secondButton) {
			controlActionListener.onDeselected(item);
		}

	}

}
