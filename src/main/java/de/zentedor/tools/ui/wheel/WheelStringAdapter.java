/*
 * Shows a string array in a WheelPicker and gives each item's TextView the adapter's text size and
 * color. The full constructor attaches the adapter to the wheel, selects the given index, shows
 * five items and reports selections to an ItemSelectedListener. A scrolling flag shared by the
 * wheel's two listeners holds back change reports during a scroll, so the listener hears once,
 * with the final item, when scrolling ends.
 */
package de.zentedor.tools.ui.wheel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.ViewUtils;
import wheel.widget.WheelChangeListener;
import wheel.widget.WheelPicker;
import wheel.widget.WheelScrollListener;
import wheel.widget.adapter.TextWheelAdapter;

@SuppressWarnings("WeakerAccess")
public class WheelStringAdapter extends TextWheelAdapter
{

	public interface ItemSelectedListener
	{
		void onItemSelected(WheelPicker wheel, int newValue);
	}

	private final String[] items;
	private boolean scrolling = false;

	public WheelStringAdapter(Context context, int itemResource, int itemTextResource, String[] items)
	{
		super(context, itemResource, itemTextResource);
		this.items = items;
		// The size is read in pixels from a dimension resource; getItemView applies it with
		// COMPLEX_UNIT_PX, so it is not scaled again.
		super.setTextSize(ViewUtils.getDimensionPixelSize(context, R.dimen.wheel_text_size));
	}

	public WheelStringAdapter(Context context, WheelPicker wheel, final ItemSelectedListener listener, String[] items, int selectedIndex)
	{
		this(context, wheel, listener, R.layout.wheel_item, R.id.wheel_item_text, items, selectedIndex);
	}

	public WheelStringAdapter(Context context, final WheelPicker wheel, final ItemSelectedListener listener, int itemResource, int itemTextResource, String[] items, int selectedIndex)
	{
		this(context, itemResource, itemTextResource, items);

		wheel.setViewAdapter(this);
		// The initial selection is set before the listeners are added, so it is not reported to
		// the ItemSelectedListener.
		wheel.setCurrentItem(selectedIndex);
		wheel.setVisibleItems(5);

		wheel.addChangeListener(new WheelChangeListener()
		{
			@Override
			public void onValueChanged(WheelPicker wheel, int oldValue, int newValue)
			{
				// while scrolling, the selection is reported once the scrolling has finished
				if ((!scrolling) && (listener != null))
					listener.onItemSelected(wheel, newValue);
			}
		});
		wheel.addScrollListener(new WheelScrollListener()
		{
			@Override
			public void onScrollFinished(WheelPicker wheel)
			{
				// Cleared before reporting, so change events after the scroll are reported
				// directly again.
				scrolling = false;
				if (listener != null)
					listener.onItemSelected(wheel, wheel.getCurrentItem());
			}

			@Override
			public void onScrollStarted(WheelPicker wheel)
			{
				// Set when a scroll starts, so onValueChanged stays silent until onScrollFinished
				// reports the final item.
				scrolling = true;
			}
		});
	}

	@Override
	protected CharSequence getItemText(int index)
	{
		throw new AbstractMethodError();
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent)
	{
		View view = super.getItemView(index, convertView, parent);
		if (view != null)
		{
			TextView textView = (TextView) view.findViewById(getItemTextResource());
			// COMPLEX_UNIT_PX matches the pixel size taken from the dimension resource.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
			textView.setTextColor(this.getTextColor());
		}
		return view;
	}
}
