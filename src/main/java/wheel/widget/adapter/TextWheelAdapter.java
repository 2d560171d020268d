/*
 * Base for wheel adapters that only supply text. A subclass provides getItemText and overrides
 * getCount, while getItemView does the inflating and the range check. With the default count of 0,
 * every index is out of range and a WheelPicker shows no rows.
 */
package wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the item views of a WheelPicker: each item is inflated from itemResource and its text,
 * from getItemText, goes into the TextView itemTextResource (0: the item view itself).
 */
public abstract class TextWheelAdapter {
	protected final Context context;
	private final int itemResource;
	private final int itemTextResource;
	private int textSize = 24;
	private final int textColor = 0xFF202020;

	protected TextWheelAdapter(final Context context, final int itemResource, final int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * @return the number of items; none unless a subclass says otherwise
	 */
	public int getCount() {
		return 0;
	}

	/**
	 * @return the item's view, or null for an index outside 0..getCount()-1
	 */
	public View getItemView(final int index, final View convertView, final ViewGroup parent) {
		// Example: with getCount() of 3, indexes -1 and 3 give null, and 0 to 2 give views.
		if ((index < 0) || (index >= getCount())) {
			return null;
		}
		// A passed-in convertView is reused and only its text is replaced; WheelPicker always
		// passes null.
		final View view = (convertView != null) ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
		final View textView = (itemTextResource == 0) ? view : view.findViewById(itemTextResource);
		// A missing text view, or one that is not a TextView, is left alone, and the view is
		// returned without text.
		if (textView instanceof TextView) {
			((TextView) textView).setText(getItemText(index));
		}
		return view;
	}

	public final int getItemTextResource() {
		return itemTextResource;
	}

	/**
	 * @param size the text size in pixels
	 */
	public final void setTextSize(final int size) {
		this.textSize = size;
	}

	public final int getTextSize() {
		return textSize;
	}

	public final int getTextColor() {
		return textColor;
	}
}
