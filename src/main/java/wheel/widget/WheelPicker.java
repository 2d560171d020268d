/*
 * Rebuilds its rows from the adapter whenever the adapter, the current item or the visible count
 * changes, inflating fresh views each time. A tap on a row goes through scrollToItem, which
 * brackets setCurrentItem with the scroll listeners' start and finish calls. setCurrentItem clamps
 * the index and tells change listeners only when the item really moved.
 */
package wheel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import wheel.widget.adapter.TextWheelAdapter;

/**
 * A vertical picker: it shows the current item in the middle with up to visibleItems/2 items
 * above and below it; a tap on one of those moves the wheel there.
 */
public class WheelPicker extends LinearLayout {
	private TextWheelAdapter adapter = null;
	private int currentItem = 0;
	/**
	 * Example: 5 gives half = 2, so the rows run from currentItem-2 to currentItem+2; an even 4
	 * also gives half 2 and five rows.
	 */
	private int visibleItems = 5;
	private final List<WheelChangeListener> changeListeners = new ArrayList<WheelChangeListener>();
	private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();

	public WheelPicker(final Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public final void setViewAdapter(final TextWheelAdapter adapter) {
		this.adapter = adapter;
		buildItems();
	}

	/**
	 * Moves to the item (kept within 0..count-1) and tells the change listeners if it changed.
	 */
	public final void setCurrentItem(final int index) {
		final int count = (adapter == null) ? 0 : adapter.getCount();
		// With no adapter or no items, nothing changes, not even a rebuild.
		if (count <= 0) {
			return;
		}
		// Example: with 10 items, index 12 becomes 9 and -3 becomes 0.
		final int item = Math.max(0, Math.min(index, count - 1));
		if (item != currentItem) {
			final int old = currentItem;
			currentItem = item;
			buildItems();
			// Listeners are iterated over a copy, so one may add a listener during its callback
			// without a ConcurrentModificationException.
			for (final WheelChangeListener listener : new ArrayList<WheelChangeListener>(changeListeners)) {
				listener.onValueChanged(this, old, item);
			}
		} else {
			// An unchanged index still rebuilds the rows, but no listener hears about it.
			buildItems();
		}
	}

	public final int getCurrentItem() {
		return currentItem;
	}

	public final void setVisibleItems(final int count) {
		visibleItems = count;
		buildItems();
	}

	public final void addChangeListener(final WheelChangeListener listener) {
		changeListeners.add(listener);
	}

	public final void addScrollListener(final WheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	/**
	 * Lets a subclass style each item view before it is shown.
	 */
	protected void onItemViewCreated(final View itemView, final boolean current) {
	}

	private final void scrollToItem(final int index) {
		for (final WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
			listener.onScrollStarted(this);
		}
		setCurrentItem(index);
		for (final WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
			listener.onScrollFinished(this);
		}
	}

	private final void buildItems() {
		// Every rebuild drops all rows and asks the adapter with a null convertView, so no view is
		// reused.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		final int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			final View itemView = adapter.getItemView(i, null, this);
			// TextWheelAdapter returns null for indexes outside its range, so near either end
			// fewer rows are added.
			if (itemView != null) {
				final int index = i;
				final boolean current = (index == currentItem);
				itemView.setAlpha(current ? 1f : 0.4f);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						scrollToItem(index);
					}
				});
				onItemViewCreated(itemView, current);
				addView(itemView);
			}
		}
	}
}
