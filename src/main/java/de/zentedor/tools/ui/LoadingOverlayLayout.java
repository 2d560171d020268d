/*
 * Puts a full-size, clickable overlay above its content children and drives it from a loader
 * fragment's result. loadData links a LoadingResultCallback to this layout, shows the progress and
 * starts the fragment. The callback later posts onLoaded to the main thread, which either hides
 * the overlay and reports the data or swaps the progress for an error message. Content children
 * added later are pushed below the overlay again through onViewAdded.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fragment.threaded.ResultFragment.ActivityFragment;
import app.res.misc.MessageRes;
import app.settings.Callback;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;

/**
 * Content area with an overlay on top of its children: a progress indicator while data loads, or
 * the error text when loading failed.
 */
public class LoadingOverlayLayout extends FrameLayout {

	/**
	 * Receives the loader fragment when its thread has delivered (on that thread) and hands the
	 * result on to the layout's UI thread: the data to the listener, or the error to the overlay.
	 */
	public static final class LoadingResultCallback<T> implements Callback<ActivityFragment<?, ?, T, ?>> {
		private final Callback.ErrorCallback<? super T> listener;
		/**
		 * Set by loadData; while it is null, accept drops the result.
		 */
		private LoadingOverlayLayout layout = null;

		public LoadingResultCallback(final Callback.ErrorCallback<? super T> listener) {
			this.listener = listener;
		}

		@Override
		public final void accept(final ActivityFragment<?, ?, T, ?> fragment) {
			// Read once into a local, so the posted task uses the layout that was linked when the
			// result arrived.
			final LoadingOverlayLayout target = layout;
			if (target != null) {
				// the main looper, not the view's queue: a post that races the view's first attach can be lost
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						target.onLoaded(fragment, listener);
					}
				});
			}
		}
	}

	private final LinearLayout overlay;
	private final ProgressBar progressView;
	private final TextView messageView;

	public LoadingOverlayLayout(final Context context) {
		this(context, null);
	}

	public LoadingOverlayLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		overlay = new LinearLayout(context);
		overlay.setOrientation(LinearLayout.VERTICAL);
		overlay.setGravity(Gravity.CENTER);
		// Being clickable, the visible overlay takes the touches meant for the content underneath.
		overlay.setClickable(true);
		progressView = new ProgressBar(context);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		overlay.addView(progressView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		overlay.addView(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Starts hidden; setLoading or showError make it visible.
		overlay.setVisibility(View.GONE);
		// Added with index -1 (append) and FrameLayout params, which setOverlayStyle later casts
		// back to FrameLayout.LayoutParams.
		super.addView(overlay, -1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onViewAdded(final View child) {
		super.onViewAdded(child);
		// the overlay stays above every content child
		if ((child != overlay) && (overlay != null)) {
			// bringToFront moves the overlay to the end of the child list, so it is drawn after,
			// and thus over, the child just added.
			overlay.bringToFront();
		}
	}

	/**
	 * Registers the callback with the loader fragment and starts it; the overlay shows the progress
	 * until the result arrives.
	 */
	public final <T> void loadData(final ActivityFragment<?, ?, T, ?> fragment, final LoadingResultCallback<T> callback) {
		callback.layout = this;
		setLoading(true);
		fragment.addListenerAndStart(callback);
	}

	final <T> void onLoaded(final ActivityFragment<?, ?, T, ?> fragment, final Callback.ErrorCallback<? super T> listener) {
		// Non-null data counts as success whatever getError says; null data always leads to the
		// error state.
		final T data = fragment.get();
		if (data != null) {
			setLoading(false);
			if (listener != null) {
				listener.report(data);
			}
		} else {
			final TextSequence error = fragment.getError();
			final String text = (error == null) ? null : error.getText(getContext());
			// A missing error, or one with empty text, falls back to the generic message from
			// MessageRes.ERROR_TOAST.
			showError(StringUtils.isEmpty(text) ? getContext().getString(MessageRes.ERROR_TOAST) : text);
		}
	}

	public final void setLoading(final boolean loading) {
		// Both children are reset to the progress state even when hiding, so the next visible
		// overlay starts as a spinner rather than an old error.
		progressView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private final void showError(final String text) {
		progressView.setVisibility(View.GONE);
		messageView.setText(text);
		messageView.setVisibility(View.VISIBLE);
		overlay.setVisibility(View.VISIBLE);
	}

	/**
	 * @param style sides (1 left, 2 top, 4 right, 8 bottom) at which the overlay reaches the edge;
	 *            at the other sides it keeps this layout's padding
	 * @param relayout lays the overlay out again at once
	 */
	public final void setOverlayStyle(final int style, final boolean relayout) {
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		// Example: style 5 (1 and 4) with 16px side padding gives margins -16, 0, -16, 0, so the
		// overlay spans the full width while keeping the top and bottom padding.
		lp.setMargins((style & 1) != 0 ? -getPaddingLeft() : 0, (style & 2) != 0 ? -getPaddingTop() : 0,
				(style & 4) != 0 ? -getPaddingRight() : 0, (style & 8) != 0 ? -getPaddingBottom() : 0);
		overlay.setLayoutParams(lp);
		if (relayout) {
			requestLayout();
		}
	}
}
