/*
 * Shows a value text and a unit text after the title. The cell has no input and never reports a
 * change.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A cell that shows a value and its unit.
 */
public final class FloatElemView extends AbstractElemView {

	private final TextView valueView;
	private final TextView unitView;

	public FloatElemView(final Context context) {
		super(context);
		valueView = new TextView(context);
		unitView = new TextView(context);
		// 4 dp in pixels, e.g. 12 px at density 3.0, placed only before the unit.
		unitView.setPadding((int)(4 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
		addView(valueView);
		addView(unitView);
	}

	public final void setValue(final String value) {
		valueView.setText(value);
	}

	public final void setUnit(final String unit) {
		unitView.setText(unit);
	}
}
