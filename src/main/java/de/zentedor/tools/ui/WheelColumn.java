/*
 * Builds one titled wheel column. It inflates a column layout, sets the title from the section's
 * recurrence text, adds a new WheelView to the container and binds it through an
 * InfinitePagerAdapter with the given selection listener. The activity uses getRootView and
 * getContainer to size and margin the column, and getSelectedIndex to save the chosen position.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.form.FormSection;
import de.zentedor.tools.ui.wheel.InfinitePagerAdapter;
import de.zentedor.tools.ui.wheel.WheelStringAdapter.ItemSelectedListener;

public final class WheelColumn {
	private final Context context;
	private final View rootView;
	private final TextView title;
	private final WheelView wheel;
	private final FrameLayout container;
	
	WheelColumn(final Context context, final LayoutInflater inflater, final ItemSelectedListener listener, final int layoutResId, final int titleResId, final int containerResId, final int wheelStyle, final int wheelTextStyle, final FormSection element) {
		// The layout is inflated without a parent, so its root has no layout params; the activity
		// creates them when it finds none.
		this(context, listener, inflater.inflate(layoutResId, null), titleResId, containerResId, wheelStyle, wheelTextStyle, element);
	}
	
	private WheelColumn(final Context context, final ItemSelectedListener listener, final View root, final int titleResId, final int containerResId, final int wheelStyle, final int wheelTextStyle, final FormSection element) {
		super();
		this.context = context;
		this.rootView = root;
		this.title = (TextView)rootView.findViewById(titleResId);
		this.title.setText(element.getRecurrence().getText(context));
		this.container = (FrameLayout)rootView.findViewById(containerResId);
		this.wheel = new WheelView(context, wheelStyle, wheelTextStyle);
		this.container.addView(wheel);
		this.wheel.setVersion(2);
		ViewUtils.setBackgroundRes(android.R.color.transparent, rootView);
		ViewGroup.LayoutParams params = this.container.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		bindWheel(listener, element);
	}
	
	public final int getSelectedIndex() {
		// Returns -1 when there is no wheel; otherwise it returns the wheel's current item, which
		// saveState3 stores as the section's offset.
		if (this.wheel != null) return this.wheel.getCurrentItem();
		else return -1;
	}
	public final View getRootView() { return rootView; }
	protected final FrameLayout getContainer() {
		return container;
	}
	public final void bindWheel(final ItemSelectedListener listener, final FormSection element) {
		// The adapter object is not kept; the wheel, listener and section are passed to its
		// constructor.
		new InfinitePagerAdapter(this.context, this.wheel, listener, element);
	}
}//WheelColumn
