/*
 * Long-click callback for a BaseListAdapter, passing the clicked view, its position and id, and
 * the item.
 */
package de.zentedor.tools.ui.fragment;

import android.view.View;

import de.zentedor.tools.ui.wheel.BaseListAdapter;

public interface ItemLongClickListener<E>
{
	boolean onItemLongClick2(BaseListAdapter<E> adapter, View view, int position, long id, E item);
}
