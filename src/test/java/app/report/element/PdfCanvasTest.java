/*
 * Draws a mostly transparent bitmap through PdfCanvas under Robolectric with native graphics and a
 * shadowed PdfDocument, writes the page to a temporary file and measures the inked bounds of the
 * first page. The check passes only when transparent pixels leave no ink.
 */
package app.report.element;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import app.report.style.BandKind;
import app.report.style.PictureStretch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.pdf.ShadowPdfDocument;

/** Bitmaps drawn into a PDF report page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class PdfCanvasTest {

	/**
	 * The rule deletes the written PDF after each test.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void transparentAreasOfABitmapStayClear() throws Exception {
		// a dark square in the middle of a transparent bitmap
		final Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Only x and y from 15 to 24 are set, a 10 by 10 square, a quarter of each side; all other
		// pixels keep the transparent value of a new ARGB_8888 bitmap.
		for (int x = 15; x < 25; x++) {
			for (int y = 15; y < 25; y++) {
				image.setPixel(x, y, Color.BLUE);
			}
		}
		final PdfCanvas canvas = new PdfCanvas(RuntimeEnvironment.getApplication());
		canvas.drawBitmap(image, new PointF(100f, 100f), new PointF(400f, 400f), BandKind.rsecDetail, PictureStretch.psStretch, false);
		canvas.nextPage(true);
		final File pdf = folder.newFile("page.pdf");
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			canvas.getDocument2().writeTo(out);
		}
		// the bitmap spans about 113 points; only the square's quarter of it is inked
		final Rect ink = PdfPages.inkBounds(pdf).get(0);
		// A non-empty box proves the square was drawn; under 40 in both directions proves the
		// transparent border was not inked across the whole stretched bitmap.
		assertTrue(ink.toString(), !ink.isEmpty() && ink.width() < 40 && ink.height() < 40);
	}
}
