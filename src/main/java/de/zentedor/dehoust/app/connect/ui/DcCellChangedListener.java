package de.zentedor.dehoust.app.connect.ui;

import android.view.View;

/**
 * Told when the user changes the value of a device overview cell.
 */
public interface DcCellChangedListener {
	/**
	 * The argument is the cell view whose value changed, not the value itself.
	 */
	void onCellChanged(View cell);
}
