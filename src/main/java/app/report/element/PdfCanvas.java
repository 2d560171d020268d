/*
 * Renders report output into an Android PdfDocument, one PDF page at a time. Layout coordinates
 * are converted to PDF points by toPdfUnits, and text sizes by toPdfTextSize. Each drawing call
 * resets the shared Paint before use and draws on the current page's canvas, doing nothing when no
 * page is open. The constructor opens the first page, nextPage closes the open page before opening
 * the next, and render finishes any page still open after the base rendering. At most one page is
 * therefore started at a time, as PdfDocument requires.
 */
package app.report.element;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.article.BitmapUtils;
import app.report.style.BandKind;
import app.report.style.FontStyle;
import app.report.style.PictureStretch;
import app.report.style.TextAlign;
import app.util.MathUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EnumSet;

@TargetApi(19)
public final class PdfCanvas extends ReportWriter
{
	/**
	 * Page size in PDF points, converted once from ReportWriter.PAGE_SIZE and used for every page.
	 */
	private final static Point pageSize2 = new Point((int)toPdfUnits(ReportWriter.PAGE_SIZE.x), (int)toPdfUnits(ReportWriter.PAGE_SIZE.y));
	private final PdfDocument document2;
	private final Paint paint;
	/**
	 * Counts nextPage calls; it is also the number given to the next page's PageInfo, starting
	 * from 0.
	 */
	private int pageNumber;
	private PdfDocument.Page currentPage;

	/**
	 * Called before each drawing so that a colour, underline, strike-through, alignment or
	 * typeface left by an earlier call does not carry into the next one.
	 */
	private final void resetPaint()
	{
		this.paint.setColor(Color.BLACK);
		this.paint.setTextSize(toPdfTextSize(this.getFontSize()));
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.paint.setStrikeThruText(false);
		this.paint.setUnderlineText(false);
		this.paint.setTypeface(Typeface.DEFAULT);
		this.paint.setStrokeWidth(toPdfUnits(1f));
		this.paint.setAntiAlias(true);
	}

	private PdfDocument.Page newPage()
	{
		PdfDocument.PageInfo.Builder builder=new PdfDocument.PageInfo.Builder(pageSize2.x,pageSize2.y, pageNumber);
		return this.document2.startPage(builder.create());
	}

	/**
	 * Text sizes are reduced by the factor 0.8457143 before conversion: 100 becomes 84.57 and then
	 * about 23.98 points.
	 */
	private final static float toPdfTextSize(float px)
	{
		return toPdfUnits(px*0.8457143f);
	}

	// scales layout units down and converts millimetres to PDF points (1 pt = 0.3527 mm)
	private final static float toPdfUnits(float px)
	{
		// Example: 352.7 becomes 35.27 after the division by 10, and then 100 points.
		return (float)MathUtils.safeDivide((px/10f),0.3527);
	}

	public PdfCanvas(Context context)
	{
		super(context);
		this.document2=new PdfDocument();
		this.paint=new Paint();
		this.pageNumber=0;
		this.currentPage=null;
		// The first page is opened at once so drawing can start before any nextPage call.
		this.currentPage=this.newPage();
	}

	@Override
	protected final void nextPage(boolean isEnd)
	{
		// Finishing before starting a new page keeps only one page open. With isEnd no page
		// follows, and drawing calls then do nothing.
		if (this.currentPage!=null)
			this.document2.finishPage(this.currentPage);
		++this.pageNumber;
		this.currentPage=(!isEnd)?this.newPage():null;
	}

	@Override
	protected final void drawBitmap(Bitmap image, PointF origin, PointF size, BandKind section, PictureStretch scaleMode, boolean smooth)
	{
		if (this.currentPage!=null)
		{
			Canvas canvas=this.currentPage.getCanvas();
			this.resetPaint();
			// The bitmap is compressed at quality 80 and decoded back at its own size; if compress
			// returns false, the original image is drawn.
			ByteArrayOutputStream mem=new ByteArrayOutputStream();
			// re-encode as JPEG to keep the PDF small; a bitmap with alpha goes through PNG, which
			// keeps its transparent areas
			Bitmap source=(image.compress(image.hasAlpha()?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG,80,mem))?BitmapUtils.decodeStreamScaled(new ByteArrayInputStream(mem.toByteArray()),image.getWidth(),image.getHeight()):image;
			// The null source rectangle takes the whole bitmap and scales it into origin and size,
			// both converted to points.
			canvas.drawBitmap
			(
				source,
				null,
				new RectF(toPdfUnits(origin.x),toPdfUnits(origin.y),toPdfUnits(origin.x)+toPdfUnits(size.x),toPdfUnits(origin.y)+toPdfUnits(size.y)),
				this.paint
			);
		}
	}

	@Override
	protected final void drawImage(String filePath, PointF origin, PointF size, BandKind section, PictureStretch scaleMode, boolean smooth)
	{
		// Decodes the path into a bitmap and reuses drawBitmap for placement.
		Bitmap image = BitmapUtils.decodeSource(filePath);
		this.drawBitmap(image, origin, size, section, scaleMode, smooth);
	}

