package app.report.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;

import app.article.ParserDebug;
import app.report.style.BandKind;
import app.report.style.BorderSide;
import app.report.style.FontStyle;
import app.report.style.PictureStretch;
import app.report.style.ReportErrorListener;
import app.report.style.TextAlign;
import app.report.style.WrapStyle;
import app.util.MathUtils;

import java.util.EnumSet;

/**
 * Base class for document writers
 */
public abstract class ReportWriter implements ReportErrorListener
{
  private static final String LOG_TAG = "h";

  /**
   * A4 page size, in 1/10'th of a mm
   */
  public static final Point PAGE_SIZE = new Point(2100, 2970);

  /**
   * These margins are in 1/10'th of mm
   */
  public static final RectF  DEFAULT_MARGINS = new RectF(100.0F, 100.0F, 100.0F, 100.0F);

  /**
   * LegacyReportWriter writes this alignment into its template and records only other alignments
   * per item.
   */
  protected static final TextAlign defaultTextAlign = TextAlign.taLeftJustify;

  private final Context      context;
  private final TableLayout  document         = new TableLayout();
  private RectF              margins          = DEFAULT_MARGINS;
  private boolean            measured         = false;
  private String             fontFamily       = "Arial";
  private float              fontSize         = 35.0F;
  private Point              pageSize         = PAGE_SIZE;
  private LinesText          pageSource       = null;
  private int                pageCount        = 0;
  private WrapStyle          watermarkStyle   = WrapStyle.wsDefault;

  /**
   * Constructor
   */
  protected ReportWriter(Context context)
  {
    this.context = context;
  }

  /**
   * Factory method, create the appropriate report writer for the Android OS version
   * @param title if not using PdfCanvas, this is the report title
   */
  public static final ReportWriter create(Context context, String title)
  {
    // On API 19 and later the PDF writer is used, and the title is not passed to it.
    if (Build.VERSION.SDK_INT >= 19)
    {
      return new PdfCanvas(context);
    }
    else
    {
      return new LegacyReportWriter(context, title);
    }
  }

  /**
   * Set the margins
   * @param margins if null, margins are reset to 0s
   * @param cloned if true, margins themselves are used; no clone
   */
  private final void applyMargins(RectF margins, boolean cloned)
  {
    // A null rect resets all margins to 0. With cloned false a copy is stored, so later edits to
    // the caller's rect do not reach the writer.
    if (margins == null)
    {
      margins = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    }
    else if (!cloned)
    {
      margins = new RectF(margins);
    }

    this.margins = margins;
  }

  /*
   * Implement ReportErrorListener
   */
  @Override
  public final void onRenderError(TextElement source, Thread thread)
  {
    // After a render error, the element's text and then the element itself are drawn again without
    // a table.
    if (source != null)
    {
      source.drawText(this, null, thread);
      source.draw(context, this, null, thread);
    }
  }

  /**
   * Close the current page
   * @param newDocument if true, indicates a new document is required
   */
  protected abstract void nextPage(boolean newDocument);

  /**
   * Transfers bitmap to report
   *
   * @param bitmap
   *          to draw
   * @param locationLTWH
   *          where to draw, in 1/10'th of mm
   * @param sizeWH
   *          new size, in 1/10'th of mm
   * @param section
   *          band to draw into
   * @param mode
   *          picture stretch mode
   * @param encrypt
   *          boolean indicating whether the image should be encrypted or not
   */
  protected abstract void drawBitmap(Bitmap bitmap, PointF locationLTWH, PointF sizeWH, BandKind section, PictureStretch mode, boolean encrypt);

  /**
   * Draw image from a base64 string
   */
  protected abstract void drawImage(String base64, PointF positionHVUX, PointF sizeZF, BandKind section, PictureStretch stretchMode, boolean encrypt);

  /**
   * Draws a line
   *
   * @param from
   *          starting point
   * @param to
   *          ending point
   * @param color
   *          color of stroke
   * @param thickness
   *          line thickness
   * @param section
   *          band to draw into
   */
  protected abstract void drawLine(PointF from, PointF to, int color, int thickness, BandKind section);

  /**
   * Draw text at the given position / section
   *
   * @param text
   *          text to print
   * @param fontHeight
   *          font height
   * @param textBounds
   *          text bounds
   * @param style
   *          text style
   * @param section
   *          band to draw into
   * @param textFormat
   *          text format (left, right, center)
   * @param textColor
   *          text color
   * @param fillColor
   *          background color
   * @param fontFamily
   *          font family
   */
  protected abstract void drawText(String text, float fontHeight, RectF textBounds, EnumSet<FontStyle> style, BandKind section, TextAlign textFormat, int textColor, int fillColor, String fontFamily);

