/*
 * Shows a LabelItem as read-only text. bindViews finds the label view and fills it with the item's
 * text.
 */
package de.zentedor.tools.checklist.ui.elem.controls;

import android.content.Context;
import android.util.AttributeSet;

import app.res.ViewIds;
import app.form.page.item.LabelItem;

import de.zentedor.tools.ui.CsTextView;

public final class CsClElemLabelView extends CsClElemBaseView<LabelItem> {

	private CsTextView label = null;

	public CsClElemLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		label = (CsTextView) this.findViewById(ViewIds.LABEL);
		setLabel(control.getText());
	}

	/**
	 * Ignored until bindViews has found the label view, so calling it earlier has no effect.
	 */
	public final void setLabel(String value) {
		if (label != null) {
			label.setValue(value);
		}
	}
}
