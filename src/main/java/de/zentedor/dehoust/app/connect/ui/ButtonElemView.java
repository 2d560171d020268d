/*
 * Adds a button after the title. Each click reports the cell as changed, and enabling or disabling
 * the cell applies to the button too.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A cell with a button; a click counts as a change of the cell.
 */
public final class ButtonElemView extends AbstractElemView {

	private final Button button;

	public ButtonElemView(final Context context) {
		super(context);
		button = new Button(context);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				notifyCellChanged();
			}
		});
		addView(button);
	}

	public final void setButtonTitle(final String title) {
		button.setText(title);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Needed because setEnabled on a layout does not pass on to its children, so the button
		// would otherwise stay clickable.
		button.setEnabled(enabled);
	}
}
