/*
 * Relative layout that reads a tab-order start, an optional rounded border and an enabled flag
 * from styled attributes when it is built. It draws the border beneath its own content and passes
 * setEnabled on to its direct children.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import app.article.ParserDebug;
import app.res.misc.AttrIds;
import de.zentedor.tools.ui.fragment.RoundedBorder;

public class CsRelativeLayout extends RelativeLayout {

  private static final int[] ATTRS = AttrIds.CS_RELATIVE_LAYOUT;
  /**
   * Holds -1 unless the attribute or setTabOrderBegin supplies a value. This class only stores it.
   */
  private int tabOrderBegin = -1;
  private RoundedBorder decorator = null;

  public CsRelativeLayout(Context context) {
    super(context);
    // With no AttributeSet, the values come from the context's theme through
    // obtainContextAttributes.
    applyAttributes(BaseLayout.obtainContextAttributes(getContext(), ATTRS));
  }

  public CsRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(BaseLayout.obtainStyledAttributes(getContext(), attrs, ATTRS));
  }

  private final void applyAttributes(TypedArray attr) {
    if (attr != null) {
      try {
        final int count = attr.getIndexCount();
        boolean init = true;
        for (int i = 0; i < count; ++i) {
          final int index = attr.getIndex(i);
          if (index == AttrIds.TAB_ORDER_BEGIN) {
            this.tabOrderBegin = attr.getInt(index, this.tabOrderBegin);
          } else if ((index == AttrIds.ATTR_CORNER_RADIUS) || (index == AttrIds.ATTR_BORDER_COLOR) || (index == AttrIds.ATTR_BORDER_WIDTH)) {
            // the border is read once from all of its attributes
            if (init) {
              init = false;
              this.decorator = RoundedBorder.fromTypedArray(attr, AttrIds.ATTR_CORNER_RADIUS, AttrIds.ATTR_BORDER_COLOR, AttrIds.ATTR_BORDER_WIDTH);
            }
          } else if (index == AttrIds.ATTR_ENABLED) {
            // Calls super directly, so during construction the flag is set without the child loop
            // in the setEnabled override.
            super.setEnabled(attr.getBoolean(index, true));
          } else {
            if (ParserDebug.debug) {
              ParserDebug.logInfo(this, "Unhandled Index: " + index);
            }
          }
        }
      } finally {
        attr.recycle();
      }
    }
    // Runs even when attr is null or no border attribute was present, in which case the decorator
    // passed is null.
    RoundedBorder.applyTo(this.decorator, this);
  }

  protected final int getTabOrderBegin() {
    return tabOrderBegin;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The border is drawn before super.onDraw, so the layout's own drawing paints over it.
    RoundedBorder.draw(this.decorator, this, canvas);
    super.onDraw(canvas);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Only direct children are changed. Deeper views depend on each child's own setEnabled.
    int cnt = this.getChildCount();
    for (int i = 0; i < cnt; i++) {
      final View cld = this.getChildAt(i);
      if (cld != null) {
        cld.setEnabled(enabled);
      }
    }
  }

  public final void setTabOrderBegin(int tabOrder) {
    this.tabOrderBegin = tabOrder;
  }
}
