/*
 * Runs one spare-part request from the main page tile through to the outgoing mail. The test first
 * places the app's files on mounted external storage, drops the singleton request and grants
 * camera permission. It then types six fields through type, which also checks each field's
 * laid-out width. The camera result is answered by writing the JPEG bytes to the file its output
 * URI names, and two gallery picks are answered with cache files holding the same bytes. Finally
 * it deletes the first photo and checks the send intent's recipient, text and attachments against
 * those bytes.
 */
package de.zentedor.dehoust.app.replacement;

import static de.zentedor.dehoust.app.AppFlow.await;
import static de.zentedor.dehoust.app.AppFlow.click;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.idle;
import static de.zentedor.dehoust.app.AppFlow.startMainPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.general.ui.view.UiInputView;
import de.zentedor.dehoust.app.replacement.request.ReplacementRequest;

/**
 * The spare-part request from the main page's tile: the form, a photo from the camera and two from the
 * gallery, one deleted again, and Send as an e-mail to the service address with the photos attached.
 * The photo rows decode their images, so the graphics are the real (native) ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplacementRequestTest {
	/**
	 * Built once and written to every photo file, so the attachments can be compared byte for
	 * byte.
	 */
	private static final byte[] JPEG = jpeg();

	/** A small real photo (8 x 8 pixels). */
	private static byte[] jpeg() {
		try {
			final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// A new TYPE_INT_RGB image is all zero, so this encodes a plain black 8 x 8 JPEG in
			// memory.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (final java.io.IOException e) {
			// An encoding failure surfaces as an AssertionError while the class initialises.
			throw new AssertionError(e);
		}
	}

	@Test
	public void formWithPhotosIsSentAsMail() throws Exception {
		// a device whose app files lie on its mounted external storage (the FileProvider's root)
		AppFlow.device();
		final File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Walks three directories up from the app's external files folder and makes that directory
		// the external storage root.
		ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
		// the request is one per process: start from a fresh one, as a new app start does
		AppFlow.forget(ReplacementRequest.class, "instance");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final Activity main = startMainPage();
		final View tile = main.findViewById(R.id.rlMainpageReplacement);
		assertTrue(tile.isShown());
		click(tile);
		final Activity page = follow(main);
		// await polls until the photo container exists, since the page may be filled after it
		// starts.
		final LinearLayout photos = await(() -> page.findViewById(R.id.llPhotos));
		type(page, R.id.inTyp, "TX 100");
		type(page, R.id.inSeriennummer, "SN-4711");
		type(page, R.id.inBaujahr, "2019");
		type(page, R.id.inStoerung, "Pumpe läuft nicht");
		type(page, R.id.inName, "Erika Muster");
		type(page, R.id.inTel, "0123456");
		final ShadowActivity shadow = Shadows.shadowOf(page);

		// camera: the camera app writes the photo to the file behind EXTRA_OUTPUT
		click(page.findViewById(R.id.rlPhotoByCamera));
		// peek waits for the for-result intent without removing it; the get that follows removes
		// it, so the gallery step later reads its own intent.
		final Intent capture = await(shadow::peekNextStartedActivityForResult).intent;
		shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI is a content URI of the app's FileProvider authority, not a plain file
		// URI.
		assertEquals("de.zentedor.dehoust.app.provider", output.getAuthority());
		// Maps the URI back to a file by stripping the "/external_files/" prefix and resolving the
		// rest under the storage root: a path "/external_files/a/b.jpg" becomes <root>/a/b.jpg.
		// The photo is written there, as a camera app would.
		Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", "")).toPath(), JPEG);
		// The result carries no data, so the app must take the photo from the file it named.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		await(() -> photos.getChildCount() == 1);

		// gallery, twice
		for (int n = 0; n < 2; n++) {
			// Each pick uses its own file, picked0.jpg and then picked1.jpg.
			final File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + n + ".jpg");
			Files.write(picked.toPath(), JPEG);
			Thread.sleep(5);
			click(page.findViewById(R.id.rlPhotoByGallery));
			final Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			// The camera photo already fills the first row, so the count becomes 2 after the first
			// pick and 3 after the second. The copy is final for the lambda.
			final int rows = n + 2;
			await(() -> photos.getChildCount() == rows);
		}

		// a tap on a photo opens it zoomed
		click(photos.getChildAt(1).findViewById(R.id.ivErsatzteilPhoto));
		final Intent zoom = shadow.getNextStartedActivity();
		assertNotNull(zoom);
		// The zoom intent must resolve to an installed activity.
		assertNotNull(page.getPackageManager().resolveActivity(zoom, 0));

		// delete the first photo: its row goes, and so does its file
		final View first = photos.getChildAt(0);
		// All three photos, the gallery picks included, have a file in the app's DCIM/Camera
		// folder.
		final File cameraDir = new File(page.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");
		assertEquals(3, cameraDir.list().length);
		click(first.findViewById(R.id.ivErsatzteilPhotoDelete));
		await(() -> !first.isShown());
		// Deleting the row removes its file too: three files become two.
		assertEquals(2, cameraDir.list().length);

		click(page.findViewById(R.id.btnSend));
		final Intent mail = await(() -> AppFlow.nextStarted(page));
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// Exactly one recipient, the service address from the string resource.
		assertArrayEquals(new String[] {page.getString(R.string.config_dehoust_string_mail_service)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		final String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each typed value must appear in the mail body.
		for (final String field : new String[] {"TX 100", "SN-4711", "2019", "Pumpe läuft nicht", "Erika Muster", "0123456"}) {
			assertTrue(field, text.contains(field));
		}
		final ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only the two photos left after the deletion are attached.
		assertEquals(2, streams.size());
		for (final Uri stream : streams) {
			// Uses the same URI-to-file mapping as for the camera output; each attachment must
			// hold the exact JPEG bytes.
			final File file = new File(Environment.getExternalStorageDirectory(), stream.getPath().replaceFirst("^/external_files/", ""));
			assertArrayEquals(JPEG, Files.readAllBytes(file.toPath()));
		}
		assertFalse(streams.contains(null));
		// A last idle runs the work still posted before the test ends.
		idle();
	}

	/**
	 * Sets the text directly and lays the page out. The edit field must then be wider than a third
	 * of its input view: for a 900 px view, more than 300 px.
	 */
	private static void type(final Activity page, final int id, final String text) {
		final UiInputView input = page.findViewById(id);
		assertNotNull(input);
		input.getEditText().setText(text);
		// each field takes the width beside its label
		AppFlow.layout(page);
		assertTrue(input.getEditText().getWidth() > input.getWidth() / 3);
	}
}
