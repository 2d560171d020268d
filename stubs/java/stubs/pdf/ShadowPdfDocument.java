/*
 * Records each started page as a white ARGB bitmap that the caller draws on through the page
 * canvas and keeps it with its info on finishPage; writeTo then emits every kept bitmap as a
 * full-page image, unlike Android, which writes vector content.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's native PDF engine behind android.graphics.pdf.PdfDocument, which Robolectric does not
 * provide (its native document is never created). Register it with {@code @Config(shadows = ShadowPdfDocument.class)}
 * and {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}: under the legacy graphics mode the page bitmaps are never drawn.
 * Each page is drawn onto a bitmap canvas of the page's size; writeTo writes a PDF 1.4 file with one page per
 * finished page, each page showing its bitmap as an RGB image.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
	private final List<Bitmap> pages = new ArrayList<>();
	private Bitmap current;

	/**
	 * No check is made that another page is still open, unlike Android, which throws
	 * IllegalStateException.
	 */
	@Implementation
	protected PdfDocument.Page startPage(final PdfDocument.PageInfo info) {
		current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(current);
		canvas.drawColor(Color.WHITE);
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas),
				ClassParameter.from(PdfDocument.PageInfo.class, info));
	}

	@Implementation
	protected void finishPage(final PdfDocument.Page page) {
		infos.add(page.getInfo());
		pages.add(current);
		current = null;
	}

	@Implementation
	protected List<PdfDocument.PageInfo> getPages() {
		return infos;
	}

	/**
	 * Does nothing here, while Android's close releases the document and makes later calls throw.
	 */
	@Implementation
	protected void close() {
	}

	@Implementation
	protected void writeTo(final OutputStream out) throws IOException {
		final List<byte[]> objects = new ArrayList<>();
		final int count = pages.size();
		final StringBuilder kids = new StringBuilder();
		for (int i = 0; i < count; i++) {
			kids.append(3 + 3 * i).append(" 0 R ");
		}
		objects.add(text("<< /Type /Catalog /Pages 2 0 R >>"));
		objects.add(text("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>"));
		for (int i = 0; i < count; i++) {
			final Bitmap bmp = pages.get(i);
			final int w = bmp.getWidth(), h = bmp.getHeight();
			final int page = 3 + 3 * i;
			objects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im"
					+ i + " " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>"));
			objects.add(stream("", text("q " + w + " 0 0 " + h + " 0 0 cm /Im" + i + " Do Q")));
			final ByteArrayOutputStream rgb = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
				final int[] row = new int[w];
				for (int y = 0; y < h; y++) {
					bmp.getPixels(row, 0, w, 0, y, w, 1);
					for (final int c : row) {
						z.write(Color.red(c));
						z.write(Color.green(c));
						z.write(Color.blue(c));
					}
				}
			}
			objects.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgb.toByteArray()));
		}
		final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write(text("%PDF-1.4\n"));
		final long[] offsets = new long[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.size();
			pdf.write(text((i + 1) + " 0 obj\n"));
			pdf.write(objects.get(i));
			pdf.write(text("\nendobj\n"));
		}
		final int xref = pdf.size();
		pdf.write(text("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n"));
		for (final long offset : offsets) {
			pdf.write(text(String.format("%010d 00000 n \n", offset)));
		}
		pdf.write(text("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n"));
		pdf.writeTo(out);
	}

	private static byte[] text(final String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] stream(final String dict, final byte[] data) throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(text("<< " + dict + "/Length " + data.length + " >>\nstream\n"));
		b.write(data);
		b.write(text("\nendstream"));
		return b.toByteArray();
	}
}
