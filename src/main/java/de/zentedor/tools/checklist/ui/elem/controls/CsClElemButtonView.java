/*
 * Form view for a ButtonItem. It inflates its layout through the base class, binds no sub-views
 * itself, and passes text to its button field only when that field is set.
 */
package de.zentedor.tools.checklist.ui.elem.controls;

import android.content.Context;
import android.util.AttributeSet;

import app.form.page.item.ButtonItem;

import de.zentedor.tools.ui.CsButton;

public final class CsClElemButtonView extends CsClElemBaseView<ButtonItem> {

	/**
	 * Stays null unless assigned elsewhere, in which case setText does nothing.
	 */
	private CsButton button = null;

	public CsClElemButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
	}

	public final void setText(String text) {
		if (button != null) {
			button.setText(text);
		}
	}
}
