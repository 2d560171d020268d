/*
 * Lays out tables of two-cell rows, built inside a page TableLayout, and checks the cells' rects,
 * which it reads through TableLayout's private cells list. The first test gives room for all rows.
 * The second gives only 120 points for 20 rows, so the overflow path runs.
 */
package app.report.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import app.report.style.BorderSide;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The layout pass of the report tables: rows stack below each other, cells of a row sit side by
 * side, and rows that do not fit the height left move into a new table the container places below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableLayoutTest {

	@SuppressWarnings("unchecked")
	private static List<TextElement> cells(final TableLayout table) throws Exception {
		// For the page, this list holds its tables, which the cast in the overflow test relies on.
		final Field f = TableLayout.class.getDeclaredField("cells");
		f.setAccessible(true);
		return (List<TextElement>) f.get(table);
	}

	private static TableLayout table(final TableLayout page, final int rows) {
		// addRatioSpacer adds the new table to the page, which the overflow test counts on; two
		// cells per row give rows × 2 cells.
		final TableLayout table = page.addRatioSpacer(1f, 1f);
		table.setBorders(BorderSide.btAll);
		table.setPadding(2);
		table.getTextStyle().setSize(10f);
		for (int i = 0; i < rows * 2; i++) {
			table.addTextString("cell " + i);
		}
		return table;
	}

	@Test
	public void rowsStackAndCellsSitSideBySide() throws Exception {
		final TableLayout page = new TableLayout();
		final TableLayout table = table(page, 3);
		table.layout(300f, 1000f, new PointF(10f, 20f), page, false, true, null, "t", null, 0, false);

		final List<TextElement> cells = cells(table);
		final TextElement a = cells.get(0), b = cells.get(1), c = cells.get(2);
		assertEquals(a.rect.top, b.rect.top, 0.01f);
		assertTrue(b.rect.left > a.rect.right - 0.01f);
		// with the inner border between them the two columns end at the width given (300 from x 10)
		assertEquals(310f, b.rect.right, 0.05f);
		assertEquals(a.rect.left, c.rect.left, 0.01f);
		// the next row starts below the first, after the inner border
		assertTrue(a.rect.height() > 0);
		assertEquals(a.rect.bottom + 2, c.rect.top, 0.5f);
		// the table ends below its last row and its bottom border
		assertTrue(table.rect.bottom >= cells.get(5).rect.bottom + 2);
		assertEquals(6, cells.size());
	}

	@Test
	public void rowsThatDoNotFitMoveToATableBelow() throws Exception {
		final TableLayout page = new TableLayout();
		final TableLayout table = table(page, 20);
		table.layout(300f, 120f, new PointF(0f, 0f), page, false, true, null, "t", null, 0, false);

		// the table kept the rows that fit; the rest went into a second table in the page
		final int kept = cells(table).size();
		// Between 1 and 39 cells: the first rows stayed and the others moved.
		assertTrue(kept > 0 && kept < 40);
		// The page held only the first table; exactly one more now follows it, so every row left
		// over went into that one table.
		assertEquals(2, cells(page).size());
		final TableLayout rest = (TableLayout) cells(page).get(1);
		// No row is lost or doubled: the two tables hold the 40 cells between them.
		assertEquals(40, kept + cells(rest).size());
	}
}
