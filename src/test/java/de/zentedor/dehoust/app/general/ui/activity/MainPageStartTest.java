/*
 * Resolves the app's single launcher activity from the manifest, starts it and checks the seven
 * main-page tiles. A tile tap must do nothing while the start overlay is up, and once the overlay
 * is gone it must open a page that resolves. The overlay ends on a countdown thread, so the test
 * polls it with a neutral touch event and then runs the main looper forward for the fade-out. tap
 * sends a down and an up at a view's centre through the decor view, so the overlay can intercept
 * them.
 */
package de.zentedor.dehoust.app.general.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.R;

/**
 * The app starts from its launcher, shows the seven tiles, and once the start animation has ended a
 * tap on a tile opens that tile's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageStartTest {
	/**
	 * Every tile id the main page must contain; only the replacement tile may be hidden.
	 */
	private static final int[] TILES = { R.id.rlMainpageProducts, R.id.rlMainpageNews, R.id.rlMainpageReplacement,
			R.id.rlMainpageContact, R.id.rlMainpagePlanningTools, R.id.rlMainpageProducts2, R.id.rlMainpagePlanningTools2 };

	@Test
	public void launcherShowsTilesAndTileOpensItsPage() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must be declared; the test starts whichever class that is
		// rather than naming one.
		assertEquals(1, found.size());
		final Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, main).setup().get();
		// Runs what the page posted during setup before the tiles are checked.
		ShadowLooper.idleMainLooper();

		for (final int id : TILES) {
			final View tile = act.findViewById(id);
			assertNotNull(tile);
			// the replacement tile depends on the device (NetworkChecker); all others always show
			if (id != R.id.rlMainpageReplacement) {
				assertTrue(tile.isShown());
			}
		}
		final ShadowActivity shadow = Shadows.shadowOf(act);
		final View planning = act.findViewById(R.id.rlMainpagePlanningTools);

		// while the start animation runs, the page swallows touches
		tap(act, planning);
		assertNull(shadow.getNextStartedActivity());

		// the countdown runs on its own thread for 2 s (until then the overlay takes every touch),
		// the fade-out on the main looper
		final View overlay = act.findViewById(R.id.ui_startanimation);
		// An ACTION_CANCEL probe at 0,0 shows whether the overlay still consumes touches, without
		// triggering a click.
		final MotionEvent probe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		// Up to 200 tries of 50 ms give the 2 s countdown about 10 s; the loop ends early once
		// dispatchTouchEvent returns false, meaning the overlay no longer takes touches.
		for (int i = 0; (i < 200) && overlay.dispatchTouchEvent(probe); i++) {
			Thread.sleep(50);
		}
		probe.recycle();
		// Three seconds of main-looper time let the fade-out posted there finish before the second
		// tap.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		tap(act, planning);
		final Intent started = shadow.getNextStartedActivity();
		assertNotNull(started);
		// The started intent must resolve to a declared activity, so the tile leads to a page that
		// exists.
		assertNotNull(ctx.getPackageManager().resolveActivity(started, 0));
	}

	/**
	 * Both events use the same down time 50 ms apart and go to the decor view, so the overlay gets
	 * its chance to swallow the tap. Idling afterwards runs the click that a view posts when it
	 * handles the up event.
	 */
	private static void tap(final Activity act, final View view) {
		final int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// getLocationInWindow gives the top-left corner; adding half the width and height aims at
		// the centre, for example 100 + 80/2 = 140.
		final float x = loc[0] + view.getWidth() / 2f;
		final float y = loc[1] + view.getHeight() / 2f;
		final long t = SystemClock.uptimeMillis();
		final View decor = act.getWindow().getDecorView();
		final MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		decor.dispatchTouchEvent(down);
		final MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		decor.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		ShadowLooper.idleMainLooper();
	}
}
