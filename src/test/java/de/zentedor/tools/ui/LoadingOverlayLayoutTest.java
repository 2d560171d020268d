/*
 * Checks that a loader result delivered from a background thread reaches a LoadingOverlayLayout
 * that was never attached to a window. A Loaded fragment already holds its data and is handed to
 * the layout together with a callback. A separate thread invokes the callback. After joining that
 * thread and idling the main looper, the data must have reached the consumer once and the overlay
 * child must be GONE.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

import app.fragment.threaded.ResultFragment;

/**
 * A page's load that finishes on the loader thread reaches the page, also while the page's layout is not (yet)
 * attached to its window: the race in which product and news pages stayed behind their loading overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayLayoutTest {
	/** A loader fragment whose thread has delivered the data (not added to an activity, so it starts nothing). */
	@SuppressWarnings("rawtypes")
	private static final class Loaded extends ResultFragment.ActivityFragment {
		@SuppressWarnings("unchecked")
		Loaded(final Object data) {
			// setResult in the constructor gives the fragment its data from the start, so no
			// loading has to run.
			setResult(data);
		}

		@Override
		protected ResultFragment.ActivityFragment getSelf() {
			return this;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void resultDeliveredOnTheLoaderThreadBeforeAttachReachesThePage() throws Exception {
		final LoadingOverlayLayout layout = new LoadingOverlayLayout(RuntimeEnvironment.getApplication());
		final List<Object> shown = new ArrayList<>();
		final LoadingOverlayLayout.LoadingResultCallback<Object> callback = new LoadingOverlayLayout.LoadingResultCallback<>(shown::add);
		final Loaded fragment = new Loaded("rows");
		layout.loadData(fragment, callback);
		// The callback runs off the main thread. join makes sure it has finished before the looper
		// is idled, so anything it posted is already queued.
		final Thread loader = new Thread(() -> callback.accept(fragment));
		loader.start();
		loader.join();
		ShadowLooper.idleMainLooper();
		// Comparing with List.of("rows") checks both that the data arrived and that it arrived
		// exactly once.
		assertEquals(List.of("rows"), shown);
		// the overlay is down again
		assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
	}
}
