/*
 * Turns ReportWriter drawing calls into an XML element tree. render resets the page counter, and
 * buildTemplate then creates a new document with header, content and footer containers. The base
 * render drives drawText, drawLine, drawImage and drawBitmap, which append elements to the
 * container picked for the band. Positions and sizes arrive in tenths of a millimetre and are
 * written as millimetre strings by formatMm. Detail elements are shifted down by the pages already
 * closed through nextPage, so every detail page goes into the one content container. Horizontal
 * and vertical lines become filled, empty text boxes, drawText drops style nodes that only repeat
 * the template defaults, and toXml serialises the finished tree.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.Base64Codec;
import app.article.XmlUtils;
import app.crypto.stream.CipherBuilder;
import app.report.style.BandKind;
import app.report.style.FontStyle;
import app.report.style.PictureStretch;
import app.report.style.TextAlign;
import app.util.EnumUtil;
import app.util.MathUtils;
import app.util.StringUtils;

import java.util.EnumSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The ReportWriter.create factory picks this writer when the SDK level is below 19.
 */
public final class LegacyReportWriter extends ReportWriter
{
  /**
   * Stays null until buildTemplate runs, so toXml only has a tree to serialise after render.
   */
  private Document xmlDocument  = null;
  private Node     reportRoot   = null;
  /**
   * The three section containers are filled by buildTemplate and handed out by nodeForSection;
   * draw calls made before the template exists have no parent node.
   */
  private Node      headerNode   = null;
  private Node      detailNode   = null;
  private Node      footerNode   = null;
  /**
   * Header and footer heights are in tenths of a millimetre and are used in two places: the
   * template section heights, and the page height that offsetForSection subtracts for each closed
   * page.
   */
  private int      headerHeight = 0;
  private int      footerHeight = 0;
  /**
   * Counts from 1: render resets it, nextPage adds one, and getPageCount reports one less.
   */
  private int      pageNumber   = 1;
  /**
   * Used only as a root attribute in buildTemplate, where null becomes an empty string.
   */
  private String   title        = null;

  public LegacyReportWriter(Context context, String title)
  {
    super(context);
    this.title = title;
  }

  /**
   * TextAlign.parse normalises the value first, and anything other than right or center, including
   * the default case, is written as "Left".
   */
  private static final String alignName(TextAlign align)
  {
    switch(TextAlign.parse(align))
    {
      case taRightJustify:
        return "Right";
      case taCenter:
        return "Center";
      case taLeftJustify:
      default:
        return "Left";
    }
  }

  /**
   * Alpha is dropped and each channel is written in decimal, so Color.RED becomes "255,0,0".
   */
  private static final String colorToString(int color)
  {
    return String.valueOf(Color.red(color)) + "," + String.valueOf(Color.green(color)) + "," + String.valueOf(Color.blue(color));
  }

  /**
   * Header and footer positions are relative to their own band. Detail positions are pushed below
   * earlier pages: on page 3 with page height 2970, header 200 and footer 100, a top of 50 becomes
   * 50 + 2 * 2670 = 5390.
   */
  private final float offsetForSection(float top, BandKind section)
  {
    switch(BandKind.parse(section))
    {
      case rsecHeader:
      case rsecFooter:
        return top;
      default:
        return top + (float)((pageNumber - 1) * (getPageSize().y - headerHeight - footerHeight));
    }
  }

  /**
   * Any band that is not header or footer, including the default case, resolves to the detail
   * container.
   */
  private final Node nodeForSection(BandKind section)
  {
    switch(BandKind.parse(section))
    {
      case rsecHeader:
        return headerNode;
      case rsecFooter:
        return footerNode;
      case rsecDetail:
      default:
        return detailNode;
    }
  }

