/*
 * Styles a WheelPicker column in two places. The constructor reads only the background attribute
 * of the wheel style, and onItemViewCreated restyles each item view as WheelPicker builds it.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import wheel.widget.WheelPicker;

/**
 * The wheel of a picker column: its background comes from the wheel style; from version 2 on, the
 * item texts take the text style.
 */
public final class WheelView extends WheelPicker {
	private final int textStyle;
	private int version = 1;

	public WheelView(final Context context, final int style, final int textStyle) {
		super(context);
		this.textStyle = textStyle;
		if (style != 0) {
			final TypedArray a = context.obtainStyledAttributes(style, new int[] { android.R.attr.background });
			try {
				final int color = a.getColor(0, 0);
				// A colour of 0, which is also returned when the attribute is missing, leaves the
				// default background.
				if (color != 0) {
					setBackgroundColor(color);
				}
			} finally {
				// recycle runs in finally, so the TypedArray is given back even if reading the
				// colour throws.
				a.recycle();
			}
		}
	}

	public final void setVersion(final int version) {
		this.version = version;
	}

	@Override
	protected final void onItemViewCreated(final View itemView, final boolean current) {
		if ((version >= 2) && (textStyle != 0)) {
			// The item view itself is styled when it is a TextView; otherwise its wheel_item_text
			// child is looked up.
			final View text = (itemView instanceof TextView) ? itemView : itemView.findViewById(de.zentedor.dehoust.app.R.id.wheel_item_text);
			if (text instanceof TextView) {
				((TextView) text).setTextAppearance(textStyle);
			}
		}
	}
}
