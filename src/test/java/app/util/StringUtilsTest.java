/*
 * Checks that equalsAnyExact compares with case and that toSafeFileName drops the directory.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.article.FileUtils;

import org.junit.Test;

/** Name and list rules of the string and file helpers. */
public class StringUtilsTest {

	@Test
	public void exactListMatchHeedsCase() {
		assertTrue(StringUtils.equalsAnyExact("TB1000", new String[] {"TB1500", "TB1000"}));
		assertFalse(StringUtils.equalsAnyExact("tb1000", new String[] {"TB1500", "TB1000"}));
	}

	@Test
	public void safeFileNameTakesTheExtensionFromTheFileNameOnly() {
		assertEquals("report.pdf", FileUtils.toSafeFileName("dir.v2/report.pdf"));
		// The dot in "dir.v2" must not count as the start of an extension.
		assertEquals("report", FileUtils.toSafeFileName("dir.v2/report"));
	}
}
