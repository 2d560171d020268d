/*
 * Base for elements that hold other elements: it adds padding, border color and a fill style to
 * TextElement. Each add method builds a child element and passes it to the abstract applyTo with
 * true before returning it. The copy constructor takes padding and border color from a source
 * container. inheritFrom fills only unset values from a parent container.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import app.report.style.ReportErrorListener;
import app.util.StringUtils;

public abstract class TextContainer extends TextElement {
  private Integer padding = null;
  private Integer borderColor = null;
  private RectF bounds = null;

  protected ReportErrorListener fillStyle = null;

  protected TextContainer() {}

  protected TextContainer(TextContainer container) {
    super(container);
    if (container != null) {
      padding = container.padding;
      borderColor = container.borderColor;
    }
  }

  /**
   * The padding default of 2 is applied only when a non-null container is given. With null,
   * padding stays unset and getPadding reports 0.
   */
  @Override
  protected final void inheritFrom(TextContainer container) {
    super.inheritFrom(container);
    if (container != null) {
      if (!(padding != null)) {
        padding = container.padding;
      }
      if (!(borderColor != null)) {
        borderColor = container.borderColor;
      }
      if (!(padding != null)) {
        padding = 2;
      }
    }
  }

  protected final boolean applyStyle(TextElement element) {
    return applyTo(element, true);
  }

  protected abstract boolean applyTo(TextElement element, boolean value);

  protected abstract void mergeInto(TextElement target, TextElement el);

  /**
   * Same as addImageFlagged with the flag set to true.
   */
  public final ImageElement addImage(Bitmap bmp) {
    return addImageFlagged(bmp, true);
  }

  public final ImageElement addImageFlagged(Bitmap bmp, boolean flagged) {
    ImageElement e = new ImageElement(bmp, flagged);
    applyStyle(e);
    return e;
  }

  public final TextElement2 addLabel(String textLeft, String textRight) {
    TextElement2 e = new TextElement2(textLeft, textRight);
    applyStyle(e);
    return e;
  }

  public final TableLayout addSpacer() {
    TableLayout l = new TableLayout();
    applyStyle(l);
    return l;
  }

  public final TableLayout addRatioSpacer(float... ratio) {
    TableLayout l = new TableLayout(ratio);
    applyStyle(l);
    return l;
  }

  public final LinesText addText() {
    LinesText t = new LinesText();
    applyStyle(t);
    return t;
  }

  /**
   * Passes null as the fallback value, and the result goes to addTextString like any other text.
   */
  public final LinesText addTextRes(Context context, int resId) {
    return addTextString(StringUtils.getStringResourceOrFallback(
            context, resId, null));
  }

  public final LinesText addTextString(String text) {
    LinesText t = new LinesText(text);
    applyStyle(t);
    return t;
  }

  protected final Integer getBorderColor() {
    // Black is reported when no border color was set or inherited.
    return (borderColor != null) ? borderColor : Color.BLACK;
  }

  protected final Integer getPadding() {
    return (padding != null) ? padding : 0;
  }

  protected final boolean hasPadding() {
    return (padding != null) && (padding > 0);
  }

  public final void setBorderColor(int color) {
    borderColor = color;
  }

  public final void setPadding(int dpi) {
    // Negative values are clamped to 0, so hasPadding is false for them.
    padding = Math.max(dpi, 0);
  }

  protected final void setFillStyle(ReportErrorListener style) {
    fillStyle = style;
  }

  /**
   * Overrides the base lookup, so for containers the inset and inner-rect arithmetic in
   * TextElement reads this field rather than the base content bounds.
   */
  @Override
  protected RectF getContentBounds() {
    return (bounds != null) ? bounds : new RectF(0, 0, 0, 0);
  }
}
