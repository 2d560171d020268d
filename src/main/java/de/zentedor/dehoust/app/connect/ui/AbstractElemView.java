/*
 * Lays out a horizontal row in which the title takes all spare width and subclasses append their
 * control at the right. A subclass calls notifyCellChanged when the user changes the control, and
 * that call reaches the single listener that was set.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cell of the device overview: a title on the left, the cell's control on the right.
 */
public abstract class AbstractElemView extends LinearLayout {

	protected final TextView titleView;
	private DcCellChangedListener listener;

	protected AbstractElemView(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp converted to pixels, e.g. density 2.0 gives 16 px on each side.
		final int pad = (int)(8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		// Width 0 with weight 1 lets the title fill whatever space the control leaves.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public void setTitle(final String title) {
		titleView.setText(title);
	}

	public final void setOnDcCellChangedListener(final DcCellChangedListener listener) {
		this.listener = listener;
	}

	protected final void notifyCellChanged() {
		if (listener != null) {
			listener.onCellChanged(this);
		}
	}
}
