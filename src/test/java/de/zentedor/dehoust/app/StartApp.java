/*
 * Launches the app's single launcher activity with real drawing and view animations turned on, and
 * lets its start animation run to its end. It then draws the decor view into a bitmap and writes
 * it out as a PNG. The order matters: the animation flags must be set before the activity is
 * built, and the wait must come before the draw.
 */
package de.zentedor.dehoust.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


/**
 * Starts the app the way Android does (the launcher from the manifest, resolved by the package manager) and writes a
 * screenshot of its window to target/app-start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// draw frames for real, so view animations (the start animation's fade-out) run as on a device
		ShadowView.setUseRealDrawTraversals(true);
		ShadowView.setUseRealViewAnimations(true);
		final android.content.Context ctx = RuntimeEnvironment.getApplication();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity is expected; any other count fails before the start.
		assertEquals(1, found.size());
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		final Activity act = Robolectric.buildActivity(cls, main).setup().get();
		final View decor = act.getWindow().getDecorView();
		// The decor view has its size from the setup pass; a zero width or height would make
		// createBitmap throw.
		final Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// the start animation counts down on its own thread; its fade-out runs over drawn frames
		Thread.sleep(2600);
		// Idling advances the looper clock by 3 seconds and runs the frames and callbacks due in
		// that time.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory; the target directory must exist, or
		// FileOutputStream throws.
		final File out = new File("target/app-start.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Started " + cls.getName() + "; screenshot: " + out.getAbsolutePath());
	}
}