  /**
   * This must run before any draw call, because it creates the section nodes the draw methods
   * append to. render calls it before drawing, so each render starts a new document. Header and footer
   * heights are read from the fields at this moment.
   */
  private final void buildTemplate()
  {
    // The root gets the page width, so the default 2100-unit page width is written as "210.0mm".
    XmlUtils.XmlDocumentNode doc2 = XmlUtils.createDocumentWithRoot("l");

    xmlDocument = doc2.getDocument();
    reportRoot = doc2.getRootNode();

    XmlUtils.setStringAttrForced(xmlDocument, reportRoot, "z", toMmString(getPageSize().x), true);
    XmlUtils.setStringAttrForced(xmlDocument, reportRoot, "e", StringUtils.nullToEmpty(title), true);
    XmlUtils.setStringAttrForced(xmlDocument, reportRoot, "m", "Report", true);
    XmlUtils.setStringAttrForced(xmlDocument, reportRoot, "a0", "http://schemas.telerik.com/reporting/2012/3", true);

    // Default paragraph colours for the whole report are white and black, matching the Color.WHITE
    // and Color.BLACK values that drawText treats as defaults and leaves out.
    Node node3 = XmlUtils.createElement(xmlDocument, reportRoot, "p");

    XmlUtils.setStringAttrForced(xmlDocument, node3, "a", "White", true);
    XmlUtils.setStringAttrForced(xmlDocument, node3, "a2", "Black", true);
    XmlUtils.setStringAttrForced(xmlDocument, node3, "a0", "", true);

    node3 = XmlUtils.createElement(xmlDocument, reportRoot, "c");

    XmlUtils.setStringAttrForced(xmlDocument, node3, "a0", "", true);

    Node node4 = XmlUtils.createElement(xmlDocument, node3, "h");

    // The header section height comes from headerHeight as it stands when render calls
    // buildTemplate.
    XmlUtils.setStringAttrForced(xmlDocument, node4, "f", toMmString(headerHeight), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "m", "HeaderSection", true);

    XmlUtils.createElement(xmlDocument, node4, "p");

    headerNode = XmlUtils.createElement(xmlDocument, node4, "c");
    node4 = XmlUtils.createElement(xmlDocument, node3, "a");

    // The content section is given a fixed 1mm height, while its items are positioned by
    // offsetForSection.
    XmlUtils.setStringAttrForced(xmlDocument, node4, "f", "1mm", true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "m", "ContentSection", true);

    XmlUtils.createElement(xmlDocument, node4, "p");
    detailNode = XmlUtils.createElement(xmlDocument, node4, "c");

    node4 = XmlUtils.createElement(xmlDocument, node3, "i");

    XmlUtils.setStringAttrForced(xmlDocument, node4, "f", toMmString(footerHeight), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "m", "FooterSection", true);

    XmlUtils.createElement(xmlDocument, node4, "p");
    footerNode = XmlUtils.createElement(xmlDocument, node4, "c");

    node3 = XmlUtils.createElement(xmlDocument, reportRoot, "s");

    XmlUtils.setStringAttrForced(xmlDocument, node3, "a0", "", true);

    node4 = XmlUtils.createElement(xmlDocument, node3, "q");

    Node node5 = XmlUtils.createElement(xmlDocument, node4, "p");

    Node node6 = XmlUtils.createElement(xmlDocument, node5, "g");

    XmlUtils.setStringAttrForced(xmlDocument, node6, "h", toMmString(0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node6, "p", toMmString(0.0F), true);

    node4 = XmlUtils.createElement(xmlDocument, node4, "m");

    node5 = XmlUtils.createElement(xmlDocument, node4, "u");

    XmlUtils.setStringAttrForced(xmlDocument, node5, "v", "TextItemBase", true);
    node5 = XmlUtils.createElement(xmlDocument, node4, "u");
    XmlUtils.setStringAttrForced(xmlDocument, node5, "v", "HtmlTextBox", true);
    node4 = XmlUtils.createElement(xmlDocument, node3, "q");
    node5 = XmlUtils.createElement(xmlDocument, node4, "p");
    XmlUtils.setBoolAttrForced(xmlDocument, node5, "y", true, true);
    // These default paragraph and font values are the baseline that drawText compares against
    // before writing per-item overrides.
    XmlUtils.setStringAttrForced(xmlDocument, node5, "t", alignName(defaultTextAlign), true);

    node6 = XmlUtils.createElement(xmlDocument, node5, "b");

    XmlUtils.setStringAttrForced(xmlDocument, node6, "m", getFontFamily(), true);
    // The default font size of 35 is rounded and passed through pixelsToMm: 35 * 0.8457143 is
    // about 29.6, divided by 10 gives "2.96mm".
    XmlUtils.setStringAttrForced(xmlDocument, node6, "q", pixelsToMm(Math.round(getFontSize())), true);
    XmlUtils.setBoolAttrForced(xmlDocument, node6, "b", false, true);
    XmlUtils.setBoolAttrForced(xmlDocument, node6, "g", false, true);
    XmlUtils.setBoolAttrForced(xmlDocument, node6, "w", false, true);
    node4 = XmlUtils.createElement(xmlDocument, node4, "m");
    node5 = XmlUtils.createElement(xmlDocument, node4, "r");
    XmlUtils.setStringAttrForced(xmlDocument, node5, "v", "ReportItemBase", true);
    XmlUtils.setStringAttrForced(xmlDocument, node5, "s", "t", true);
    node3 = XmlUtils.createElement(xmlDocument, reportRoot, "j");
    XmlUtils.setStringAttrForced(xmlDocument, node3, "a0", "", true);
    node4 = XmlUtils.createElement(xmlDocument, node3, "j");
    XmlUtils.setStringAttrForced(xmlDocument, node4, "n", "A4", true);

    node5 = XmlUtils.createElement(xmlDocument, node4, "e");

    node6 = XmlUtils.createElement(xmlDocument, node5, "f");
    XmlUtils.setStringAttrForced(xmlDocument, node6, "h", toMmString(0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node6, "p", toMmString(0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node6, "u", toMmString(0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node6, "c", toMmString(0.0F), true);

    RectF empty = new RectF(0.0F, 0.0F, 0.0F, 0.0F);

    // Each band gets an empty, zero-sized text item. Its font size of 0 differs from getFontSize,
    // so drawText keeps the font node and the item is not pruned, which leaves every container
    // with at least one child.
    drawText("", 0.0F, empty, null, BandKind.rsecHeader, TextAlign.taDefault, Color.BLACK, Color.WHITE, getFontFamily());
    drawText("", 0.0F, empty, null, BandKind.rsecDetail, TextAlign.taDefault, Color.BLACK, Color.WHITE, getFontFamily());
    drawText("", 0.0F, empty, null, BandKind.rsecFooter, TextAlign.taDefault, Color.BLACK, Color.WHITE, getFontFamily());
  }

  /**
   * Stretch modes without a mapping fall through to "Normal".
   */
  private static final String sizeModeName(PictureStretch psStretchMode)
  {
    switch(PictureStretch.parse(psStretchMode))
    {
      case psScaleProportional:
        return "ScaleProportional";
      case psCenter:
        return "Center";
      case psStretch:
        return "Stretch";
      case psAutoSize:
        return "AutoSize";
      default:
        return "Normal";
    }
  }

  /**
   * Two decimals are used here, unlike the one decimal of toMmString.
   */
  private static final String pixelsToMm(int pixels)
  {
    return formatMm(pixels * 0.8457143F, 2);
  }

  private static final String toMmString(float units)
  {
    return formatMm(units, 1);
  }

  /**
   * The value is divided by 10 to turn tenths of a millimetre into millimetres. For example, 0.3
   * gives 0.03, which rounds to 0.0 at one decimal and is then raised to 0.1, so it is written as
   * "0.1mm" rather than "0.0mm".
   */
  private static final String formatMm(float units, int precision)
  {
    double v = MathUtils.roundFloat(units / 10.0F, precision);

    // never round a non-zero size down to zero
    if ((units != 0.0F) && (v == 0.0D))
      v = Math.pow(10.0D, -precision);

    return MathUtils.formatFixed(v, precision) + "mm";
  }

  /**
   * Serialises whatever document the last render built.
   */
  public final String toXml()
  {
    return XmlUtils.nodeToStringOpt(xmlDocument, false, true);
  }

  @Override
  protected final void nextPage(boolean newDocument)
  {
    // Only the counter moves; no new container is created, so later detail items are placed lower
    // within the same content section.
    pageNumber += 1;
  }

  @Override
  protected final void drawBitmap(Bitmap bitmap, PointF pos, PointF size, BandKind section, PictureStretch stretchMode, boolean encrypted)
  {
    // The bitmap is turned into a base64 string and goes through the same path as drawImage.
    drawImage(Base64Codec.encodeBitmap(bitmap, 50), pos, size, section, stretchMode, encrypted);
  }

  @Override
  protected final void drawImage(String base64, PointF pos, PointF size, BandKind section, PictureStretch stretchMode, boolean encrypted)
  {
    Node node3 = nodeForSection(section);
    Node node4 = XmlUtils.createElement(xmlDocument, node3, "k");
    // When encryption is requested, the base64 text is encrypted with a 256-bit AES key in CBC
    // mode with PKCS7 padding, and the result is base64 again. Otherwise the input is used as it
    // is.
    String encryptedBase64 = encrypted ? new CipherBuilder().setKeySize(CipherBuilder.KeySize.ks256)
                                                            .setMode(CipherBuilder.CipherMode.cmCBC)
                                                            .setPadding(CipherBuilder.PaddingMode.pmPKCS7)
                                                            .setUseBase64(true)
                                                            .setBase64Keys(true)
                                                            .encryptString(base64,
                                                               "BASE64_AES_KEY_PLACEHOLDER",
                                                               "BASE64_AES_IV_PLACEHOLDER") : base64;

    XmlUtils.setStringAttrForced(xmlDocument, node4, "x", StringUtils.nullToEmpty(encryptedBase64), true);
    // A null position or size is written as zero, and only the y value goes through the band
    // offset.
    XmlUtils.setStringAttrForced(xmlDocument, node4, "h", toMmString(pos != null ? pos.x : 0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "u", toMmString(offsetForSection(pos != null ? pos.y : 0.0F, section)), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "z", toMmString(size != null ? size.x : 0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "f", toMmString(size != null ? size.y : 0.0F), true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "k", "image/jpeg", true);
    XmlUtils.setStringAttrForced(xmlDocument, node4, "r", sizeModeName(stretchMode), true);
    // This flag records whether the image data is encrypted.
    XmlUtils.setBoolAttr(xmlDocument, node4, "a1", encrypted);
    node4 = XmlUtils.createElement(xmlDocument, node4, "p");
    XmlUtils.setStringAttrForced(xmlDocument, node4, "t", "Right", true);

    Node node5 = XmlUtils.createElement(xmlDocument, node4, "p");

    XmlUtils.setStringAttrForced(xmlDocument, node5, "o", "NoRepeat", true);
    XmlUtils.setStringAttrForced(xmlDocument, node5, "k", "image/jpeg", true);
  }

  @Override
  protected final void drawLine(PointF p1, PointF p2, int color, int size, BandKind section)
  {
    // Null end points become the origin, and each coordinate is clamped to the page before the
    // shape is classified.
    p1 = (p1 == null) ? new PointF(0.0F, 0.0F) : p1;
    p2 = (p2 == null) ? new PointF(0.0F, 0.0F) : p2;

    Point pageSize = getPageSize();

    p1.x = MathUtils.clampFloat(p1.x, 0.0F, pageSize.x);
    p1.y = MathUtils.clampFloat(p1.y, 0.0F, pageSize.y);
    p2.x = MathUtils.clampFloat(p2.x, 0.0F, pageSize.x);
    p2.y = MathUtils.clampFloat(p2.y, 0.0F, pageSize.y);

    float left;
    float top = p1.y;
    float width;
    float height;
    String shapeName;
    boolean isDiagonal;

    // Equal y values are treated as horizontal, which includes a zero-length line where both
    // points are equal. For p1 (100,50) and p2 (20,50), left is 20, width is 80 and height is the
    // stroke size.
    if (p1.y == p2.y)
    {
      // horizontal line, drawn as a filled box
      isDiagonal = false;
      shapeName = "EW";
      left = p1.x;

      if (p1.x <= p2.x)
      {
        width = p2.x - p1.x;
      }
      else
      {
        width = p1.x - p2.x;
        left = p2.x;
      }

      height = size;
    }
    else if (p1.x != p2.x)
    {
      // diagonal line, ordered left to right
      if (!(p1.x <= p2.x))
      {
        PointF temp = p2;

        p2 = p1;
        p1 = temp;
      }

      isDiagonal = true;
      left = p1.x;
      width = p2.x - left;

      if (p1.y <= p2.y)
      {
        height = p2.y - p1.y;
        shapeName = "NWSE";
        top = p1.y;
      }
      else
      {
        shapeName = "NESW";
        height = p1.y - p2.y;
        top = p2.y;
      }
    }
    else
    {
      // vertical line, drawn as a filled box
      isDiagonal = false;
      shapeName = "NS";
      left = p1.x;

      if (p1.y <= p2.y)
      {
        height = p2.y - p1.y;
      }
      else
      {
        height = p1.y - p2.y;
        top = p2.y;
      }

      width = size;
    }

    Node node3 = nodeForSection(section);

    // Only diagonals become shape elements with an explicit stroke width and colour.
    if (isDiagonal)
    {
      Node node4 = XmlUtils.createElement(xmlDocument, node3, "n");

      XmlUtils.setStringAttrForced(xmlDocument, node4, "z", toMmString(width), true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "f", toMmString(height), true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "h", toMmString(left), true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "u", toMmString(offsetForSection(top, section)), true);

      Node node5 = XmlUtils.createElement(xmlDocument, node4, "p");

      XmlUtils.setStringAttrForced(xmlDocument, node5, "j", toMmString(size), true);
      XmlUtils.setStringAttrForced(xmlDocument, node5, "i", colorToString(color), true);

      Node node6 = XmlUtils.createElement(xmlDocument, node4, "o");
      Node node7 = XmlUtils.createElement(xmlDocument, node6, "d");

      XmlUtils.setStringAttrForced(xmlDocument, node7, "d", shapeName, true);
    }
    else
    {
      // The box uses the line colour as its background and the box height as its font size. Both
      // usually differ from the defaults, so drawText keeps the empty item.
      drawText("", height, new RectF(left, top, width + left, top + height), null, section, TextAlign.taDefault, Color.BLACK, color, getFontFamily());
    }
  }

  @Override
  protected void drawText(String text, float fontSize, RectF bounds, EnumSet<FontStyle> styles, BandKind section, TextAlign format, int foreColor, int backColor, String fontFamily)
  {
    // A null bounds draws nothing.
    if (bounds != null)
    {
      boolean keepParagraph = false;
      boolean keepFont = false;
      TextAlign textFormat = TextAlign.parse(format);
      String fontFamily2 = StringUtils.isEmpty(fontFamily) ? getFontFamily() : fontFamily;

      if (styles == null)
        styles = EnumUtil.enumSetOf(new FontStyle[] {
          FontStyle.fsNormal
        });

      float width = bounds.width();

      // Non-empty text gets one extra unit of width, which is 0.1mm after conversion. Empty text
      // keeps its exact width.
      if (StringUtils.isNotEmpty(text))
        width += 1.0D;

      Node node3 = nodeForSection(section);
      // Curly braces are swapped for parentheses before the text is stored.
      String text2 = StringUtils.replaceNullSafe(text, "{", "(");
      String text3 = StringUtils.replaceNullSafe(text2, "}", ")");
      Node node4 = XmlUtils.createElement(xmlDocument, node3, "t");

      XmlUtils.setStringAttrForced(xmlDocument, node4, "z", toMmString(width), true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "f", toMmString(fontSize), true);
      XmlUtils.setStringAttr(xmlDocument, node4, "h", toMmString(bounds.left));
      XmlUtils.setStringAttrForced(xmlDocument, node4, "u", toMmString(offsetForSection(bounds.top, section)), true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "x", StringUtils.nullToEmpty(text3), true);
      XmlUtils.setBoolAttrForced(xmlDocument, node4, "l", false, true);
      XmlUtils.setStringAttrForced(xmlDocument, node4, "s", "t", true);

      Node node5 = XmlUtils.createElement(xmlDocument, node4, "p");

      // Alignment, background and foreground are written only when they differ from the template
      // defaults, and each one that is written marks the paragraph node as needed.
      if (textFormat != defaultTextAlign)
      {
        keepParagraph = true;
        XmlUtils.setStringAttrForced(xmlDocument, node5, "t", alignName(textFormat), true);
      }

      if (backColor != Color.WHITE)
      {
        keepParagraph = true;
        XmlUtils.setStringAttrForced(xmlDocument, node5, "a", colorToString(backColor), true);
      }

      if (foreColor != Color.BLACK)
      {
        keepParagraph = true;
        XmlUtils.setStringAttrForced(xmlDocument, node5, "a2", colorToString(foreColor), true);
      }

      Node node6 = XmlUtils.createElement(xmlDocument, node5, "b");

      if (!(StringUtils.equalsIgnoreCase(fontFamily2, getFontFamily())))
      {
        keepFont = true;
        XmlUtils.setStringAttrForced(xmlDocument, node6, "m", fontFamily2, true);
      }

      // Font size is compared with the writer default of 35 before pixelsToMm conversion, so only
      // sizes other than 35 get a size attribute.
      if (fontSize != getFontSize())
      {
        keepFont = true;
        XmlUtils.setStringAttrForced(xmlDocument, node6, "q", pixelsToMm(Math.round(fontSize)), true);
      }

      boolean fstyle = styles.contains(FontStyle.fsBold);

      if (fstyle)
      {
        keepFont = true;
        XmlUtils.setBoolAttrForced(xmlDocument, node6, "b", fstyle, true);
      }

      fstyle = styles.contains(FontStyle.fsItalic);

      if (fstyle)
      {
        keepFont = true;
        XmlUtils.setBoolAttrForced(xmlDocument, node6, "g", fstyle, true);
      }

      fstyle = styles.contains(FontStyle.fsUnderline);

      if (fstyle)
      {
        keepFont = true;
        XmlUtils.setBoolAttrForced(xmlDocument, node6, "w", fstyle, true);
      }

      // drop style nodes that only repeat the defaults
      if (!(keepFont))
      {
        XmlUtils.removeChildNode(node5, node6);

        if (!(keepParagraph))
        {
          XmlUtils.removeChildNode(node4, node5);

          if (StringUtils.isEmpty(text3))
            XmlUtils.removeChildNode(node3, node4);
        }
      }
    }
  }

  @Override
  public final void render(Thread task)
  {
    // The counter is reset before the template is built, so the base render sees a page count of
    // 0, and each render discards the previous tree.
    pageNumber = 1;
    buildTemplate();
    super.render(task);
  }

  @Override
  protected final int getPageCount()
  {
    // After render and two nextPage calls, pageNumber is 3 and the count reported is 2.
    return pageNumber - 1;
  }
}