	@Override
	protected void drawLine(PointF from, PointF till, int color, int thickness, BandKind section)
	{
		if (this.currentPage==null)
			return;
		final Canvas canvas=this.currentPage.getCanvas();
		this.resetPaint();
		// Null ends count as the page origin. Clamping to the page writes into the caller's PointF
		// objects when they are non-null.
		final PointF minPoint=(from==null)?new PointF(0f,0f):from;
		final PointF maxPoint=(till==null)?new PointF(0f,0f):till;
		final Point pageSize=this.getPageSize();
		minPoint.x=MathUtils.clampFloat(minPoint.x,0f,pageSize.x);
		minPoint.y=MathUtils.clampFloat(minPoint.y,0f,pageSize.y);
		maxPoint.x=MathUtils.clampFloat(maxPoint.x,0f,pageSize.x);
		maxPoint.y=MathUtils.clampFloat(maxPoint.y,0f,pageSize.y);
		float left, top, width, height;
		boolean diagonal;
		// Equal y gives a horizontal band thickness tall, and equal x a vertical band thickness
		// wide, each starting at the smaller coordinate; e.g. from 10,50 to 5,50 with thickness 2
		// gives left 5, width 5, top 50, height 2. Anything else is diagonal.
		if (minPoint.y==maxPoint.y)
		{
			diagonal=false;
			if (minPoint.x<=maxPoint.x)
			{
				left=minPoint.x;
				width=maxPoint.x-minPoint.x;
			}
			else
			{
				left=maxPoint.x;
				width=minPoint.x-maxPoint.x;
			}
			top=minPoint.y;
			height=thickness;
		}
		else
		{
			if (minPoint.x==maxPoint.x)
			{
				diagonal=false;
				left=minPoint.x;
				width=thickness;
				if (minPoint.y<=maxPoint.y)
				{
					top=minPoint.y;
					height=maxPoint.y-minPoint.y;
				}
				else
				{
					top=maxPoint.y;
					height=minPoint.y-maxPoint.y;
				}
			}
			else
			{
				diagonal=true;
				left=width=top=height=0f;
			}
		}
		if (diagonal)
		{
			// A diagonal is stroked directly, with the thickness converted to points.
			this.paint.setColor(color);
			this.paint.setStrokeWidth(toPdfUnits(thickness));
			canvas.drawLine(toPdfUnits(minPoint.x), toPdfUnits(minPoint.y), toPdfUnits(maxPoint.x), toPdfUnits(maxPoint.y), this.paint);
		}
		else
			// horizontal and vertical lines are drawn as filled rectangles
			this.drawText("",height,new RectF(left,top,left+width,top+height),null,section,TextAlign.taDefault,Color.BLACK,color,this.getFontFamily());
	}

	@Override
	protected final void drawText(String value, float height, RectF rect, EnumSet<FontStyle> style, BandKind section, TextAlign horizontalAlign, int foreColor, int backColor, String fontName)
	{
		if (this.currentPage!=null)
		{
			Canvas canvas=this.currentPage.getCanvas();
			this.resetPaint();
			// -1 means no background
			if (backColor!=-1)
			{
				this.paint.setColor(backColor);
				canvas.drawRect(new RectF(toPdfUnits(rect.left), toPdfUnits(rect.top), toPdfUnits(rect.right), toPdfUnits(rect.bottom)), this.paint);
				// Paint is reset again so the fill colour does not carry over into the text.
				this.resetPaint();
			}
			this.paint.setColor(foreColor);
			this.paint.setTextSize(toPdfTextSize(height));
			float x, y;
			boolean bold, italic;
			bold=italic=false;
			// Style values other than the four handled leave the paint as reset; bold and italic
			// are combined into one sans-serif typeface.
			if (style!=null)
			{
				for (FontStyle option: style)
				{
					switch (option)
					{
						case fsBold:
							bold=true;
							break;
						case fsItalic:
							italic=true;
							break;
						case fsUnderline:
							this.paint.setUnderlineText(true);
							break;
						case fsStrikeThru:
							this.paint.setStrikeThruText(true);
							break;
					}
				}
			}
			this.paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, (bold?Typeface.BOLD:0)|(italic?Typeface.ITALIC:0)));
			// Paint alignment anchors the text at x, which is the centre, right or left edge of
			// rect.
			switch (horizontalAlign)
			{
				case taCenter:
					this.paint.setTextAlign(Paint.Align.CENTER);
					x=rect.centerX();
				break;
				case taRightJustify:
					this.paint.setTextAlign(Paint.Align.RIGHT);
					x=rect.right;
				break;
				default:
					this.paint.setTextAlign(Paint.Align.LEFT);
					x=rect.left;
				break;
			}
			// The baseline sits one converted text size below the top of rect, so the text starts
			// inside it.
			y = toPdfUnits(rect.top) + toPdfTextSize(height);
			canvas.drawText(value, toPdfUnits(x), y, this.paint);
		}
	}

	@Override
	public void render(Thread cancellation)
	{
		// A page still open after base rendering is finished here; after nextPage(true) none is
		// open.
		super.render(cancellation);
		if (this.currentPage!=null)
			this.document2.finishPage(this.currentPage);
	}

	@Override
	protected final int getPageCount()
	{
		// Equals the number of nextPage calls.
		return pageNumber;
	}

	/**
	 * Returns the PdfDocument that holds the finished pages.
	 */
	public PdfDocument getDocument2() {
		return this.document2;
	}
}
