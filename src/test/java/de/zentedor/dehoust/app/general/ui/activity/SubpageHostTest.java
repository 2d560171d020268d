/*
 * Drives a subpage end to end under Robolectric. A plain caller activity asks LoginPage to open
 * it, and the captured intent is replayed to build UiSubpageActivity. The test then polls until
 * the content container fills, checks that the progress bar is hidden and the login field is
 * present, and clicks the header's back area. Statics are reset before each run so state left by
 * another test does not carry over.
 */
package de.zentedor.dehoust.app.general.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.dcsettings.LoginPage;

/**
 * A subpage in UiSubpageActivity (the login page that the projects tile opens): its data is
 * loaded on the subpage's own thread, then the header and the content are shown, and the header's
 * back area closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubpageHostTest {
	@Before
	public void freshStatics() throws Exception {
		AppFlow.freshStatics();
	}

	@Test
	public void subpageLoadsShowsHeaderAndGoesBack() throws Exception {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		LoginPage.open(caller);
		// LoginPage.open only records the start request on the caller's shadow. The test reads
		// that request back and checks that it names UiSubpageActivity, then builds the page with
		// the same intent so the page receives its extras.
		final Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
		assertEquals(UiSubpageActivity.class.getName(), intent.getComponent().getClassName());
		final UiSubpageActivity page = Robolectric.buildActivity(UiSubpageActivity.class, intent).setup().get();

		final ViewGroup content = page.findViewById(R.id.ui_contentContainer);
		// Polls at most 100 times at 50 ms, so about 5 s. The sleep gives the subpage's own thread
		// time to load, and idling the main looper delivers the posts that add the content. The
		// loop ends as soon as a child appears.
		for (int i = 0; (i < 100) && (content.getChildCount() == 0); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(content.getChildCount() > 0);
		assertNotNull(page.findViewById(R.id.edtLoginName));
		assertEquals(View.GONE, page.findViewById(R.id.ui_progressBar).getVisibility());

		final View back = page.findViewById(R.id.rlDehoustHeaderBack);
		assertTrue(back.isShown());
		back.performClick();
		// The click's effect may be posted, so the looper is idled before checking that the page
		// is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(page.isFinishing());
	}
}
