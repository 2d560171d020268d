/*
 * The callback gets the adapter, the clicked view and the typed item, so one listener can serve
 * several adapters of the same element type without casting.
 */
package de.zentedor.tools.ui.fragment;

import android.view.View;

import de.zentedor.tools.ui.wheel.BaseListAdapter;

/**
 * Receives a click on an item of a BaseListAdapter, with the item's data position.
 */
public interface ItemClickListener<E>
{
	void onItemClick(BaseListAdapter<E> adapter, View view, int position, E item);
}
