package de.zentedor.dehoust.app.product;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.webservice.JsonServiceStub;

/**
 * Test support (not a test): the web service stand-in, the app started from its launcher, the activities
 * it starts, and rows found and tapped by their text once the page's own thread has loaded them.
 */
public final class CatalogueFlow {
	private CatalogueFlow() {
	}

	/** Starts the stand-in on the port the app's config names; Android grants INTERNET at install, so does this. */
	public static JsonServiceStub startStandIn(final File dataDir) throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// waits while another run on this machine holds the port
		for (int n = 0; ; n++) {
			try {
				return new JsonServiceStub(dataDir).start(JsonServiceStub.DEFAULT_PORT);
			} catch (final java.net.BindException e) {
				if (n > 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public static JsonServiceStub startStandIn() throws Exception {
		return startStandIn(new File("stubs/data/webservice"));
	}

	/** The launcher activity from the manifest, started the way Android starts it. */
	public static Activity startMainPage() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		final Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, main).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/** The activity that the given one started last, created as Android would. */
	public static Activity follow(final Activity from) throws Exception {
		final Intent next = await(() -> nextStarted(from));
		final Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, next).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/** The intent started last by the activity (or by the app, for activities started from its context), or null. */
	public static Intent nextStarted(final Activity from) {
		final Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Idles the main looper until the value is there (pages load on their own threads). */
	public static <T> T await(final Supplier<T> value) throws Exception {
		for (int n = 0; n < 1000; n++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			final T found = value.get();
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	/** The first shown text view whose text contains the text, or null. */
	public static TextView findText(final View root, final String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				final TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the page shows the text (the page is laid out as on a phone screen). */
	public static TextView awaitText(final Activity act, final String text) throws Exception {
		final View decor = act.getWindow().getDecorView();
		try {
			return await(() -> {
				decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, 1080, 4000);
				return findText(decor, text);
			});
		} catch (final AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown by " + act.getClass().getSimpleName() + "; it shows: " + texts(decor, new StringBuilder()));
		}
	}

	private static StringBuilder texts(final View root, final StringBuilder out) {
		if (root instanceof TextView && root.isShown()) {
			out.append('[').append(((TextView) root).getText()).append(']');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts(((ViewGroup) root).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Taps the row that shows the text (the nearest clickable view around it). */
	public static void clickText(final Activity act, final String text) throws Exception {
		View view = awaitText(act, text);
		while (view != null && !view.isClickable()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertNotNull("no clickable row for " + text, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a main page tile and returns the page it opens. */
	public static Activity openTile(final int tileId) throws Exception {
		final Activity main = startMainPage();
		final View tile = main.findViewById(tileId);
		assertNotNull(tile);
		tile.performClick();
		ShadowLooper.idleMainLooper();
		return follow(main);
	}
}
