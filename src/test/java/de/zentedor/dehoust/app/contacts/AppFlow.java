package de.zentedor.dehoust.app.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
 * Test support (not a test): starts the app from its launcher, follows the activities it starts, waits for
 * subpages that load on their own threads, finds views by their text, and runs the web service stand-in.
 */
public final class AppFlow {
	private AppFlow() {
	}

	/** The stand-in on its port (waiting while another test run still holds the port). */
	public static JsonServiceStub startStandIn() throws Exception {
		for (int n = 0; ; n++) {
			try {
				return new JsonServiceStub(new File("stubs/data/webservice")).start(JsonServiceStub.DEFAULT_PORT);
			} catch (final java.net.BindException e) {
				if (n == 240) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** The launcher activity from the manifest, started the way Android starts it. */
	public static Activity startMainPage() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// Android grants the manifest's normal permissions (INTERNET) at install; Robolectric grants none.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		// A device has its external storage mounted (downloads go to the external cache); Robolectric reports it removed.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		final Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, main).setup().get();
		idle();
		return act;
	}

	/** Taps a view of the page (the tap goes to its click listener). */
	public static void click(final View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** The intent the activity started last, started as an activity of this app. */
	public static Activity follow(final Activity from) throws Exception {
		final Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		final Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return act;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the value is there (the subpages load on their own threads). */
	public static <T> T await(final Supplier<T> value) throws Exception {
		for (int n = 0; n < 200; n++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			final T found = value.get();
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(25);
		}
		fail("timed out");
		return null;
	}

	/** The first shown view whose text contains the given text, or null. */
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

	public static TextView awaitText(final Activity act, final String text) throws Exception {
		return await(() -> findText(layout(act), text));
	}

	/** Lays the page out on a tall screen, so that lists show all their rows. */
	public static View layout(final Activity act) {
		final View decor = act.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 4000);
		return decor;
	}

	/** Taps the row that shows the given text (the nearest clickable view around it). */
	public static void clickText(final Activity act, final String text) throws Exception {
		View view = awaitText(act, text);
		while (view != null && !view.isClickable()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		click(view);
	}

	/** Taps the list row that shows the given text, as the list's item click. */
	public static void clickListItem(final ListView list, final String text) throws Exception {
		final View row = await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (findText(list.getChildAt(i), text) != null) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
		final int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}
}
