/*
 * Static helpers shared by the questionnaire tests. openOverview clears the statically held
 * project state and then opens the overview from the main page tile. follow and awaitStarted poll
 * the activity's queue of started intents and idle the main looper between polls, so background
 * work can post its results. Every helper advances the looper through idle, which runs only tasks
 * due within 100 ms.
 */
package de.zentedor.dehoust.app.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;

/**
 * Test support (not a test): opens the inspection from the main page's second planning tile (through AppFlow) and
 * follows the activities of a given type that the app starts.
 */
final class QuestionnaireFlow {
	private QuestionnaireFlow() {
	}

	/** The launcher, then the second planning tile: the inspection overview. */
	static Activity openOverview() throws Exception {
		// the inspections and the current one are held statically; every test starts without them
		AppFlow.forget(ProjectManager.class, "instance");
		AppFlow.forget(ProjectStore.class, "instance");
		// Returns only once the questionnaire view exists.
		return AppFlow.awaitView(AppFlow.openTile(R.id.rlMainpagePlanningTools2), R.id.otsQuestionnaireView);
	}

	/** A device (AppFlow.device) whose external storage holds the app folders. */
	static void mountStorage() throws Exception {
		AppFlow.device();
		final File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Walks four directories up from the app's external files folder and makes that directory
		// the external storage root, so the app folders lie beneath it.
		ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
	}

	static void click(final View view) {
		AppFlow.click(view);
		// Idling after the click lets the handlers it posted run before the caller checks
		// anything.
		idle();
	}

	/** Starts the activity the app started next, as Android would. */
	static Activity follow(final Activity from) throws Exception {
		return follow(from, Activity.class);
	}

	/** Starts the next activity of the given type the app started (dialog hosts in between are skipped). */
	static <T extends Activity> T follow(final Activity from, final Class<T> type) throws Exception {
		final Intent next = awaitStarted(from, type);
		org.junit.Assert.assertNotNull("nothing was started", next);
		// The cast cannot fail, because awaitStarted only returns intents whose component is the
		// type or a subclass of it.
		return type.cast(AppFlow.start(next));
	}

	/** The next started intent for an activity of the given type, waiting up to 15 s for it. */
	static Intent awaitStarted(final Activity from, final Class<?> type) throws Exception {
		// Makes 300 polls with 50 ms sleeps, about 15 s plus idle time. Each poll removes one
		// intent, and an intent that does not match is dropped, not kept; that is how dialog hosts
		// in between are skipped.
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
		// null after the wait runs out; callers assert on it.
		return null;
	}

	static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}
}
