/*
 * Helpers that JUnit tests call to run the app under Robolectric as on a phone. device and
 * freshStatics reset the process-wide state that one JVM carries from test to test. start and
 * follow create activities from the intents the app fires, and await polls the main looper until a
 * value appears. The text helpers lay out the window and find shown TextViews by depth-first
 * search, to read or tap them. The start paths call device first, so each test begins on the same
 * device state.
 */
package de.zentedor.dehoust.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.webservice.JsonServiceStub;

/**
 * Test support (not a test), shared by all app tests: a device as the app finds it on a phone, the web service
 * stand-in, the app started from its launcher, the activities it starts followed, and pages that load on their own
 * threads waited for and tapped by their text.
 */
public final class AppFlow {
	private AppFlow() {
	}

	/**
	 * A device as a fresh app process finds it. Android grants the manifest's normal permission (INTERNET) at install,
	 * storage access is granted and the external storage mounted (downloads go to the external cache); Robolectric
	 * grants none and reports the storage removed.
	 */
	public static void device() throws Exception {
		// Statics are reset before the grants, so a test starts from the same state whatever ran
		// earlier.
		freshStatics();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Drops the statics of the library and loader code that outlive a Robolectric test (one app process runs all
	 * tests): FileProvider's roots of each authority (they point into the previous test's temp dir) and the loaders'
	 * process-wide ThreadGate (a loader thread of a previous test still blocked in a read holds it, so every later
	 * load would wait behind it).
	 */
	public static void freshStatics() throws Exception {
		final Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		final Class<?> gate = app.article.ThreadGate.class;
		// All three fields are set, so no value left by an earlier test's loader thread stays in
		// the gate.
		forget(gate, "owner");
		setStatic(gate, "waiting", false);
		setStatic(gate, "failures", 0);
	}

	/** Drops a static that one app process holds (a singleton, a cache), as a new process starts without it. */
	public static void forget(final Class<?> holder, final String field) throws Exception {
		// Works only for reference fields: Field.set with null on a primitive field throws
		// IllegalArgumentException.
		setStatic(holder, field, null);
	}

