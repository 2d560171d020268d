/*
 * Finds each image stream with a regular expression, inflates its deflated RGB bytes and scans
 * them for pixels darker than near-white. This gives one bounding Rect per image, in file order.
 */
package app.report.element;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterOutputStream;

/** Reads back a PDF that the PDF stand-in wrote (one RGB image per page, 1 pixel = 1 point). */
public final class PdfPages {
	private static final Pattern IMAGE = Pattern.compile("/Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >>\nstream\n");

	private PdfPages() {
	}

	/** Per page, the box of all pixels that are not white; an empty rect for a blank page. */
	public static List<Rect> inkBounds(final File pdf) throws Exception {
		final byte[] bytes = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one char, so m.end() is also the byte offset of the stream
		// data.
		final Matcher m = IMAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
		final List<Rect> pages = new ArrayList<>();
		while (m.find()) {
			final int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
			final ByteArrayOutputStream rgb = new ByteArrayOutputStream();
			try (InflaterOutputStream z = new InflaterOutputStream(rgb)) {
				z.write(bytes, m.end(), Integer.parseInt(m.group(3)));
			}
			final byte[] px = rgb.toByteArray();
			final Rect ink = new Rect();
			for (int i = 0; i < w * h * 3; i++) {
				// A pixel counts as ink when any channel is below 0xf0. With w = 100, i = 305 is
				// pixel 101, at x 1 and y 1, and the union grows to cover (1,1)-(2,2).
				if ((px[i] & 0xff) < 0xf0) {
					ink.union(i / 3 % w, i / 3 / w, i / 3 % w + 1, i / 3 / w + 1);
				}
			}
			pages.add(ink);
		}
		return pages;
	}
}
