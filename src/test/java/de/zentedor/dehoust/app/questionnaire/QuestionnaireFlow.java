package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import de.zentedor.dehoust.app.R;

/**
 * Test support (not a test): starts the app from its launcher, opens the inspection from the main
 * page's second planning tile and follows the activities the app starts.
 */
final class QuestionnaireFlow {
	private QuestionnaireFlow() {
	}

	/** The launcher, then the second planning tile: the inspection overview. */
	static Activity openOverview() throws Exception {
		// the inspections and the current one are held statically; every test starts without them
		for (final Class<?> holder : new Class<?>[] { ProjectManager.class, ProjectStore.class }) {
			final Field f = holder.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		final Context ctx = RuntimeEnvironment.getApplication();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		final Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity mainPage = Robolectric.buildActivity(cls, main).setup().get();
		idle();
		click(mainPage.findViewById(R.id.rlMainpagePlanningTools2));
		return awaitView(follow(mainPage), R.id.otsQuestionnaireView);
	}

	/** The activity, once its subpage (built on its own thread) shows the view. */
	static Activity awaitView(final Activity act, final int id) throws Exception {
		for (int n = 0; n < 200 && act.findViewById(id) == null; n++) {
			Thread.sleep(25);
			idle();
		}
		assertNotNull(act.findViewById(id));
		return act;
	}

	/** A device whose external storage is mounted, with the app folders on it, and storage access granted. */
	static void mountStorage() throws Exception {
		// the file provider keeps the roots of the first device it saw
		final Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	static void click(final View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** Starts the activity the app started next, as Android would. */
	static Activity follow(final Activity from) throws Exception {
		return follow(from, Activity.class);
	}

	/** Starts the next activity of the given type the app started (dialog hosts in between are skipped). */
	static <T extends Activity> T follow(final Activity from, final Class<T> type) throws Exception {
		final Intent next = awaitStarted(from, type);
		assertNotNull("nothing was started", next);
		final Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return type.cast(act);
	}

	/** The next started intent for an activity of the given type, waiting up to 15 s for it. */
	static Intent awaitStarted(final Activity from, final Class<?> type) throws Exception {
		for (int n = 0; n < 300; n++) {
			final Intent next = Shadows.shadowOf(from).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
				idle();
			} else if (next.getComponent() != null && type.isAssignableFrom(Class.forName(next.getComponent().getClassName()))) {
				return next;
			} else if (next.getComponent() == null && type == Intent.class) {
				return next;
			}
		}
		return null;
	}

	static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** All views below the given one that are instances of the type, in layout order. */
	static <T> void collect(final View v, final Class<T> type, final List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), type, out);
			}
		}
	}
}
