/*
 * Lays out and draws a grid of report cells held in one row-major list, with column widths taken
 * from relative weights. layout pads the last row, computes column widths and x positions,
 * measures the footer rows and the leading rows, then places the rows one by one with layoutRow,
 * which drops empty rows and either splits the overflowing rows into a new table inside the
 * container or, at root level, treats each row as a page. draw consumes the same list: it draws
 * and removes the first cell on each pass, adds inner borders, and finishes with the outer
 * borders. Because both methods mutate the cell list, layout has to run before draw.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.ParserDebug;
import app.report.style.BorderSide;
import app.util.ArrayUtils;
import app.util.EnumUtil;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.MutableFloat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class TableLayout extends TextContainer {
	/**
	 * Tag for the debug and error log lines written by this class.
	 */
	private static final String TAG3 = TableLayout.class.getSimpleName();

	/** The cells, row-major. */
	private List<TextElement> cells = new ArrayList<>();
	/** One weight per column; the constructor fills it. */
	private List<Float> columnWeights = new ArrayList<>();
	/** Rows repeated on each page (header) and at the end of each page part (footer). */
	private int headerRowCount = 0;
	/**
	 * Footer rows are the last footerRowCount rows; isFooterRow only treats them as footer when
	 * the table sits inside a container.
	 */
	private int footerRowCount = 0;
	/** Leading rows kept together on the first page. */
	private int extraRows = 0;
	/** The page margins of a root table. */
	private RectF padding2 = null;
	/**
	 * Holding only btNone counts as no borders in isBorderEnabled.
	 */
	private EnumSet<BorderSide> borderTypes = EnumSet.of(BorderSide.btNone);
	/** The sides btInner stands for. */
	private final EnumSet<BorderSide> innerBorders = EnumSet.of(BorderSide.btInnerHorizontal, BorderSide.btInnerVertical);

	/** @suppress */
	protected TableLayout() {
		this(100f); // single full-width column
	}

	/** @suppress */
	protected TableLayout(float... columnWeights) {
		// Weights are relative: each column gets weight / sum of weights of the free width, so
		// only their ratios matter.
		int columnCount = ArrayUtils.sizeOf(columnWeights);

		// An empty weight list would leave zero columns and break the modulo and division row
		// arithmetic, so one column is used instead.
		if (columnCount == 0) {
			columnWeights = new float[] { 100f }; // at least one column
		}

		// Fill our ArrayList
		for (float columnWeight : columnWeights) {
			this.columnWeights.add(columnWeight);
		}
	}

	// --------------------------------------------------------- draw method

	@Override
	protected final void draw(Context context, ReportWriter writer, TextContainer parent, Thread thread) {
		int maxCount = cells.size();

		// on root level only one cell is drawn per page
		if (parent == null) {
			// The loop always takes cells.get(0), because each drawn cell is removed further down;
			// i therefore counts the cells drawn in this call, not positions in the list.
			maxCount = MathUtils.minInt(maxCount, 1);
		}

		final int lineColor = getBorderColor();
		final int lineWidth = getPadding();

		final int rowCount = getRowCount();
		final int columnCount = getColumnCount();

		for (int i = 0; i < maxCount && canProceed(writer, thread); i++) {
			if (parent == null) {
				ParserDebug.logDebug(TAG3, "draw page " + (writer.getPageCount()-1));
			}

			// The cell's text is drawn before the cell itself, and this table is passed as the
			// parent.
			cells.get(0).drawText(writer, this, thread);
			cells.get(0).draw(context, writer, this, thread);

			// rowStartOf returns a row number: with 3 columns, i = 4 gives (4 - 1) / 3 = 1. No
			// line is drawn under the last row, and the line extends lineWidth past both sides so
			// it meets the vertical lines.
			if (hasInnerHorizontalBorder() && rowStartOf(i) < rowCount-1) {
				// conditions satisfied -> draw inner horizontal border
				RectF rect = cells.get(0).copyRect();
				writer.drawLine(new PointF(rect.left - lineWidth, rect.bottom),
						new PointF(rect.right + lineWidth, rect.bottom),
						lineColor, lineWidth, getDefaultSection());
			}
			// No line is drawn after the last column. On every row except the last, the line is
			// extended down by lineWidth so it joins the horizontal line below.
			if (hasInnerVerticalBorder() && columnIndexOf(i) < columnCount-1) {
				// conditions satisfied -> draw inner vertical border
				int verticalOffset = rowStartOf(i) == rowCount-1 ? 0 : lineWidth;

				RectF rect = cells.get(0).copyRect();
				writer.drawLine(new PointF(rect.right, rect.top),
						new PointF(rect.right, rect.bottom + verticalOffset),
						lineColor, lineWidth, getDefaultSection());
			}

			// Removing the drawn cell moves the next one to index 0, so drawing empties the list
			// and needsLayout becomes false once every cell is drawn.
			cells.remove(0);

			// on root level every drawn cell ends a page
			if (parent == null) {
				// At root level each cell ends its page with the watermark, and nextPage is told
				// whether this was the last remaining cell.
				writer.renderWatermark(context, this, thread);

				writer.nextPage(cells.size() == 0);
			}
		}
		// The table's own content is drawn after the cells, and the outer borders after both so
		// they lie on top.
		super.draw(context, writer, parent, thread);

		// Draw borders if set
		final RectF rect = this.rect;
		// Left and top lines sit on the rect edge, while right and bottom lines are moved inward
		// by lineWidth so they stay inside the rect.
		if (hasLeftBorder()) {
			writer.drawLine(new PointF(rect.left, rect.top),
					new PointF(rect.left, rect.bottom),
					lineColor, lineWidth, getDefaultSection());
		}
		if (hasTopBorder()) {
			writer.drawLine(new PointF(rect.left, rect.top),
					new PointF(rect.right, rect.top),
					lineColor, lineWidth, getDefaultSection());
		}
		if (hasRightBorder()) {
			writer.drawLine(new PointF(rect.right - lineWidth, rect.top),
					new PointF(rect.right - lineWidth, rect.bottom),
					lineColor, lineWidth, getDefaultSection());
		}
		if (hasBottomBorder()) {
			writer.drawLine(new PointF(rect.left, rect.bottom - lineWidth),
					new PointF(rect.right, rect.bottom - lineWidth),
					lineColor, lineWidth, getDefaultSection());
		}
	}

	// --------------------------------------------------------- own methods

	private final boolean isBorderEnabled() {
		// The set is enabled if it is non-empty and is not exactly {btNone}; btNone mixed with
		// other sides still counts as enabled.
		return !borderTypes.isEmpty() && !(borderTypes.size() == 1 && borderTypes.contains(BorderSide.btNone));
	}

	/**
	 * Replaces the whole border set and skips null entries. Calling it with no sides leaves an
	 * empty set, which disables every border.
	 */
	public final void setBorders(BorderSide... sides) {
		EnumSet<BorderSide> types = EnumSet.noneOf(BorderSide.class);
		for (BorderSide side : sides) {
			if (side != null) {
				types.add(side);
			}
		}
		this.borderTypes = types;
	}

	/**
	 * Stores the values as the page margins, which are only read when the table has no container
	 * (layout and layoutRow).
	 */
	public final void setPadding(float left, float top, float right, float bottom) {
		applyPadding(new RectF(left, top, right, bottom), false);
	}

	public final void setHeaderCount(int count) {
		this.headerRowCount = count;
	}

	public final void setFooterCount(int count) {
		this.footerRowCount = count;
	}

	@Override
	protected final boolean needsLayout() {
		// True while cells remain; layoutRow checks it before handing the table to fillStyle, and
		// drawing removes cells until it turns false.
		return !cells.isEmpty();
	}

	/**
	 * Lays the rows out one after another below the top border. At root level (no container)
	 * each row is one page: it is laid out from the margins, handed to fillStyle, which draws
	 * and removes it, and the next row becomes row 0. Inside a container a row that does not fit
	 * the height left moves, with the rows after it, into a new table that the container places
	 * below (addPageBreak).
	 */
	@Override
	protected final void layout(float width, float height, PointF offset, TextContainer container, boolean firstLayout, boolean fitOnPage,
			Point fusion, String fusionBaseName, Thread thread, int priority, boolean fixed) {
		// Example: margins of 20 on each side with a width of 600 give an offset x of 20 and a
		// layout width of 560.
		if (container == null && padding2 != null) {
			// a root table lays its pages out inside the page margins
			offset = new PointF((offset != null ? offset.x : 0) + padding2.left, (offset != null ? offset.y : 0) + padding2.top);
			width -= padding2.left + padding2.right;
			height -= padding2.top + padding2.bottom;
		}
		super.layout(width, height, offset, container, firstLayout, fitOnPage, fusion, fusionBaseName, thread, priority, fixed);

		final int columnCount = getColumnCount();
		// Row arithmetic (cell index = row * columnCount + column) depends on cells.size() being a
		// multiple of columnCount, so the last row is padded first.
		padLastRow(columnCount);

		final float[] columnsWidth = fitColumns(width, height, fitOnPage, fusion, fusionBaseName, thread, priority);
		// Positions come from the fitted widths and may widen the table to fit the last column.
		final float[] columnsPositionX = computeColumnPositions(columnsWidth);
		final int innerHorizontalPadding = getInnerHorizontalBorder();

		// The footer is measured first, so that each body row can keep room for it: computeY
		// subtracts it, and spaceLeftOnPage ends above it.
		final float footerHeight = layoutFooterRows(container, width, height, fitOnPage, fusion, fusionBaseName, thread, priority, fixed,
				innerHorizontalPadding, columnCount, columnsWidth, columnsPositionX);
		// footerHeight is passed in as the starting value, so extraHeight covers the footer plus
		// the leading rows; layoutRow compares it with the available height on row 0.
		final float extraHeight = layoutExtraRows(container, width, height, fitOnPage, fusion, fusionBaseName, thread, priority, fixed,
				innerHorizontalPadding, columnCount, columnsWidth, columnsPositionX, footerHeight);

		// The first row starts below the content top inset and the top border width.
		final float topOffset = getContentBounds().top + getTopBorder();
		// A y limit rather than a height: rect.top 50, height 700 and a footer of 40 give 710, and
		// any body row whose bottom passes it overflows.
		final float spaceLeftOnPage = rect.top + height - footerHeight;
		final PointF rowOffset = new PointF(offset != null ? offset.x : 0, offset != null ? offset.y : 0);
		// Mutable holders, because layoutRow rewrites the page counter, the row index and the
		// running y offset for the next pass.
		final AtomicInteger priorityRef = new AtomicInteger(priority);
		final AtomicInteger rowIndexRef = new AtomicInteger(0);
		final MutableFloat offsetYRef = new MutableFloat(topOffset);

		// The row count is read again on every pass, because layoutRow can remove empty rows or
		// move rows into a split table; it can also set the index back by one so that the
		// increment revisits the same index.
		while (rowIndexRef.get() < getRowCount()) {
			layoutRow(width, height, rowOffset, container, firstLayout, fitOnPage, fusion, fusionBaseName, thread, fixed,
					footerHeight, extraHeight, innerHorizontalPadding, spaceLeftOnPage, columnCount, columnsWidth, columnsPositionX,
					priorityRef, rowIndexRef, offsetYRef);
			rowIndexRef.incrementAndGet();
		}

		// Only a nested table takes its height from the stacked rows plus the bottom border and
		// bottom inset.
		if (container != null) {
			setHeight(offsetYRef.getValue() + getBottomBorder() + getContentBounds().bottom, false);
		}
	}


	private final float[] fitColumns(float width, float height,
			boolean fitOnPage, Point fusion, String fusionBaseName, Thread thread, int priority) {
		// Result of fitting: each column is at most its weighted width, and columns narrowed by
		// fixed-width cells give their spare space to the others.
		final int columnCount = this.columnWeights.size();
		final float[] columnsWidth = new float[columnCount];
		final float[] initialColumnWidthList = computeColumnWidths(width);

		final int cellCount = this.cells.size();
		int fixedCellCount = 0; // number of cells with fixed width
		final PointF position0 = new PointF(0, 0);

		// Each non-fixed cell resets its column to the weighted width. A fixed cell is laid out at
		// the origin at that width, and its measured width may raise the column's value.
		for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
			int columnIndex = columnIndexOf(cellIndex);
			if (this.cells.get(cellIndex).fixed) {
				// cell has a fixed width so get its actual width
				fixedCellCount += 1;
				this.cells.get(cellIndex).layout(initialColumnWidthList[columnIndex], height, position0, this, true, fitOnPage, fusion, fusionBaseName, thread, priority, this.cells.get(cellIndex).fixed);

				// The measured cell is grown to the full height before its width is read.
				this.cells.get(cellIndex).growHeight(height);
				float cellWidth = this.cells.get(cellIndex).rect.width();

				if (cellWidth > columnsWidth[columnIndex]) {
					// cell is wider than current known max width
					columnsWidth[columnIndex] = cellWidth;
				}
			} else {
				// set initial width
				columnsWidth[columnIndex] = initialColumnWidthList[columnIndex];
			}
		}

		// are there fixed-width elements in table ?
		if (fixedCellCount > 0) {
			// columns are capped at their initial size; the space left over
			// by narrower columns is spread over the other columns

			int fixableColumnCount = 0;
			float totalExcess = 0;

			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				// A fixed cell wider than its weighted width cannot widen the column: the value is
				// capped.
				if (columnsWidth[columnIndex] > initialColumnWidthList[columnIndex]) {
					columnsWidth[columnIndex] = initialColumnWidthList[columnIndex];
				}
				// Example: weighted widths 100, 100, 100 with a fixed cell measuring 60 in column
				// 0 give a total excess of 40 and two columns at full width.
				if (columnsWidth[columnIndex] < initialColumnWidthList[columnIndex]) {
					// column is narrower than its initial size: collect the unused space
					totalExcess += initialColumnWidthList[columnIndex] - columnsWidth[columnIndex];
				} else {
					fixableColumnCount += 1;
				}
			}

			if (fixableColumnCount > 0) {
				// Continuing the example: 40 / 2 = 20 per column, giving 60, 120, 120, which still
				// sums to 300.
				float excessSpaceStep = MathUtils.safeDivideFloat(totalExcess, fixableColumnCount);
				int lastFixableColumnIndex = -1;

				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					if (columnsWidth[columnIndex] >= initialColumnWidthList[columnIndex]) {
						columnsWidth[columnIndex] += excessSpaceStep;
						totalExcess = MathUtils.minFloat(totalExcess - excessSpaceStep, 0);
						lastFixableColumnIndex = columnIndex;
					}
				}
				if (totalExcess > 0 && lastFixableColumnIndex >= 0) {
					columnsWidth[lastFixableColumnIndex] += totalExcess;
				}
				// Fitted widths are returned only when some column could take the spare space.
				return columnsWidth;
			}
		}
		// Without fixed cells, or with every column narrowed, the plain weighted widths are used.
		return initialColumnWidthList;
	}

	private final float offsetByTop(float v) {
		return rect.top + v;
	}

	private final float sumWeights() {
		float sum = 0;
		for (float columnWeight : this.columnWeights) {
			sum += columnWeight;
		}
		return sum;
	}

	private final float[] computeColumnWidths(float width) {
		// Space for the horizontal insets and for the inner vertical borders is removed before the
		// width is split by weight.
		float widthEdgeSum  = getHorizontalPadding();
		// (columns - 1) times the inner vertical border width, and 0 when that border is off.
		float widthInnerSum = getTotalInnerSpacing();

		width -= widthEdgeSum + widthInnerSum;

		float weightSum = sumWeights();
		final int weightCount = this.columnWeights.size();
		float[] initialColumnWidthList = new float[weightCount];

		for (int i = 0; i < weightCount; i++) {
			// width share of the column, rounded up to two decimals
			double weight = MathUtils.safeDivide((double) this.columnWeights.get(i) * 1, weightSum);
			// Each share is rounded up to two decimals, so the widths can sum to slightly more
			// than the width: 1/3 of 100 gives 33.34.
			double newDouble = Math.ceil(weight * width * 100.0);
			initialColumnWidthList[i] = (float) (newDouble / 100.0);
		}
		return initialColumnWidthList;
	}

	private final float[] computeColumnPositions(float[] widths) {
		RectF padding = getContentBounds();

		final int columnCount = ArrayUtils.sizeOf(widths);
		float[] columnsPositionX = new float[columnCount];
		// Example: left 10, widths 100 and 200, inner border 2 give positions 10 and 112, and
		// positionX ends at 314.
		float positionX = rect.left + padding.left;

		int interColumnPadding = getInnerVerticalBorder();

		for (int i = 0; i < columnCount; i++) {
			columnsPositionX[i] = positionX;
			positionX += widths[i] + interColumnPadding;
		}

		// grow the table up to the right boundary of its last column
		super.setWidth(MathUtils.maxFloat(rect.width(), positionX - rect.left + padding.right));

		return columnsPositionX;
	}

	private final float computeCellWidth(float[] initialWidthList, int i, int id, int columnCount2, float cellX, float startX, float width) {
		// id is the column index and i is the cell index; a column index with no width gives 0.
		float columnWidth = (id < ArrayUtils.sizeOf(initialWidthList)) ? initialWidthList[id] : 0;

		boolean lastColumn = isRowEnd(i, columnCount2, false);

		// Example: startX 0, width 400, cellX 300 and a column width of 90 give 100, so the last
		// cell reaches the right edge.
		if (lastColumn) {
			// last column takes at least the remaining width
			columnWidth = MathUtils.maxFloat(columnWidth, startX + width - cellX);
		}
		return columnWidth;
	}

	/**
	 * Sets every cell of the row to the same height and returns the largest bottom coordinate, an
	 * absolute y rather than a height; this lines the row up with its tallest cell.
	 */
	private final float measureRowBottom(float availableHeight, int rowStartIndex, int columnCount) {
		float height = 0;

		int rowCellCount = MathUtils.minInt(columnCount + rowStartIndex, this.cells.size());

		for (int cellIndex = rowStartIndex; cellIndex < rowCellCount; cellIndex++) {
			TextElement cell = this.cells.get(cellIndex);
			cell.setHeight(availableHeight, true);
			float cellBottom = cells.get(cellIndex).rect.bottom;
			if (cellIndex == rowStartIndex) {
				height = cellBottom;
			} else {
				height = MathUtils.maxFloat(height, cellBottom);
			}
		}

		return height;
	}

	private final float layoutFooterRows(TextContainer container, float width, float height, boolean fitOnPage, Point fusion, String fusionBaseName, Thread thread, int priority, boolean fixed,
			int innerHorizontalPadding, int columnCount, float[] columnsWidth, float[] columnsPositionX) {

		// measure the footer rows to know the height they need
		if (footerRowCount > 0) {
			PointF position0 = new PointF(getOrZero(columnsPositionX, 0), 0);
			AtomicInteger priorityRef = new AtomicInteger(priority);
			MutableFloat offsetYRef = new MutableFloat(0);
			final int rowCount = getRowCount();
			// Starts at the first footer row, clamped to 0 when there are more footer rows than
			// rows.
			AtomicInteger rowIndexRef = new AtomicInteger(MathUtils.maxInt(rowCount - footerRowCount, 0));
			while (rowIndexRef.get() < rowCount) {
				// The footer is measured as a first layout from y 0 with unlimited space, so
				// nothing overflows or splits while measuring.
				layoutRow(width, height, position0, container, true, fitOnPage, fusion, fusionBaseName, thread, fixed, 0, 0, innerHorizontalPadding, Float.MAX_VALUE, columnCount, columnsWidth, columnsPositionX,
						priorityRef, rowIndexRef, offsetYRef);
				rowIndexRef.incrementAndGet();
			}
			// One inner horizontal border is added for the line that separates the footer from the
			// body.
			return offsetYRef.getValue() + innerHorizontalPadding;
		}
		return 0;
	}

	private final float layoutExtraRows(TextContainer container, float width, float height, boolean fitOnPage, Point fusion, String fusionBaseName, Thread thread, int priority, boolean fixed,
			int innerHorizontalPadding, int columnCount, float[] columnsWidth, float[] columnsPositionX, float extraHeight) {

		// measure the leading rows that have to stay together on the first page
		if (extraRows <= 0) return extraHeight;
		// Despite its name this is a row count, header + footer + leading rows; Integer.MAX_VALUE
		// is kept as is so the sum cannot overflow.
		int maxExtraRowHeight = (extraRows < Integer.MAX_VALUE) ? headerRowCount + footerRowCount + extraRows : Integer.MAX_VALUE;
		// Example: header 1, footer 1, 2 extra rows and 10 rows give min(10, 4) - 1 = 3 rows
		// measured from row 0.
		int extraRowCount = MathUtils.minInt(getRowCount(), maxExtraRowHeight) - footerRowCount;
		if (extraRowCount <= 0) return extraHeight;
		PointF position0 = new PointF(getOrZero(columnsPositionX, 0), 0);
		AtomicInteger priorityRef = new AtomicInteger(priority);
		MutableFloat offsetYRef = new MutableFloat(0);
		AtomicInteger rowIndexRef = new AtomicInteger(0);
		while (rowIndexRef.get() < extraRowCount) {
			layoutRow(width, height, position0, container, true, fitOnPage, fusion, fusionBaseName, thread, fixed, 0, 0, innerHorizontalPadding, Float.MAX_VALUE, columnCount, columnsWidth, columnsPositionX,
					priorityRef, rowIndexRef, offsetYRef);
			rowIndexRef.incrementAndGet();
		}
		extraHeight += offsetYRef.getValue();
		if (footerRowCount > 0) {
			// The footer height already includes one inner border, so one is taken back here.
			extraHeight -= innerHorizontalPadding;
		}
		return extraHeight;
	}

	/**
	 * Lays out one row of cells.
	 *
	 * @param availableWidth = Available width where this component (table) should lay itself
	 * @param availableHeight = Available height where this component (table) should lay itself
	 * @param rowIndexRef index of the row to lay out
	 * @param offsetYRef vertical offset of the row, increased by the row's height
	 */
	private final void layoutRow(float availableWidth, float availableHeight, PointF offset,
			TextContainer container, boolean firstLayout, boolean fitOnPage, Point fusion, String fusionBaseName, Thread thread, boolean fixed,
			float footerExtraHeight, float extraHeight, float innerHorizontalPadding, float spaceLeftOnPage, int columnCount, float[] columnsWidth, float[] columnsPositionX,
			AtomicInteger priorityRef, AtomicInteger rowIndexRef, MutableFloat offsetYRef) {

		// Height of the tallest cell placed in this row; it becomes the row height.
		float maxRowHeight = 0;

		// Null holders are replaced with fresh ones, so the method works on its own, but any
		// changes to them are not seen by the caller.
		if (offset == null) {
			offset = new PointF(0, 0);
		}
		if (priorityRef == null) {
			priorityRef = new AtomicInteger(0);
		}
		if (rowIndexRef == null) {
			rowIndexRef = new AtomicInteger(0);
		}
		if (offsetYRef == null) {
			offsetYRef = new MutableFloat(0);
		}

		final int rowCount = getRowCount();

		// On a root table's real pass, the table's own priority takes the current page counter.
		if (container == null && !firstLayout) {
			// save element's page
			priority = priorityRef.get();
			ParserDebug.logDebug(TAG3, "measure page " + priorityRef);
		}

		// At root level every row is a new page, so the offset restarts at the margins and the
		// accumulated y at 0.
		if (container == null) {
			// we are layouting a new page
			ParserDebug.logDebug(TAG3, "new page");

			offset.x = 0;
			offset.y = 0;
			offsetYRef.setValue(0);

			RectF padding = this.padding2;
			if (padding != null) {
				offset.x += padding.left;
				offset.y += padding.top;
			}
		}

		int currentCellIndex = rowIndexRef.get() * columnCount + 0; // first cell index of the row

		// Cells may fit themselves to the page at root level, or inside a container when fitOnPage
		// is set and the row is a header row or the first row after the headers.
		boolean canLayoutMoreRows = canFitOnPage(fitOnPage, rowIndexRef.get(), container);
		boolean headerRow = isHeaderRow(rowIndexRef.get());
		boolean footerRow = isFooterRow(container, rowIndexRef.get(), rowCount);

		// Despite its name this is the absolute y of the row top: rect.top plus the rows placed so
		// far.
		float cellHeight = offsetByTop(offsetYRef.getValue());
		float rowHeight;
		// Example for a real pass: available 700, row top 300, offset y 100 give 700 - 200 = 500,
		// minus a footer of 40 gives 460. A measuring pass gives the cells the full height.
		if (!firstLayout) {
			rowHeight = computeY(footerRow, cellHeight, offset.y, availableHeight, footerExtraHeight);
		} else {
			rowHeight = availableHeight;
		}

		String cellIdLabel = null;
		PointF offset0 = new PointF(0, 0);
		int cellIndex;
		boolean rowOverFlowing;

		// On row 0 of a real pass, if the footer and leading rows together are taller than the
		// available height, the whole row is treated as overflowing and the cell index jumps past
		// it.
		if (!firstLayout && rowIndexRef.get() == 0 && !(extraHeight <= availableHeight)) {
			// the leading rows don't fit: start the table on the next page
			cellIdLabel = buildLabel(container, rowIndexRef.get(), 0, currentCellIndex, columnCount, priorityRef.get(), fusionBaseName);
			cellIndex = currentCellIndex + columnCount;
			rowOverFlowing = true;
		} else if (rowHeight > 0) {
			cellIndex = currentCellIndex;
			rowOverFlowing = false;
			// The loop stops at the end of the row, at the end of the list, or at the first cell
			// whose priority belongs to a later page.
			for (int offset1 = 0; !rowOverFlowing && cellIndex >= 0 && cellIndex < this.cells.size() && offset1 < columnCount; cellIndex++, offset1++) {
				TextElement cell = this.cells.get(cellIndex);

				cellIdLabel = buildLabel(container, rowIndexRef.get(), offset1, cellIndex, columnCount, priorityRef.get(), fusionBaseName);

				if (cell.priority <= priorityRef.get()) {
					float cellX = offset0.x = getOrZero(columnsPositionX, offset1);
					offset0.y = cellHeight;
					// Each cell is placed at its column x and the row top and gets the row's
					// remaining height.
					cell.layout(computeCellWidth(columnsWidth, cellIndex, offset1, columnCount, cellX, offset.x, availableWidth), rowHeight, offset0, this, firstLayout, canLayoutMoreRows, fusion, cellIdLabel, thread, priorityRef.get(), fixed);

					rowIndexRef.set(rowStartOf(cellIndex));
					// The cell's layout may have changed the list, so the index is checked again
					// before the cell is read.
					if (cellIndex < this.cells.size()) {
						cell.growHeight(rowHeight);
						// A cell that no longer needs layout is swapped for a spacer with the same
						// priority, and the spacer's height counts instead.
						float height = (!cell.needsLayout() ? replaceWithSpacer(cellIndex, cell.priority) : cell).copyRect().height();

						if (height > maxRowHeight) {
							maxRowHeight = height;
						}
					}
				} else {
					// cell belongs to a later page
					rowOverFlowing = true;
				}
			}
		} else {
			// no height left to start the row
			cellIdLabel = buildLabel(container, rowIndexRef.get(), 0, currentCellIndex, columnCount, priorityRef.get(), fusionBaseName);
			cellIndex = currentCellIndex + columnCount;
			rowOverFlowing = true;
		}

		// Do we need to remove empty row ?
		boolean rowKept;
		// Only ordinary rows can be dropped. isRowEmpty is true when every cell has enabled set,
		// as spacer cells do.
		if (!rowOverFlowing && !headerRow && !footerRow && (isRowEmpty(currentCellIndex, columnCount) || maxRowHeight <= 0)) {
			cellIndex = removeEmptyRow(currentCellIndex, columnCount);
			// Example: removing row 3 sets the index to 2, so the caller's increment lands on 3
			// again, which now holds the next row.
			rowIndexRef.set(rowStartOf(currentCellIndex) - 1);
			rowKept = false;
		} else {
			rowKept = true;
		}

		// Check if this row overflows page height
		if (rowKept) {
			// The kept row is stretched to its tallest cell; footer rows may go past the limit,
			// but body rows overflow when their bottom does.
			float rowBottomY = measureRowBottom(maxRowHeight, currentCellIndex, columnCount);
			if (!footerRow && rowBottomY > spaceLeftOnPage) {
				rowOverFlowing = true;
			}
		}

		if (rowKept && !firstLayout && rowOverFlowing) {
			// new page is needed
			AtomicInteger ref = new AtomicInteger(cellIndex);
			// In a container, addPageBreak moves the rows from this one on into a new table and
			// resets the holder, so the loop continues at the footer rows. At root level the
			// holder keeps cellIndex.
			addPageBreak(container, footerRow, cellIdLabel, currentCellIndex, priorityRef.get(), columnCount, spaceLeftOnPage, ref);
			rowIndexRef.set(rowStartOf(ref.get()));
			rowKept = false;
		}

		if (rowKept) {
			// The y offset grows by the row height, plus an inner border except after the last
			// row.
			offsetYRef.setValue(offsetYRef.getValue() + maxRowHeight);
			if (rowIndexRef.get() < getRowCount() - 1) {
				offsetYRef.setValue(offsetYRef.getValue() + innerHorizontalPadding);
			}
		}

		if (!firstLayout && container == null) {
			// fillStyle is called only while cells remain; the row index is lowered by the number
			// of cells removed during that call.
			if (fillStyle != null && needsLayout()) {
				int cellCount = this.cells.size();
				fillStyle.onRenderError(this, thread);

				rowIndexRef.set(rowIndexRef.get() - (cellCount - this.cells.size()));
			}
			// Every real root pass moves on to the next page number.
			priorityRef.incrementAndGet();
		}
	}

	private final int removeEmptyRow(int rowStart, int rowSize) {
		ParserDebug.logDebug(TAG3, "remove empty line (" + rowSize + " cols)");
		int i;
		// Cells are removed from the end of the row backwards, so the indices still to be removed
		// do not shift.
		for (i = MathUtils.minInt(rowSize + rowStart, this.cells.size()) - 1; rowStart <= i; i--) {
			ParserDebug.logDebug(TAG3, "remove cell");
			cells.remove(i);
		}
		// Returns rowStart - 1 when the whole row existed: rowStart 6 with 3 columns removes 8, 7
		// and 6 and returns 5.
		return i;
	}

	private static final float computeY(boolean footerRow, float cellHeight, float offsetY, float availableHeight, float footerHeight) {
		// height left below the row's top; room for the footer is kept unless this is a footer row
		cellHeight = availableHeight - (cellHeight - offsetY);
		if (!footerRow) cellHeight -= footerHeight;

		return cellHeight;
	}

	private final boolean isHeaderRow(int rowIndex) {
		return (rowIndex < headerRowCount);
	}

	private boolean isRowEnd(int id, int columnCount, boolean includeForwardCells) {
		boolean lastColumn = false;
		if (includeForwardCells && id == this.cells.size() - 1) {
			lastColumn = true;
		} else {
			// Example: with 3 columns, ids 2, 5 and 8 end a row; with includeForwardCells the last
			// cell in the list ends one too.
			if ((id + 1) % columnCount == 0) lastColumn = true;
		}
		return lastColumn;
	}

	private static final float getOrZero(float[] array, int index) {
		return index < ArrayUtils.sizeOf(array) ? array[index] : 0;
	}

	private static final String buildLabel(TextContainer container, int rowIndex, int columnIndex, int cellIndex, int columnCount, int parentPriority, String fusionBaseName) {
		String label;
		// Examples: row 2, column 0 of 3 gives "r2c[1/3]"; a single column in a container uses the
		// cell index; at root level it uses the page number. A non-empty fusionBaseName such as
		// "t" gives "t.r2c[1/3]".
		if (columnCount > 1) label = "r" + rowIndex + "c[" + (columnIndex+1) + "/" + columnCount + "]";
		else if (container != null) label = "r" + cellIndex;
		else label = "p" + parentPriority;
		return (StringUtils.length(fusionBaseName) > 0 ? fusionBaseName + "." : "") + label;
	}

	private final boolean isFooterRow(TextContainer container, int rowIndex, int rowCount) {
		// Root tables return false for every row, so footer rows are not exempted there from
		// overflow or room-keeping.
		return container != null && rowIndex >= (rowCount - footerRowCount);
	}

	private final boolean canFitOnPage(boolean fitOnPage, int rowIndex, TextContainer container) {
		// Example: with one header row, rows 0 and 1 may fit themselves when fitOnPage is set.
		return container == null || (fitOnPage && rowIndex < headerRowCount + 1);
	}

	private final TextElement replaceWithSpacer(int actualIndex, int priority) {
		// The spacer takes the same index and priority, so the row keeps its shape and page; a
		// negative index returns null.
		if (actualIndex >= 0) {
			ParserDebug.logDebug(TAG3, "replace cell with dummy");

			this.cells.remove(actualIndex);

			TextElement dummy = new LinesText();
			dummy.enabled = true;
			dummy.priority = priority;
			this.cells.add(actualIndex, dummy);

			return dummy;
		} else {
			return null;
		}
	}

	private boolean isRowEmpty(int i, int columnCount) {
		boolean isEmptyLine = true;

		// The index runs from i to the end of the row or of the list, whichever comes first, and
		// stops at the first cell without enabled; a row past the list counts as empty.
		for (int iterationOffset = 0, idCell = i + iterationOffset, maxIndex = MathUtils.minInt(idCell + columnCount, this.cells.size()); isEmptyLine && idCell < maxIndex; idCell = i + (++iterationOffset)) {
			isEmptyLine = isEmptyLine && this.cells.get(idCell).enabled;
		}
		return isEmptyLine;
	}

	private final boolean addPageBreak(TextContainer container, boolean footerRow, String cellIdLabel, int rowStartIndex, int priority, int columnCount, float offsetY, AtomicInteger rowIndexRef) {
		// The return value tells whether a split table was created; layoutRow does not read it.
		if (container != null) {
			// row overflowing but we can still add page
			if (!footerRow) {
				ParserDebug.logDebug(TAG3, "Page Break at line: " + cellIdLabel);

				// the rows from rowStartIndex on continue in a new table on the next page
				TextElement splitRow = new TableLayout(this, rowStartIndex);

				container.mergeInto(this, splitRow);
				// The split table belongs to the next page.
				splitRow.priority = priority + 1;

				if (rowIndexRef != null) {
					// Example: 6 rows left, 1 footer row, 3 columns give 14, whose row is 4, the
					// last body row; the caller's increment then reaches the footer.
					rowIndexRef.set(MathUtils.maxInt((getRowCount() - footerRowCount) * columnCount - 1, -1));
				}
				return true;
			}
			return false;
		}

		// without a container the table ends at the given bottom
		rect.bottom = offsetY;
		return false;
	}

	/** Fills the last row up with spacer cells. */
	private final void padLastRow(int columnCount) {
		if (columnCount > 0) {
			// Example: 7 cells with 3 columns get 2 spacers, making 9.
			while (cells.size() % columnCount > 0) {
				TextElement dummy = new LinesText();
				dummy.enabled = true;
				cells.add(dummy);
			}
		}
	}

	/**
	 * Each side's thickness is the shared line width when that side is enabled, and 0 otherwise;
	 * the other border getters below follow the same rule.
	 */
	private final int getBottomBorder() {
		if (hasBottomBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getInnerHorizontalBorder() {
		if (hasInnerHorizontalBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getInnerVerticalBorder() {
		if (hasInnerVerticalBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getTotalInnerSpacing() {
		return MathUtils.maxInt((getColumnCount() - 1) * getInnerVerticalBorder(), 0);
	}

	private final int getLeftBorder() {
		if (hasLeftBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getRightBorder() {
		if (hasRightBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getTopBorder() {
		if (hasTopBorder()) {
			return getPadding();
		}
		return 0;
	}

	private final int getColumnCount() {
		return columnWeights.size();
	}

	private final int getRowCount() {
		int size = cells.size();
		if (size > 0) {
			int columnCount = getColumnCount();
			// Once padLastRow has run, size % columnCount is 0 and this is size / columnCount: 9
			// cells with 3 columns give 3.
			return (size + size % columnCount) / columnCount;
		}
		return 0;
	}

	private final boolean hasBorder(BorderSide side) {
		// btAll turns on every side, and btInner turns on both inner sides through innerBorders.
		return isBorderEnabled() && side != null
				&& (EnumUtil.contains(BorderSide.btAll, borderTypes) || EnumUtil.contains(side, borderTypes)
						|| EnumUtil.contains(BorderSide.btInner, borderTypes) && EnumUtil.contains(side, innerBorders));
	}

	private final boolean hasBottomBorder() {
		return hasBorder(BorderSide.btBottom);
	}

	private final boolean hasInnerHorizontalBorder() {
		return hasBorder(BorderSide.btInnerHorizontal);
	}

	private final boolean hasInnerVerticalBorder() {
		return hasBorder(BorderSide.btInnerVertical);
	}

	private final boolean hasLeftBorder() {
		return hasBorder(BorderSide.btLeft);
	}

	private final boolean hasRightBorder() {
		return hasBorder(BorderSide.btRight);
	}

	private final boolean hasTopBorder() {
		return hasBorder(BorderSide.btTop);
	}

	private final int columnIndexOf(int i) {
		return i % getColumnCount();
	}

	private final int rowStartOf(int i) {
		final int columnCount = getColumnCount();
		// Returns the row number of a cell index: 7 with 3 columns gives (7 - 1) / 3 = 2.
		return MathUtils.safeDivideInt(i - i % columnCount, columnCount);
	}

	private final void applyPadding(RectF padding, boolean convertToPts) {
		// When convertToPts is false the rect is copied, so the caller's later changes do not
		// reach the stored margins.
		if (!convertToPts && padding != null) padding = new RectF(padding);
		this.padding2 = padding;
	}

	// --------------------------------------------------------- overrides

	@Override
	protected final boolean applyTo(TextElement element, boolean createIfNull) {
		// A null element with createIfNull becomes an empty LinesText; the table itself is never
		// added as its own cell and is replaced by a new LinesText or dropped.
		if (element == null && createIfNull) {
			element = new LinesText();
		} else if (element == this) {
			if (createIfNull) {
				element = new LinesText();
			} else {
				element = null;
			}
			ParserDebug.logError(TAG3, "Couldn't add a cell to himself (child == parent)", false);
		}
		if (element != null) {
			// An element already in the list is added as a copy, so one instance never sits in two
			// cells.
			if (cells.indexOf(element) >= 0) {
				ParserDebug.logDebug(TAG3, "Element already in List. It will be copied.");
				element = element.copy();
			}
			cells.add(element);
			return true;
		}
		return false;
	}

	@Override
	protected final void mergeInto(TextElement element, TextElement newElement) {
		// The element is inserted in the same column one row below the given element, or appended
		// when that element is not in the list.
		if (newElement == null) {
			newElement = new LinesText();
		}
		int columnCount = getColumnCount();
		int index = this.cells.indexOf(element);
		int insertAfter;
		if (index < 0) {
			insertAfter = this.cells.size();
		} else {
			// target is the same column in the next row
			int columnIndex = index % columnCount;
			int nextRow = MathUtils.safeDivideInt(index - columnIndex, columnCount) + 1;
			int nextRowStart = nextRow * columnCount;
			int target = columnIndex + nextRowStart;
			// Past the end, spacers fill up to the target index. A spacer at the target is
			// replaced. Otherwise spacers are inserted after the start of that row before the
			// element goes in at the target.
			if (target >= this.cells.size()) {
				while (this.cells.size() < target) {
					TextElement dummy = new LinesText();
					dummy.enabled = true;
					this.cells.add(dummy);
				}
			} else if (this.cells.get(target).enabled) {
				this.cells.remove(target);
			} else {
				int nextRowEnd = (nextRow + 1) * columnCount;
				for (int i = nextRowStart + 1; i < nextRowEnd; i++) {
					TextElement dummy = new LinesText();
					dummy.enabled = true;
					this.cells.add(i, dummy);
				}
			}
			insertAfter = target - 1;
		}
		List<TextElement> cells = this.cells;
		// Clamped so the insert index never passes the end of the list.
		cells.add(MathUtils.minInt(insertAfter + 1, cells.size()), newElement);
	}

	@Override
	protected final TableLayout copy() {
		// An index of -1 means a full copy, and nothing is moved out of this table.
		return new TableLayout(this, -1);
	}

	/**
	 * Copies the settings and the header rows of {@code source}. When {@code startLineIndex}
	 * is not negative, the cells from that index on (except the footer rows) are moved out
	 * of {@code source}, otherwise all cells are copied.
	 */
	private TableLayout(TableLayout source, int startLineIndex) {
		super(source);

		if (source != null) {
			// Weights, margins and border set are assigned, not duplicated, so both tables share
			// the same objects.
			this.columnWeights = source.columnWeights;
			this.headerRowCount = source.headerRowCount;
			this.footerRowCount = source.footerRowCount;
			this.padding2 = source.padding2;
			this.borderTypes = source.borderTypes;
			this.extraRows = source.extraRows;

			final int columnCount = getColumnCount();

			// The header cells up to the split index are copied first, so the new table repeats
			// the header above the moved rows.
			if (headerRowCount > 0) {
				int copyCount = MathUtils.minOfArray(headerRowCount * columnCount, source.cells.size(), startLineIndex);
				for (int i = 0; i < copyCount; i++) {
					cells.add(source.cells.get(i).copy());
				}
			}

			// number of footer cells that stay in the source
			int footerCopyCount = MathUtils.maxInt(footerRowCount * columnCount - (cells.size() % columnCount), 0);

			if (startLineIndex < 0) {
				// plain copy: all cells stay in source
				for (int i = 0; i < source.cells.size(); i++) {
					cells.add(source.cells.get(i).copy());
				}
			} else {
				// Move rows from source to copy
				while (startLineIndex < source.cells.size() - footerCopyCount) {
					cells.add(source.cells.get(startLineIndex).copy());
					source.cells.remove(startLineIndex);
				}
			}
			if (footerRowCount > 0 && startLineIndex >= 0) {
				// footer rows are repeated in the copy
				for (int j = source.cells.size() - MathUtils.minInt(footerCopyCount, source.cells.size()); j < source.cells.size(); j++) {
					cells.add(source.cells.get(j).copy());
				}
			}
		} else {
			// Without a source the weight list is empty, so the column count is 0.
			columnWeights = new ArrayList<>();
		}
	}

	/**
	 * This overload with a Void parameter throws UnsupportedOperationException on every call.
	 */
	protected final void draw(Context context, ReportWriter writer, TextContainer parent, Thread thread, Void unused) {
		throw new UnsupportedOperationException();
	}
}