  /**
   * Render implements multipage management and calls the appropriate sub class generator
   *
   * @param task
   *          background task, if any
   */
  protected void render(Thread task)
  {
    // Measuring happens once per writer. The flag is set before layout, so any later or nested
    // render call skips it.
    if (!measured)
    {
      measured = true;
      // measure (layout) the table to get its dimensions

      Point pageSize = this.pageSize;
      int width = pageSize.x;
      int height = pageSize.y;

      EnumSet<FontStyle> style = EnumSet.noneOf(FontStyle.class);
      TextStyle textStyle = new TextStyle();
      textStyle.setSize(fontSize);
      textStyle.setFontFamily(fontFamily);
      textStyle.setStyleFlags(style);


      TableLayout table = new TableLayout();
      table.setTextStyle(textStyle);
      table.setFormat(defaultTextAlign);
      table.setZIndex(-1);
      table.setContentBoundsLtrb(5.0F, 5.0F, 5.0F, 5.0F);
      table.setBorders(BorderSide.btNone);
      // The table padding carries the page margins, so content starts inside them.
      table.setPadding(margins.left, margins.top, margins.right, margins.bottom);
      table.setFillStyle(this);
      table.applyStyle(document);

      ParserDebug.logDebug(LOG_TAG, "measure table...");
      // The page count passed here is the subclass's count at measure time.
      table.layout(width, height, new PointF(0.0F, 0.0F), null, false, true, this.pageSize, null, task, getPageCount(), false);
    }
  }

  protected final void renderWatermark(Context context, TableLayout table, Thread task)
  {
    // add page source watermarks
    LinesText source = pageSource;

    // Watermarks are laid out only when a source exists and needs layout. In addition, either
    // pages must have been counted or a non-default style must be chosen.
    if ((source != null) && (source.needsLayout() && ((pageCount > 0) || (watermarkStyle != WrapStyle.wsDefault))))
    {
      // The page is inset by 10 units (1mm) on every side, which gives 2080 x 2950 for A4.
      RectF bounds = new RectF(10, 10, pageSize.x - 10, pageSize.y - 10);

      switch (watermarkStyle)
      {
        case wsZvplan:
        {
          PointF base = new PointF(0, 0);
          // The page is divided into 15 bands. The loop advances 14 times but draws once, so the
          // single copy is centred at 14 * deltaY. Example for A4: 2950 / 15 ≈ 196.7, giving a
          // centre near 2753.
          float deltaY = MathUtils.safeDivideFloat(bounds.height(), 15.0F);
          TextElement copy = source.copy();
          PointF offset = new PointF(base.x, base.y);

          // initial pass to get rect delta, then actual pass to center vertically
          copy.layout(bounds.width(), bounds.height(), offset, table, true, true, pageSize, "", task, getPageCount(), false);

          RectF rect = copy.copyRect();
          base.y += (deltaY - (rect.height() / 2.0));

          // only the last of the 14 steps is drawn
          for (int i = 0; i < 14; i++)
          {
            copy = source.copy();
            offset.set(base.x, base.y);

            if (i == 13)
            {
              copy.layout(bounds.width(), bounds.height(), offset, table, false, true, pageSize, "", task, getPageCount(), false);
              copy.draw(context, this, table, task);
            }

            base.y += deltaY;
          }

          break;
        }

        case wsDefault:
        default:
        {
          PointF base = new PointF(0, 0);
          int numPages = pageCount;
          // There is one copy per counted page, spread evenly. With 4 pages on A4 the step is 2950
          // / 5 = 590, so copies are centred at offsets 590, 1180, 1770 and 2360.
          float deltaY = MathUtils.safeDivideFloat(bounds.height(), numPages + 1);
          TextElement copy = source.copy();
          PointF offset = new PointF(base.x, base.y);

          // initial pass to get rect delta, then actual pass to center vertically
          copy.layout(bounds.width(), bounds.height(), offset, table, true, true, pageSize, "", task, getPageCount(), false);

          RectF rect = copy.copyRect();
          base.y += deltaY - (rect.height() / 2.0);

          for (int i = 0; i < numPages; i++)
          {
            copy = source.copy();
            offset.set(base.x, base.y);

            copy.layout(bounds.width(), bounds.height(), offset, table, false, true, pageSize, "", task, getPageCount(), false);
            copy.draw(context, this, table, task);
            base.y += deltaY;
          }

          break;
        }
      }
    }
  }

  /**
   * Get the current page count
   */
  protected abstract int getPageCount();

  /**
   * Get the default font family
   */
  protected final String getFontFamily()
  {
    return fontFamily;
  }

  /**
   * Get the default font size
   */
  protected final float getFontSize()
  {
    return fontSize;
  }

  /**
   * Page size, in 1/10'th of mm
   */
  public final Point getPageSize()
  {
    return pageSize;
  }

  /**
   * Provides access to the internal document which is measured and drawn later
   */
  public final TableLayout getDocument()
  {
    return document;
  }

  /**
   * Set all document margins
   * @param margin in 1/10'th of a mm
   */
  public final void setMarginAll(float margin)
  {
    // Example: 100 sets a 10mm margin on every side.
    setMargins(margin, margin, margin, margin);
  }

  /**
   * Set document margins
   */
  public final void setMargins(float left, float top, float right, float bottom)
  {
    applyMargins(new RectF(left, top, right, bottom), true);
  }
}
