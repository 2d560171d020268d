/*
 * Opens the reflected AppActivity through RecyclerListSubpage's two start methods and watches the
 * loading overlay around its list. open captures the start intent from a plain caller and builds
 * the AppActivity from it. overlay picks the overlay out of the LoadingOverlayLayout that parents
 * the list. waitFor polls a condition while the loader thread runs and the main looper delivers
 * its results. The planning variant expects items and a hidden overlay; the brochure variant
 * expects an error text in the overlay.
 */
package de.zentedor.dehoust.app.general.ui.activity.reflected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.tools.ui.LoadingOverlayLayout;

/**
 * A list page in the reflected AppActivity: the loader runs on its thread behind the overlay,
 * then the list; a load that fails (the brochures, without network access here) shows the error in
 * the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectedListPageTest {
	@Before
	public void freshStatics() throws Exception {
		AppFlow.freshStatics();
	}

	@Test
	public void listPageShowsOverlayThenItems() throws Exception {
		final Activity page = open(true);
		// The list's parent is cast to LoadingOverlayLayout, so the test fails at once if the list
		// is wrapped in a different layout.
		final LoadingOverlayLayout content = (LoadingOverlayLayout) page.findViewById(R.id.rvlSimple).getParent();
		final RecyclerView list = page.findViewById(R.id.rvlSimple);
		// Both checks are needed because the adapter may already be set before the loader has
		// delivered any items.
		waitFor(() -> (list.getAdapter() != null) && (list.getAdapter().getItemCount() > 0));
		assertTrue(list.getAdapter().getItemCount() > 0);
		assertEquals(View.GONE, overlay(content).getVisibility());
	}

	@Test
	public void failedLoadShowsErrorInOverlay() throws Exception {
		final Activity page = open(false);
		final LoadingOverlayLayout content = (LoadingOverlayLayout) page.findViewById(R.id.rvlSimple).getParent();
		final ViewGroup overlay = overlay(content);
		// The overlay's second child is taken as the message text. Its first child is taken as the
		// progress view, which must be hidden once the error shows.
		final TextView message = (TextView) overlay.getChildAt(1);
		waitFor(() -> message.isShown());
		assertTrue(message.getText().length() > 0);
		assertEquals(View.GONE, overlay.getChildAt(0).getVisibility());
	}

	/**
	 * planning true uses the planning-tools start, which loads items. false uses the brochures
	 * start, which fails here because there is no network access.
	 */
	private static Activity open(final boolean planning) {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (planning) {
			RecyclerListSubpage.startPlanningTools(caller);
		} else {
			RecyclerListSubpage.startWithBrochures(caller);
		}
		final Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
		assertEquals(UiReflectedSubpageActivityItem.AppActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UiReflectedSubpageActivityItem.AppActivity.class, intent).setup().get();
	}

	/** the overlay is the content layout's last child */
	private static ViewGroup overlay(final LoadingOverlayLayout content) {
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private static void waitFor(final java.util.function.BooleanSupplier done) throws InterruptedException {
		// Runs at most 200 rounds of 50 ms, about 10 s, and returns early once the condition
		// holds. It asserts nothing itself, so a timeout shows up in the caller's following
		// assertion.
		for (int i = 0; (i < 200) && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
