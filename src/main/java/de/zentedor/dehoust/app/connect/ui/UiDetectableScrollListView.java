/*
 * A ListView subclass with only the constructor used for XML inflation and no behavior of its own.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The project list.
 */
public final class UiDetectableScrollListView extends ListView {

	public UiDetectableScrollListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
