/*
 * Scroll container that reads an optional decoration helper and a scrollable flag from attributes,
 * and carries its scroll position across state save and restore. onSaveInstanceState captures the
 * current X and Y in SavedState. onRestoreInstanceState holds that state as pendingRestore and
 * requests layout, and onLayout applies it on a pass where the view is not yet laid out. The
 * helper and the offset state built from it draw over the children, may replace the scroll delta
 * used to bring a child rectangle on screen, and decide how window insets are handled.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ScrollView;
import app.article.ParserDebug;
import app.res.misc.AttrIds;
import de.zentedor.tools.ui.fragment.BaseSavedState;
import de.zentedor.tools.ui.fragment.DecorationHelper;

public final class CsScrollView extends ScrollView {
  private final static int[] ATTRS = AttrIds.CS_SCROLL_VIEW;
  private boolean skipFocusRequest = false;
  private DecorationHelper scrollHelper = null;
  /**
   * Built from scrollHelper after the attributes are read. It is passed to the static helpers even
   * when null.
   */
  private DecorationHelper.ScrollOffsetHelper scrollHelperState = null;
  private SavedState pendingRestore = null;
  private boolean scrollable = true;
  /**
   * Used only below KitKat. It is reset on each attach so the next first layout counts again.
   */
  private boolean firstLayoutChecked = false;

  public CsScrollView(final Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(BaseLayout.obtainStyledAttributes(context, attrs, ATTRS));
  }

  private final void applyAttributes(TypedArray attr) {
    if (attr != null) {
      boolean init = true;
      try {
        final int count = attr.getIndexCount();
        for (int i = 0; i < count; ++i) {
          final int index = attr.getIndex(i);
          if ((index == AttrIds.ATTR_SCROLL_HELPER) || (index == AttrIds.ATTR_SCROLL_HELPER_STYLE)) {
            if (init) {
              init = false;
              this.scrollHelper = DecorationHelper.fromAttributes(this, attr, AttrIds.ATTR_SCROLL_HELPER, AttrIds.ATTR_SCROLL_HELPER_STYLE);
            }
          } else if (index == AttrIds.ATTR_SCROLLABLE) {
            this.scrollable = attr.getBoolean(index, scrollable);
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
    DecorationHelper.applyTo(this.scrollHelper, this);
    this.scrollHelperState = DecorationHelper.ScrollOffsetHelper.fromHelper(this.scrollHelper);
  }

  private final boolean isLayoutReady() {
    // From KitKat on, isLaidOut stays false until the first layout after attachment has finished,
    // so it is still false inside that first onLayout call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return this.isLaidOut();
    } else {
      // before KitKat the first layout pass after attaching is tracked here
      if (firstLayoutChecked) {
        return true;
      } else {
        firstLayoutChecked = true;
        return false;
      }
    }
  }

  private final boolean isScrollable() {
    return scrollable;
  }

  @Override
  protected final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
    // A null result from the helper means no override, and the platform calculation is used
    // instead.
    final Integer res = DecorationHelper.ScrollOffsetHelper.scrollDelta(this.scrollHelperState, this, rect);
    return (res != null) ? res : super.computeScrollDeltaToGetChildRectOnScreen(rect);
  }

  @Override
  protected final void dispatchDraw(Canvas canvas) {
    // The decoration is drawn after super.dispatchDraw, so it appears on top of the children.
    super.dispatchDraw(canvas);
    DecorationHelper.draw(this.scrollHelper, canvas, this, null);
  }

  @Override
  protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    if (ParserDebug.debug) { ParserDebug.logDebug(this, "dispatchRestoreInstanceState"); }
    // A non-scrollable view restores only its own state, not its children's. Its own SavedState,
    // which holds the scroll position, still passes through onRestoreInstanceState.
    if (isScrollable()) {
      super.dispatchRestoreInstanceState(container);
    } else {
      super.dispatchThawSelfOnly(container);
    }
  }

  @Override
  protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    if (ParserDebug.debug) { ParserDebug.logDebug(this, "dispatchSaveInstanceState"); }
    if (isScrollable()) {
      super.dispatchSaveInstanceState(container);
    } else {
      super.dispatchFreezeSelfOnly(container);
    }
  }

  @Override
  protected final boolean fitSystemWindows(final Rect insets) {
    final DecorationHelper.FitsSystemWindowsResult h = DecorationHelper.fitSystemWindowsFor(this.scrollHelper, this, insets);
    // Offsets are updated from the insets before the result is examined, whatever the helper
    // decides. Any result other than the two named cases returns false without calling the
    // platform handler.
    DecorationHelper.ScrollOffsetHelper.updateOffsets(this.scrollHelperState, insets);
    switch (h) {
      case fswReturnSuperOfOwner:
        return super.fitSystemWindows(insets);
      case fswReturnFalseAndCallSuperOfOwner:
        super.fitSystemWindows(insets);
        return false;
      default:
        return false;
    }
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    firstLayoutChecked = false;
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // isLayoutReady is evaluated first. Below KitKat, its one-shot flag is therefore used up on
    // the first layout after attach even when nothing is pending, and a position that arrives
    // later stays pending.
    if (!isLayoutReady() && (pendingRestore != null)) {
      super.scrollTo(pendingRestore.getScrollPositionX(), pendingRestore.getScrollPositionY());
      pendingRestore = null;
    }
  }

  @Override
  protected final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    // The skip flag lasts one request. While it is set and there is no previously focused
    // rectangle, the method returns false without asking the children.
    if (this.skipFocusRequest) {
      this.skipFocusRequest = false;
      return ((previouslyFocusedRect != null) && super.onRequestFocusInDescendants(direction, previouslyFocusedRect));
    } else {
      return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    if (ParserDebug.debug) { ParserDebug.logDebug(this, "onRestoreInstanceState"); }
    // State this class did not write goes to the platform unchanged. SavedState wraps the platform
    // state, which must be unwrapped before the stored position is kept for onLayout.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    final SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    pendingRestore = savedState;
    requestLayout();
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    return new SavedState(super.onSaveInstanceState(), this);
  }

  static class SavedState extends BaseSavedState {
    private final Point scrollPosition;

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public final SavedState createFromParcel(Parcel source) {
        // Reading relies on CsScrollView's class loader for the wrapped super state.
        return new SavedState(source, CsScrollView.class.getClassLoader());
      }

      @Override
      public final SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    SavedState(Parcel source, ClassLoader loader) {
      super(source, loader);
      if (ParserDebug.debug) { ParserDebug.logDebug(this, "loadFromParcel"); }
      // Fields are read in the order writeToParcel writes them: the super state first, then x,
      // then y.
      this.scrollPosition = new Point(0, 0);
      this.scrollPosition.x = source.readInt();
      this.scrollPosition.y = source.readInt();
    }

    SavedState(Parcelable state, View view) {
      super(state);
      if (ParserDebug.debug) { ParserDebug.logDebug(this, "writeToParcel"); }
      // Captures the view's scroll offsets at save time. For example, a view scrolled down 240
      // pixels is stored as (0, 240).
      this.scrollPosition = new Point(view.getScrollX(), view.getScrollY());
      if (ParserDebug.debug) { ParserDebug.logDebug(this, "scroll: (" + this.scrollPosition.x + "," + this.scrollPosition.y + ")"); }
    }

    final int getScrollPositionX() {
      return this.scrollPosition.x;
    }

    final int getScrollPositionY() {
      return this.scrollPosition.y;
    }

    @Override
    public final int describeContents() {
      return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      if (ParserDebug.debug) { ParserDebug.logDebug(this, "writeToParcel"); }
      // The super state is written before the two coordinates, matching the order the Parcel
      // constructor reads them.
      super.writeToParcel(dest, flags);
      dest.writeInt(this.scrollPosition.x);
      dest.writeInt(this.scrollPosition.y);
    }
  }
}
