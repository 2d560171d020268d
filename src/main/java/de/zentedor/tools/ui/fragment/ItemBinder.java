/*
 * One callback handing the adapter, view, position and item to bind.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.wheel.BaseListAdapter;

public interface ItemBinder <E>
{
	void bindItem(BaseListAdapter <E> adapter, android.view.View view, int position, E item);
}