	private static void setStatic(final Class<?> holder, final String field, final Object value) throws Exception {
		// getDeclaredField finds only fields declared by holder itself, not inherited ones;
		// Field.set unwraps boxed values such as the false and 0 above for primitive fields.
		final Field f = holder.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The web service stand-in on the port the app's config names (waiting while another run still holds the port). */
	public static JsonServiceStub startStandIn(final File dataDir) throws Exception {
		device();
		// Up to 601 tries, 100 ms apart (about one minute), before the last BindException is
		// thrown; any other exception ends the loop at once.
		for (int n = 0; ; n++) {
			try {
				return new JsonServiceStub(dataDir).start(JsonServiceStub.DEFAULT_PORT);
			} catch (final java.net.BindException e) {
				if (n == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public static JsonServiceStub startStandIn() throws Exception {
		// The path is relative to the working directory of the test run.
		return startStandIn(new File("stubs/data/webservice"));
	}

	/** The web service stand-in around each test: {@code @Rule public final AppFlow.StandIn standIn = new AppFlow.StandIn();} */
	public static final class StandIn extends ExternalResource {
		private JsonServiceStub server;

		@Override
		protected void before() throws Throwable {
			server = startStandIn();
		}

		@Override
		protected void after() {
			// Stops only a server that before() created.
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The launcher activity from the manifest, started the way Android starts it, on a fresh device. */
	public static Activity startMainPage() throws Exception {
		device();
		final Context ctx = RuntimeEnvironment.getApplication();
		// Restricting the intent to the app's package keeps launchers of other packages out of the
		// result.
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		// The first match is taken; with none, get(0) throws IndexOutOfBoundsException.
		return start(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main);
	}

	/** Taps a main page tile and returns the page it opens. */
	public static Activity openTile(final int tileId) throws Exception {
		final Activity main = startMainPage();
		click(main.findViewById(tileId));
		return follow(main);
	}

	/** Taps a view of the page (the tap goes to its click listener). */
	public static void click(final View view) {
		assertNotNull(view);
		// performClick runs the click listener on this thread; the idle afterwards runs what the
		// listener posted.
		view.performClick();
		idle();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Creates the activity of the intent as Android would. */
	public static Activity start(final Intent intent) throws Exception {
		// The intent must name its component; an implicit intent has none and fails here with a
		// NullPointerException.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static Activity start(final Class<? extends Activity> cls, final Intent intent) {
		// setup drives the activity through create, start and resume until it is visible, as after
		// a launch.
		final Activity act = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return act;
	}

	/** The intent started last by the activity (or by the app, for activities started from its context), or null. */
	public static Intent nextStarted(final Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started intent is seen
		// once; intents started through the application context are found only there.
		final Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the activity has started another one (maybe after an answer from another thread), then creates it. */
	public static Activity follow(final Activity from) throws Exception {
		// Because nextStarted consumes the intent, the one await returns is the one start creates.
		return start(await(() -> nextStarted(from)));
	}

	/** Creates the activity that the caller started for a result, as its caller's child. */
	public static Activity startForResult(final Activity caller, final Intent intent) throws Exception {
		final ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The calling activity is set before setup, so the child already sees its caller while it
		// is created.
		Shadows.shadowOf(child.get()).setCallingActivity(caller.getComponentName());
		child.setup();
		idle();
		return child.get();
	}

	/** Hands the result of an activity the page started for a result back to it, as Android does when it ends. */
	public static void returnResult(final Activity page, final Intent started, final Activity child) {
		final ShadowActivity answered = Shadows.shadowOf(child);
		// The started intent tells which request the result answers; the child's result code and
		// data are passed on as the child set them.
		Shadows.shadowOf(page).receiveResult(started, answered.getResultCode(), answered.getResultIntent());
		idle();
	}

	/** Idles the main looper until the value is there (pages load on their own threads). */
	public static <T> T await(final Supplier<T> value) throws Exception {
		for (int n = 0; n < 1000; n++) {
			// Each round advances the looper clock by 10 ms, then sleeps 20 ms so other threads
			// can deliver; 1000 rounds give at least 20 s of real time.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			final T found = value.get();
			// Boolean.FALSE counts as not there, so a Supplier<Boolean> waits for true.
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		// Not reached, because fail throws AssertionError; the return only satisfies the compiler.
		return null;
	}

	/** The activity, once its page (built on its own thread) shows the view. */
	public static Activity awaitView(final Activity act, final int id) throws Exception {
		await(() -> act.findViewById(id));
		return act;
	}

	/** The first shown text view whose text contains the text, or null. */
	public static TextView findText(final View root, final String text) {
		// The match is a case-sensitive contains; isShown also needs every ancestor visible and
		// the view attached to a window.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			// Children are searched in index order, depth first, so the first match in that order
			// wins.
			for (int i = 0; i < group.getChildCount(); i++) {
				final TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lays the page out on a tall screen, so that lists show all their rows. */
	public static View layout(final Activity act) {
		final View decor = act.getWindow().getDecorView();
		// Exact specs force this size whatever the views ask for; measure has to come before
		// layout.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 4000);
		return decor;
	}

	/** The shown text view of the laid out page whose text contains the text, or null. */
	public static TextView textOf(final Activity act, final String text) {
		// Each call lays the window out again, so a poll sees views added since the last one.
		return findText(layout(act), text);
	}

	/** Waits until the page shows the text. */
	public static TextView awaitText(final Activity act, final String text) throws Exception {
		try {
			return await(() -> textOf(act, text));
		} catch (final AssertionError e) {
			// The timeout error is replaced by one that lists every shown text in brackets, in
			// tree order.
			throw new AssertionError("\"" + text + "\" not shown by " + act.getClass().getSimpleName() + "; it shows: "
					+ texts(act.getWindow().getDecorView(), new StringBuilder()));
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
			// The walk ends at a parent that is not a View, as above the decor view, and leaves
			// null when no clickable ancestor exists.
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertNotNull("no clickable row for " + text, view);
		click(view);
	}

	/** Taps the list row that shows the given text, as the list's item click. */
	public static void clickListItem(final ListView list, final String text) throws Exception {
		final View row = await(() -> {
			// Only child rows the list currently holds are searched, so the row must be among
			// those it has laid out.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (findText(list.getChildAt(i), text) != null) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
		// getPositionForView maps the row to its adapter position, whose item id goes with the
		// click.
		final int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the row of the page's list that shows the text, once the page shows it. */
	public static void clickRow(final Activity act, final int listId, final String text) throws Exception {
		// awaitText lays the page out first, so the list has created the row that clickListItem
		// looks for.
		awaitText(act, text);
		clickListItem(act.findViewById(listId), text);
	}

	/** All views below the given one that are instances of the type, in layout order. */
	public static <T> List<T> collect(final View v, final Class<T> type, final List<T> out) {
		// The root itself is included when it matches; the order is pre-order, so parents come
		// before their children.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), type, out);
			}
		}
		return out;
	}

	/** The first view below the given one that is an instance of the type, or null. */
	public static <V> V find(final View root, final Class<V> type) {
		// The whole tree is collected before the first entry is taken.
		final List<V> all = collect(root, type, new ArrayList<>());
		return all.isEmpty() ? null : all.get(0);
	}
}
