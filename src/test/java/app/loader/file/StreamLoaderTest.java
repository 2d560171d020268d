package app.loader.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The content-type check every load passes: the web service's JSON answers (with a charset) pass
 * the document loaders, an HTML page does not; each download kind takes only its own types; a
 * loader without a list takes any type.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamLoaderTest {

	@Test
	public void contentTypesAreCheckedAgainstTheLoadersList() {
		assertTrue(StreamLoader.accepts("application/json; charset=utf-8", DownloadFlags.offsets));
		assertFalse(StreamLoader.accepts("text/html; charset=utf-8", DownloadFlags.offsets));
		assertTrue(StreamLoader.accepts("Application/PDF", DownloadFlags.CLEARABLE));
		assertFalse(StreamLoader.accepts("video/mp4", DownloadFlags.CLEARABLE));
		assertTrue(StreamLoader.accepts("video/mp4", DownloadFlags.REMOVABLE));
		assertTrue(StreamLoader.accepts("image/png", DownloadFlags.DEFAULT));
		assertFalse(StreamLoader.accepts(null, DownloadFlags.DEFAULT));
		assertTrue(StreamLoader.accepts("text/html", null));
	}
}
