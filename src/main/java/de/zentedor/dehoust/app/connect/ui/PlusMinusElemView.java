/*
 * Holds the raw value as an int: setValue parses text into it, the buttons step it, and show
 * renders it. A click moves the value up by the interval, or down but never below minValue. Only a
 * real change is shown and reported, so pressing minus at the minimum stays silent.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.StringUtils;

/**
 * A cell with minus and plus buttons that step a whole-number value by the interval, not below the minimum.
 * The value is shown with the given number of decimals (the raw number divided by ten to that power).
 */
public final class PlusMinusElemView extends AbstractElemView implements View.OnClickListener {

	private final Button minus;
	private final Button plus;
	private final TextView valueView;
	private int value = 0;
	private int minValue = 0;
	private int interval = 1;
	private int decimals = 0;

	public PlusMinusElemView(final Context context) {
		super(context);
		minus = new Button(context);
		minus.setText("-");
		plus = new Button(context);
		plus.setText("+");
		valueView = new TextView(context);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		addView(minus);
		addView(valueView);
		addView(plus);
	}

	public final void setValue(final String value) {
		// 0 is the fallback handed to parseIntOr.
		this.value = StringUtils.parseIntOr(value, 0);
		show();
	}

	public final String getValue() {
		return String.valueOf(value);
	}

	public final void setMinValue(final int minValue) {
		// Not applied to the current value; only later minus clicks respect it.
		this.minValue = minValue;
	}

	public final void setDecimals(final int decimals, final boolean show) {
		// When show is false the value is drawn as a whole number, and negative decimals count as
		// 0.
		this.decimals = show ? Math.max(0, decimals) : 0;
		show();
	}

	public final void setInterval(final int interval) {
		// Zero or negative intervals become 1, so plus always moves the value.
		this.interval = interval > 0 ? interval : 1;
	}

	private void show() {
		// E.g. value 125 with 2 decimals shows 125 / 100 = 1.25.
		valueView.setText(decimals == 0 ? String.valueOf(value)
				: StringUtils.formatDouble(value / Math.pow(10, decimals), decimals));
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		minus.setEnabled(enabled);
		plus.setEnabled(enabled);
	}

	@Override
	public final void onClick(final View v) {
		// E.g. value 3, interval 5, minimum 0: minus gives max(0, -2) = 0, and plus gives 8.
		final int next = (v == plus) ? value + interval : Math.max(minValue, value - interval);
		if (next != value) {
			value = next;
			show();
			notifyCellChanged();
		}
	}
}
