package app.choice.view;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Lazily created {@link ParcelableItem} wrapper for Android views.
 *
 * <p>Callers override {@link #createView(Context, ViewGroup)} to construct the
 * actual view instance on first demand and may override
 * {@link #onViewCreated(Context, View)} to finish setup after the view is
 * materialized.
 */
public abstract class DeferredView implements ParcelableItem {
	private boolean visible = true;
	private AtomicReference<View> viewRef = null;

	/** Creates the runtime view instance to wrap. */
	protected abstract View createView(Context context, ViewGroup vg);

	/** Materializes the wrapped view on first use. */
	public final void attachTo(Context context, ViewGroup vg) {
		// viewRef is set even when createView returns null, so creation runs once and
		// onViewCreated runs only for a non-null view.
		if (viewRef == null) {
			final View v = createView(context, vg);
			viewRef = new AtomicReference<View>(v);
			
			if (v != null) {
				onViewCreated(context, v);
			}
		}
	}

	/** Finishes initialization after the wrapped view has been created. */
	protected void onViewCreated(Context context, View v) { }
	
	/** Exposes the parcelable flags describing this item. */
	@Override
	public final int describeContents() {
		return 0;
	}

	/** Sets the visibility flag that is written to the parcel. */
	public final DeferredView setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}
	
	/** Serializes additional subclass state after the visibility flag. */
	protected void writeFields(final Parcel out,  final boolean isVisible) {}
	
	/** Restores additional subclass state after the visibility flag has been read. */
	protected void readFields(final Parcel source,  final boolean isVisible) {}
	
	@Override
	public final void readFromParcel(Parcel source) {
		// Read order mirrors writeToParcel: the visibility flag first, then the subclass fields.
		visible = ParcelUtils.readFlag(source);
		readFields( source, visible);
	}
	
	@Override
	public final void writeToParcel(Parcel out,  int flags) {
		ParcelUtils.writeFlag( out, visible);
		writeFields( out, visible);
	}
}
