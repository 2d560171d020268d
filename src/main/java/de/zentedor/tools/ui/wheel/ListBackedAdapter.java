/*
 * Supplies HeaderFooterAdapter with its data items from a list, where a null list counts as empty:
 * it gives the item count, the lookup by item index and the search that notifyMatching repeats.
 */
package de.zentedor.tools.ui.wheel;

import app.util.CollectionUtils;

import java.util.List;

/**
 * The Class ListBackedAdapter.
 *
 * @param <T>
 *            the generic type
 */
public abstract class ListBackedAdapter<T> extends HeaderFooterAdapter<T> {

	protected ListBackedAdapter(final List<T> items) {
		this.items = items;
	}

	/** The items. */
	private List<T> items;

	@Override
	protected int getDataItemCount() {
		return CollectionUtils.sizeOrZero(items);
	}

	@Override
	protected T getItem(final int position) {
		return CollectionUtils.getOrNull(items, position);
	}

	@Override
	protected int indexOf(final T item, final int start) {
		if (items == null) {
			return -1;
		}
		else if (start <= 0) {
			// notifyMatching starts at 0 and then passes the last match plus one, so this branch
			// handles only the first search.
			return items.indexOf(item);
		}
		else {
			return CollectionUtils.indexOfFrom(items, item, start);
		}
	}
}
