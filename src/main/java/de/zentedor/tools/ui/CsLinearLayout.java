/*
 * A LinearLayout that reads its own attributes once at construction and applies them: a tab-order
 * start value, a border built from width, color and radius, a divider drawable with an optional
 * size, and a switch for saving children's state. Children get CsLayoutParams, which may name an
 * anchor view by id; while that anchor is GONE, the child is measured as 0x0 and takes no space.
 * The divider is also kept in a field below JELLY_BEAN, so the state and jump-state overrides can
 * reach it on every API level. When children's state saving is switched off, save and restore
 * cover only this view.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.res.misc.AttrIds;
import app.article.ParserDebug;
import app.ui.drawable.ScaledDrawable;
import de.zentedor.tools.ui.fragment.RoundedBorder;

public class CsLinearLayout extends LinearLayout {

  private static final int[] styleAttrs = AttrIds.CsLinearLayout;
  
  /**
   * Stays -1 unless the tabOrderBegin attribute or setTabOrderBegin sets it; this class only
   * stores it and hands it to subclasses.
   */
  private int tabOrderBegin = -1;
  
  private RoundedBorder dividerHelper = null;
  
  private Drawable legacyDivider = null;
  
  private boolean childStateEnabled = true;   // wir ermoeglichen das Unterdruecken des Layout-spezifischem Daten sichern (SS)
  
  public CsLinearLayout (Context context) {
    super(context);
    applyAttributes(BaseLayout.obtainContextAttributes(getContext(), styleAttrs));
  }
  
  public CsLinearLayout (Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(BaseLayout.obtainStyledAttributes(getContext(), attrs, styleAttrs));
  }
  
  /**
   * A null array skips all attribute handling, but the border step at the end still runs with
   * whatever dividerHelper holds.
   */
  private final void applyAttributes (TypedArray a) {
    if (a != null) {
      boolean applyDivider = true;
      Drawable divider = null;
      int dividerWidth = -1;
      try {
        final int indices = a.getIndexCount();
        for (int i = 0; i < indices; ++ i) {
          final int attr = a.getIndex(i);
          if (attr == AttrIds.CsLinearLayout_tabOrderBegin) {
            tabOrderBegin = a.getInt(attr, tabOrderBegin);
          }
          else if ((attr == AttrIds.CsLinearLayout_borderWidth) || (attr == AttrIds.CsLinearLayout_borderColor) || (attr == AttrIds.CsLinearLayout_borderRadius)) {
            // die Rahmen-Attribute werden gemeinsam nur einmal ausgewertet
            if (applyDivider) {
              applyDivider = false;
              // All three indices are passed at once, so a border declared with only a color is
              // still read in this single call.
              dividerHelper = RoundedBorder.fromTypedArray(a, AttrIds.CsLinearLayout_borderWidth, AttrIds.CsLinearLayout_borderColor, AttrIds.CsLinearLayout_borderRadius);
            }
          }
          else if (attr == AttrIds.CsLinearLayout_divider) {
            divider = ViewUtils.getDrawableFromViewArray(this, a, attr);
          }
          else if (attr == AttrIds.CsLinearLayout_dividerSize) {
            dividerWidth = a.getDimensionPixelSize(attr, dividerWidth);
          }
          else if (attr == AttrIds.CsLinearLayout_saveChildState) {
            childStateEnabled = a.getBoolean(attr, childStateEnabled);
          }
          else {
            if (ParserDebug.debug)
              ParserDebug.logInfo(this, "Unhandled Index: " + attr);
          }
        }
      }
      finally {
        // The array is recycled in finally, so the divider is built afterwards only from the local
        // values copied out of it.
        a.recycle();
      }
      // Example: dividerSize 4px with no divider in a horizontal layout gives a transparent
      // ColorDrawable, whose intrinsic width is -1, so it is wrapped in a ScaledDrawable with
      // width 4 and the horizontal flag. A divider that already has an intrinsic size is used
      // unwrapped.
      if (dividerWidth > 0) {
        if (divider == null) {
          divider = new ColorDrawable(ViewUtils.getColor(getContext(), android.R.color.transparent));
        }
        // The orientation comes from the superclass constructor, so with the one-argument
        // constructor it is the default HORIZONTAL.
        if (getOrientation() == HORIZONTAL) {
          if (divider.getIntrinsicWidth() <= 0) {
            divider = new ScaledDrawable(divider, dividerWidth, true);
          }
        }
        else {
          if (divider.getIntrinsicHeight() <= 0) {
            divider = new ScaledDrawable(divider, dividerWidth, false);
          }
        }
        setDividerDrawable(divider);
      }
      else if (divider != null) {
        setDividerDrawable(divider);
      }
    }
    RoundedBorder.applyTo(dividerHelper, this);
  }
  
  /**
   * getDividerDrawable exists only from JELLY_BEAN on, so older versions read the copy that
   * setDividerDrawable stores.
   */
  private final Drawable getDividerDrawableIntern () {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      return getDividerDrawable();
    }
    return legacyDivider;
  }
  
  protected final <E extends View> E findChild (final int resId) {
    return (E)findViewById(resId);
  }
  
  @Override
  protected final boolean checkLayoutParams (ViewGroup.LayoutParams p) {
    // Any other params type makes the framework convert it through
    // generateLayoutParams(ViewGroup.LayoutParams).
    return p instanceof CsLayoutParams;
  }
  
  @Override
  protected final CsLayoutParams generateDefaultLayoutParams () {
    switch (getOrientation()) {
      case HORIZONTAL:
        return new CsLayoutParams(CsLayoutParams.WRAP_CONTENT, CsLayoutParams.WRAP_CONTENT);
      case VERTICAL:
        return new CsLayoutParams(CsLayoutParams.MATCH_PARENT, CsLayoutParams.WRAP_CONTENT);
    }
    return null;
  }
  
  @Override
  protected final void dispatchRestoreInstanceState (SparseArray<Parcelable> container) {
    if (ParserDebug.debug)
      ParserDebug.logDebug(this, "dispatchRestoreInstanceState");
    if (isChildStateEnabled()) {
      super.dispatchRestoreInstanceState(container);
    }
    else {
      dispatchThawSelfOnly(container);
    }
  }
  
  @Override
  protected final void dispatchSaveInstanceState (SparseArray<Parcelable> container) {
    if (ParserDebug.debug)
      ParserDebug.logDebug(this, "dispatchSaveInstanceState");
    if (isChildStateEnabled()) {
      super.dispatchSaveInstanceState(container);
    }
    else {
      dispatchFreezeSelfOnly(container);
    }
  }

  @Override
  protected final void drawableStateChanged () {
    Drawable d;
    // The divider gets the current drawable state before super runs, so it reflects pressed or
    // enabled states like the background.
    if ((d = getDividerDrawableIntern()) != null) {
      d.setState(getDrawableState());
    }
    super.drawableStateChanged();
  }
  
  @Override
  public final CsLayoutParams generateLayoutParams (AttributeSet attrs) {
    return new CsLayoutParams(getContext(), attrs);
  }
  
  @Override
  protected final CsLayoutParams generateLayoutParams (ViewGroup.LayoutParams p) {
    return new CsLayoutParams(p);
  }
  
  protected final int getTabOrderBegin () {
    return tabOrderBegin;
  }
  
  protected boolean isChildStateEnabled () {
    return childStateEnabled;
  }
  
  @Override
  public void jumpDrawablesToCurrentState () {
    Drawable d;
    if ((d = getDividerDrawableIntern()) != null) {
      d.jumpToCurrentState();
    }
    super.jumpDrawablesToCurrentState();
  }
  
  @Override
  protected final void measureChild (View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    // The anchor rule is the same in both measure overrides: an anchor that is the child itself is
    // ignored, and any anchor visibility other than GONE falls through to normal measuring.
    if ((child != null)) {
      final ViewGroup.LayoutParams p = child.getLayoutParams();
      if (p instanceof CsLayoutParams) {
        final View anchorView = ((CsLayoutParams)p).getAnchorView(this);
        if ((anchorView != null) && (anchorView != child) && (anchorView.getVisibility() == GONE)) {
          // Both specs are 0 EXACTLY, so the child reports a 0x0 size no matter what its params
          // ask for.
          child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
          return;
        }
      }
    }
    super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
  }
  
  @Override
  protected final void measureChildWithMargins (View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
    if ((child != null)) {
      final ViewGroup.LayoutParams p = child.getLayoutParams();
      if (p instanceof CsLayoutParams) {
        final View anchorView = ((CsLayoutParams)p).getAnchorView(this);
        if ((anchorView != null) && (anchorView != child) && (anchorView.getVisibility() == GONE)) {
          child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
          return;
        }
      }
    }
    super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
  }
  
  @Override
  protected void onDraw (Canvas canvas) {
    RoundedBorder.draw(dividerHelper, this, canvas);
    super.onDraw(canvas);
  }
  
  @Override
  public void setBackground (Drawable background) {
    super.setBackground(background);
  }
  
  @Override
  @SuppressWarnings("deprecation")
  public final void setDividerDrawable (Drawable divider) {
    // Only older versions need the copy; newer ones read the divider back from the superclass.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      legacyDivider = divider;
    }
    super.setDividerDrawable(divider);
  }
  
  @Override
  public void setEnabled (boolean enabled) {
    super.setEnabled(enabled);
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; ++ i) {
      final View child = getChildAt(i);
      if (child != null) {
        child.setEnabled(enabled);
      }
    }
  }

  @SuppressWarnings("WeakerAccess")
  public final void setTabOrderBegin (int tabOrderBegin) {
    this.tabOrderBegin = tabOrderBegin;
  }
  
  public static final class CsLayoutParams extends LinearLayout.LayoutParams {

    private static final int[] attrs = AttrIds.CsLinearLayout_Layout;

    private int anchorId = 0;

    /**
     * Marks that a lookup has been made, so a null result is kept too and an anchor added later is
     * not found until readAttributes runs again.
     */
    private boolean anchorResolved = false;

    private View anchorView = null;

    public CsLayoutParams (int width, int height) {
      super(width, height);
    }

    public CsLayoutParams (Context c, AttributeSet attrs) {
      super(c, attrs);
      // Without a context no attributes are read and the params have no anchor.
      if (c != null) {
        readAttributes(BaseLayout.obtainStyledAttributes(c, attrs, CsLinearLayout.CsLayoutParams.attrs));
      }
    }

    public CsLayoutParams (ViewGroup.LayoutParams source) {
      // Only what the superclass constructor copies is taken, so the new params start with no
      // anchor.
      super(source);
    }

    /**
     * Looks the anchor up through the parent the first time it is asked for and caches the result;
     * an id of 0 means no anchor, and null is returned.
     */
    private final View getAnchorView (CsLinearLayout parent) {
      if (anchorId != 0) {
        // die Anker-View wird nur beim ersten Zugriff gesucht
        if (!anchorResolved) {
          anchorResolved = true;
          anchorView = parent.findViewById(anchorId);
        }
        return anchorView;
      }
      return null;
    }

    private final void readAttributes (TypedArray a) {
      if (a != null) {
        try {
          if (a.hasValue(AttrIds.CsLinearLayout_Layout_anchor)) {
            anchorId = a.getResourceId(AttrIds.CsLinearLayout_Layout_anchor, anchorId);
          }
        }
        finally {
          a.recycle();
        }
      }
      // Clearing the cache makes the next getAnchorView call search again for the id just read.
      anchorResolved = false;
      anchorView = null;
    }
  }
}
