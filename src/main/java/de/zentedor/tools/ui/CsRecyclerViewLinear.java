/*
 * Provides a RecyclerView with its own LinearLayoutManager, whose orientation and up to three
 * dividers come from XML attributes. The constructor parses the attributes and builds a Divider
 * for each slot that has a non-zero mask and either a drawable or a positive size. It then
 * installs one DividerDecoration holding these dividers in top, middle, bottom order. For each
 * item the decoration derives edge flags (first, last, and header, item and footer boundaries)
 * from the adapter. It reserves space for every matching divider in getItemOffsets and paints the
 * drawables into that space in onDraw. Adapters implementing DividerListener are handed this view
 * when set and released when replaced.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.misc.AttrIds;
import app.article.AndroidAppUtils;
import app.article.BitFlags;
import app.article.ParserDebug;
import app.ui.drawable.ScaledDrawable;
import de.zentedor.tools.ui.fragment.AttributeUtils;
import de.zentedor.tools.ui.fragment.DividerListener;
import de.zentedor.tools.ui.fragment.DividerOwner;
import de.zentedor.tools.ui.fragment.SwipeTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out items in a single row or column and draws section-aware dividers between them, acting
 * as DividerOwner toward adapters that listen for one.
 */
public final class CsRecyclerViewLinear extends ListRecyclerView implements DividerOwner {
  
  /**
   * Styleable set passed to obtainStyledAttributes; the AttrIds.CsRecyclerViewLinear_* values
   * compared in readAttributes are indexes into it.
   */
  private static final int[] styleableAttrs = AttrIds.CsRecyclerViewLinear;
  
  /**
   * True while an adapter set on this view has been given this view through onDividerOwner, so
   * onAdapterChanged knows whether there is a link to undo.
   */
  private boolean dividerAttached = false;
  
  public CsRecyclerViewLinear(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes are read once, here; the setLayoutManager call in readAttributes replaces any
    // layout manager installed earlier.
    TypedArray attrsArray = BaseLayout.obtainStyledAttributes(context, attrs, styleableAttrs);
    readAttributes(attrsArray);
  }
  
  private final void readAttributes(TypedArray a) {
    // Defaults for absent attributes: vertical list, no drawable, size -1 (replaced by 1dp only
    // when a drawable lacks its own size), mask 2 (FLAG_NOT_LAST, a divider after every item but
    // the last), no insets and no padding.
    boolean vertical = true;
    Drawable dividerTop = null;
    int dividerHeightTop = -1;
    int dividerMaskTop = 2;
    int dividerStartTop = 0;
    int dividerEndTop = 0;
    boolean dividerPaddingTop = false;
    
    Drawable dividerMiddle = null;
    int dividerHeightMiddle = -1;
    int dividerMaskMiddle = 2;
    int dividerStartMiddle = 0;
    int dividerEndMiddle = 0;
    boolean dividerPaddingMiddle = false;
    
    Drawable dividerBottom = null;
    int dividerHeightBottom = -1;
    int dividerMaskBottom = 2;
    int dividerStartBottom = 0;
    int dividerEndBottom = 0;
    boolean dividerPaddingBottom = false;
    
    // A null array keeps every default, so the view still gets a vertical layout manager but no
    // decoration, since all drawables stay null and all sizes negative.
    if (a != null) {
      try {
        int attrCount = a.getIndexCount();
        
        // Only attributes actually set in XML or a style are visited; each getter falls back to
        // the current default value.
        for (int i = 0; i < attrCount; ++i) {
          int attrIndex = a.getIndex(i);
          if(attrIndex == AttrIds.CsRecyclerViewLinear_orientation) {
            int orientation = a.getInt(attrIndex, 0);
            // the attribute value 1 selects a horizontal list
            if (orientation == 1) {
              vertical = false;
            }
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerTop) {
            dividerTop = ViewUtils.getDrawableFromViewArray(this, a, attrIndex);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerMiddle) {
            dividerMiddle = ViewUtils.getDrawableFromViewArray(this, a, attrIndex);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerBottom) {
            dividerBottom = ViewUtils.getDrawableFromViewArray(this, a, attrIndex);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerHeightTop) {
            dividerHeightTop = a.getDimensionPixelSize(attrIndex, dividerHeightTop);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerHeightMiddle) {
            dividerHeightMiddle = a.getDimensionPixelSize(attrIndex, dividerHeightMiddle);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerHeightBottom) {
            dividerHeightBottom = a.getDimensionPixelSize(attrIndex, dividerHeightBottom);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerMaskTop) {
            dividerMaskTop = AttributeUtils.getMaskedInt(a, attrIndex, dividerMaskTop);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerMaskMiddle) {
            dividerMaskMiddle = AttributeUtils.getMaskedInt(a, attrIndex, dividerMaskMiddle);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerMaskBottom) {
            dividerMaskBottom = AttributeUtils.getMaskedInt(a, attrIndex, dividerMaskBottom);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerStartTop) {
            dividerStartTop = a.getDimensionPixelSize(attrIndex, dividerStartTop);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerStartMiddle) {
            dividerStartMiddle = a.getDimensionPixelSize(attrIndex, dividerStartMiddle);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerStartBottom) {
            dividerStartBottom = a.getDimensionPixelSize(attrIndex, dividerStartBottom);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerEndTop) {
            dividerEndTop = a.getDimensionPixelSize(attrIndex, dividerEndTop);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerEndMiddle) {
            dividerEndMiddle = a.getDimensionPixelSize(attrIndex, dividerEndMiddle);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerEndBottom) {
            dividerEndBottom = a.getDimensionPixelSize(attrIndex, dividerEndBottom);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerPaddingTop) {
            dividerPaddingTop = a.getBoolean(attrIndex, dividerPaddingTop);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerPaddingMiddle) {
            dividerPaddingMiddle = a.getBoolean(attrIndex, dividerPaddingMiddle);
          } else if (attrIndex == AttrIds.CsRecyclerViewLinear_dividerPaddingBottom) {
            dividerPaddingBottom = a.getBoolean(attrIndex, dividerPaddingBottom);
          } else {
            // Indexes of the styleable set that this chain does not read are reported in debug
            // builds only and otherwise ignored.
            if (ParserDebug.debug) {
              ParserDebug.logInfo(this, "Unhandled Index: " + attrIndex);
            }
          }
        }
      } finally {
        // Recycling in finally returns the array even if a drawable lookup throws; it must not be
        // read after this point.
        a.recycle();
      }
    }
    
    // The last argument false keeps items in natural, non-reversed order.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
    this.setLayoutManager(layoutManager);
    
    boolean horizontal = !vertical;
    // horizontal tells each divider which intrinsic dimension is its thickness. createDivider
    // returns null for a slot that should draw nothing.
    final Divider dividerTopObj = createDivider(horizontal, dividerMaskTop, dividerTop, dividerHeightTop, dividerStartTop, dividerEndTop, dividerPaddingTop);
    final Divider dividerMiddleObj = createDivider(horizontal, dividerMaskMiddle, dividerMiddle, dividerHeightMiddle, dividerStartMiddle, dividerEndMiddle, dividerPaddingMiddle);
    final Divider dividerBottomObj = createDivider(horizontal, dividerMaskBottom, dividerBottom, dividerHeightBottom, dividerStartBottom, dividerEndBottom, dividerPaddingBottom);
    
    // Counted first so the list is allocated at its exact size; when all three slots are empty no
    // decoration is added at all.
    int numDividers = 0;
    if (dividerTopObj != null) {
      ++numDividers;
    }
    if (dividerMiddleObj != null) {
      ++numDividers;
    }
    if (dividerBottomObj != null) {
      ++numDividers;
    }
    if (numDividers > 0) {
      // List order is screen order along the list axis: the decoration stacks leading dividers
      // from the item edge forward and trailing ones so the last entry touches the item edge.
      List<Divider> dividers = new ArrayList<>(numDividers);
      if (dividerTopObj != null) {
        dividers.add(dividerTopObj);
      }
      if (dividerMiddleObj != null) {
        dividers.add(dividerMiddleObj);
      }
      if (dividerBottomObj != null) {
        dividers.add(dividerBottomObj);
      }
      final DividerDecoration dividerDecoration = new DividerDecoration(dividers, horizontal);
      addItemDecoration(dividerDecoration);
    }
  }
  
  private final Divider createDivider(
    boolean horizontal,
    int mask,
    Drawable divider,
    int dividerHeight,
    int dividerStart,
    int dividerEnd,
    boolean dividerPadding)
  {
    // A slot with a mask and a positive size but no drawable becomes transparent spacing, e.g.
    // mask 2 and size 8px leaves an 8px gap after every item except the last.
    if ((mask != 0) &&
        (divider == null) &&
         (dividerHeight > 0)) {
      divider = new ColorDrawable(ViewUtils.getColor(getContext(), android.R.color.transparent));
    }
    
    // A zero mask, or no drawable together with a size that is not positive, disables the slot and
    // null is returned.
    if ((mask != 0) &&
         (divider != null)) {
      // Thickness is measured along the list axis. A drawable with no intrinsic size on that axis,
      // such as a plain ColorDrawable (which reports -1), is wrapped in a ScaledDrawable of the
      // configured size, or 1dp when none was given. A drawable with its own size keeps it, and
      // the size attribute is then ignored.
      if (horizontal) {
        if (divider.getIntrinsicWidth() <= 0) {
          if (dividerHeight < 0) {
            dividerHeight = getDefaultDividerIntrinsicSize();
          }
          divider = new ScaledDrawable(divider, dividerHeight, true);
        }
      } else {
        if (divider.getIntrinsicHeight() <= 0) {
          if (dividerHeight < 0) {
            dividerHeight = getDefaultDividerIntrinsicSize();
          }
          divider = new ScaledDrawable(divider, dividerHeight, false);
        }
      }
      // The start and end insets and the padding switch are applied later, on every draw, in
      // updateBounds.
      final Divider dividerObj = new Divider(divider, mask, dividerStart, dividerEnd, dividerPadding);
      return dividerObj;
    }
    return null;
  }
  
  private final int getDefaultDividerIntrinsicSize() {
    // Fallback thickness of 1dp converted for the display density, e.g. 3px at density 3.0.
    final float dpSize = 1.0F;
    final int pixelSize = ViewUtils.dpToPxForResources(getResources(), dpSize);
    return pixelSize;
  }
  
  @Override
  protected final void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
    super.onAdapterChanged(oldAdapter, newAdapter);
    // The owner is cleared only on an old DividerListener adapter that differs from the new one.
    // Re-setting the same adapter therefore keeps the link, and any DividerListener new adapter is
    // linked again.
    if (dividerAttached) {
      if (oldAdapter != newAdapter) {
        if (oldAdapter instanceof DividerListener) {
          if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "remove " + AndroidAppUtils.getClassName(DividerListener.class) + " from adapter: " + AndroidAppUtils.getObjectClassName(oldAdapter));
          }
          ((DividerListener) oldAdapter).onDividerOwner(null);
          // Reset so the flag reflects only the current adapter; it becomes true again below only
          // if the new adapter is a DividerListener.
          dividerAttached = false;
        }
      }
    }
    if (newAdapter instanceof DividerListener) {
      if (ParserDebug.debug) {
        ParserDebug.logDebug(this, "set " + AndroidAppUtils.getClassName(DividerListener.class) + " to adapter: " + AndroidAppUtils.getObjectClassName(newAdapter));
      }
      ((DividerListener) newAdapter).onDividerOwner(this);
      dividerAttached = true;
    }
  }
  
  /**
   * Per-divider state rewritten on every draw pass. top and bottom are the extent across the list
   * axis (left and right for a vertical list), and valid is false when that extent is empty. size
   * caches the drawable's thickness along the list axis and is filled on first use after each
   * updateBounds.
   */
  private static final class Bounds {
    public int top = 0;
    public int bottom = 0;
    public boolean valid = false;
    public Integer size = null;
  }
  
  /**
   * One configured divider slot: its drawable, the edge-flag mask that decides which item edges it
   * appears on, its cross-axis insets, and the Bounds reused while drawing.
   */
  private static final class Divider {
    
    private final Drawable drawable;
    
    private final int mask;
    
    /**
     * Pixels trimmed from the start and end of the cross-axis span, e.g. the left and right inset
     * for a vertical list.
     */
    private final int startPadding;
    
    private final int endPadding;
    
    /**
     * When true, the padding of the view passed to updateBounds is trimmed from the cross-axis
     * span as well.
     */
    private final boolean applyPadding;
    
    private final Bounds bounds = new Bounds();
    
    Divider(Drawable drawable, int mask, int startPadding, int endPadding, boolean applyPadding) {
      this.drawable = drawable;
      this.mask = mask;
      this.startPadding = startPadding;
      this.endPadding = endPadding;
      this.applyPadding = applyPadding;
    }
    
    /**
     * Adapter position of the first item; the edge before it is described by computeMask rather
     * than computeItemFlags.
     */
    private static final int ITEM_POSITION_FIRST = 0;
    
    // flags describing where an item or the start of the list sits relative to headers, items and footers
    private static final int FLAG_FIRST        = 0x1;
    private static final int FLAG_NOT_LAST     = 0x2;
    private static final int FLAG_LAST         = 0x4;
    private static final int FLAG_HEADER_START = 0x8;
    private static final int FLAG_HEADER       = 0x10;
    private static final int FLAG_HEADER_END   = 0x20;
    private static final int FLAG_ITEMS_START  = 0x40;
    private static final int FLAG_ITEMS        = 0x80;
    private static final int FLAG_ITEMS_END    = 0x100;
    private static final int FLAG_FOOTER_START = 0x200;
    private static final int FLAG_FOOTER       = 0x400;
    private static final int FLAG_FOOTER_END   = 0x800;
    
    // flags for the edge before the first item of the list
    final static int computeMask(int headerCount, int itemCount, int footerCount) {
      // The leading section is the first non-empty one: headers, then items, then footers. E.g. 0
      // headers and 3 items give FLAG_FIRST | FLAG_ITEMS_START = 0x41, and an empty list gives 0x1
      // alone.
      int mask;
      if (headerCount > 0) {
        mask = FLAG_FIRST | FLAG_HEADER_START;
      } else if (itemCount > 0) {
        mask = FLAG_FIRST | FLAG_ITEMS_START;
      } else if (footerCount > 0) {
        mask = FLAG_FIRST | FLAG_FOOTER_START;
      } else {
        mask = FLAG_FIRST;
      }
      return mask;
    }
    
    // flags for the edge after the item at the given position
    final static int computeItemFlags(int index, int headerCount, int itemCount, int footerCount, int lastPosition) {
      // Worked example with 1 header, 3 items, 1 footer and lastPosition 4: index 0 gives
      // NOT_LAST|HEADER_END|ITEMS_START = 0x62, index 1 gives NOT_LAST|ITEMS = 0x82, index 3 gives
      // NOT_LAST|ITEMS_END|FOOTER_START = 0x302, and index 4 gives LAST|FOOTER_END = 0x804.
      int flags = 0;
      if (index < lastPosition) {
        flags |= FLAG_NOT_LAST;
      } else {
        flags |= FLAG_LAST;
      }
      // The last header also marks the start of the next non-empty section, so a divider masked
      // with FLAG_ITEMS_START can separate headers from items.
      if (index < headerCount) {
        if (index == (headerCount - 1)) {
          flags |= FLAG_HEADER_END;
          if (itemCount > 0) {
            flags |= FLAG_ITEMS_START;
          } else if (footerCount > 0) {
            flags |= FLAG_FOOTER_START;
          }
        } else {
          flags |= FLAG_HEADER;
        }
      } else {
        // relativePos counts within the items section and, after subtracting itemCount, within the
        // footers; an index beyond every footer gets only FLAG_NOT_LAST or FLAG_LAST.
        int relativePos = index - headerCount;
        if (relativePos >= itemCount) {
          relativePos -= itemCount;
          if (relativePos < footerCount) {
            if (relativePos == (footerCount - 1)) {
              flags |= FLAG_FOOTER_END;
            } else {
              flags |= FLAG_FOOTER;
            }
          }
        } else if (relativePos == (itemCount - 1)) {
          flags |= FLAG_ITEMS_END;
          if (footerCount > 0) {
            flags |= FLAG_FOOTER_START;
          }
        } else {
          flags |= FLAG_ITEMS;
        }
      }
      return flags;
    }
    
    private final int getIntrinsicSize(boolean horizontal) {
      // Used by getInsets to reserve space; drawing caches the same dimension in Bounds.size.
      return horizontal ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
    }
    
    final static boolean isFirst(int flag) {
      // True only for adapter position 0; callers pass the value from getChildAdapterPosition.
      return (flag == ITEM_POSITION_FIRST);
    }
    
    final static boolean hasPosition(int flag) {
      // getChildAdapterPosition returns RecyclerView.NO_POSITION for a view without a current
      // adapter position; such views get no offsets and no dividers.
      return (flag != RecyclerView.NO_POSITION);
    }
    
    final void updateBounds(int start, int end, View view, boolean horizontal) {
      // start and end span the parent on the cross axis. For a vertical list 1080px wide with
      // insets 16 and 16 and no padding flag, bounds become 16..1064 and are valid. With insets of
      // 600 each, bottom is not above top and the divider is skipped when drawing.
      int realStart = start + startPadding;
      int realEnd   = end   - endPadding;
      // Cross-axis padding of the passed view is used: top and bottom for a horizontal list, left
      // and right for a vertical one.
      if (applyPadding) {
        if (horizontal) {
          realStart += view.getPaddingTop();
          realEnd -= view.getPaddingBottom();
        } else {
          realStart += view.getPaddingLeft();
          realEnd -= view.getPaddingRight();
        }
      }
      bounds.top = realStart;
      bounds.bottom = realEnd;
      bounds.valid = (bounds.bottom > bounds.top);
      // Cleared so the thickness is read again from the drawable once per draw pass.
      bounds.size = null;
    }
    
    final Bounds getBounds() {
      return bounds;
    }
    
    final Drawable getDrawable() {
      return drawable;
    }
    
    /**
     * matchMask holds the first-position flags (the decoration passes 0 for every other position),
     * and overallMask holds the flags for the edge after the item. A match on the first gives a
     * leading inset of the divider's thickness, and a match on the second gives a trailing inset.
     * E.g. a 2px divider in a vertical list matching both on item 0 yields outRect (0, 2, 0, 2).
     */
    final void getInsets(Rect outRect, boolean horizontal, int matchMask, int overallMask) {
      int start = 0;
      int end = 0;
      if (matchesMask(matchMask)) {
        int divSize = getIntrinsicSize(horizontal);
        start = divSize;
        if (matchesMask(overallMask)) {
          end = divSize;
        }
      } else if (matchesMask(overallMask)) {
        end = getIntrinsicSize(horizontal);
      }
      
      // Leading and trailing map to left and right in a horizontal list and to top and bottom in a
      // vertical one, matching where the draw methods paint.
      if (horizontal) {
        outRect.set(start, 0, end, 0);
      } else {
        outRect.set(0, start, 0, end);
      }
    }
    
    /**
     * Tests the given edge flags against this divider's configured mask through
     * BitFlags.anyBitSet; the default mask 2 is FLAG_NOT_LAST.
     */
    final boolean matchesMask(int mask) {
      return BitFlags.anyBitSet(mask, this.mask);
    }
    
  }
  
  /**
   * Reserves space around items for the configured dividers and paints them beneath the item
   * views, since ItemDecoration.onDraw runs before children are drawn. Both passes derive the
   * header, item and footer counts the same way, so the painted dividers line up with the reserved
   * space.
   */
  private static final class DividerDecoration extends RecyclerView.ItemDecoration {
    
    /**
     * Non-empty, in top, middle, bottom order as built by readAttributes.
     */
    private final List<Divider> dividers;
    
    private final boolean horizontal;
    
    /**
     * Reused for each child's decorated bounds, so drawing allocates no Rect.
     */
    private final Rect scratchRect = new Rect();
    
    /**
     * Reused for each divider's insets before they are summed into outRect.
     */
    private final Rect itemInsets = new Rect();
    
    DividerDecoration(List<Divider> dividers, boolean horizontal) {
      this.dividers = dividers;
      this.horizontal = horizontal;
    }
    
    /**
     * Offsets of all matching dividers add up, e.g. dividers of 2px and 1px that both match
     * FLAG_NOT_LAST give a vertical item 3px of bottom offset.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      final int position = parent.getChildAdapterPosition(view);
      
      // Cleared first so the offsets come only from the dividers summed below; views without an
      // adapter position keep it empty.
      outRect.setEmpty();
      
      if (Divider.hasPosition(position)) {
        final RecyclerView.Adapter adapter = parent.getAdapter();
        
        final int itemCount = (adapter != null) ? adapter.getItemCount() : 0;
        final int headerCount;
        final int footerCount;
        final int realItemCount;
        // For a SwipeTarget adapter, getTouchSlop and getEdgeSize serve as the header and footer
        // counts, and the rest form the items section, e.g. 10 entries with values 1 and 2 leave 7
        // items. Any other adapter is treated as items only.
        if (adapter instanceof SwipeTarget) {
          SwipeTarget swipeTarget = (SwipeTarget) AndroidAppUtils.uncheckedCast(adapter);
          headerCount = swipeTarget.getTouchSlop();
          footerCount = swipeTarget.getEdgeSize();
          realItemCount = itemCount - headerCount - footerCount;
        } else {
          headerCount = 0;
          footerCount = 0;
          realItemCount = itemCount;
        }
        
        final int mask;
        // Only position 0 can receive a leading offset; every other position can match only on its
        // trailing edge.
        if (Divider.isFirst(position)) {
          mask = Divider.computeMask(headerCount, realItemCount, footerCount);
        } else {
          mask = 0;
        }
        
        // lastPosition counts all adapter entries including footers, so FLAG_LAST goes to the
        // final footer when there is one.
        final int lastItemPosition = itemCount - 1;
        final int flags = Divider.computeItemFlags(position, headerCount, realItemCount, footerCount, lastItemPosition);
        
        for (Divider divider : dividers) {
          itemInsets.setEmpty();
          
          divider.getInsets(itemInsets, horizontal, mask, flags);
          
          outRect.left += itemInsets.left;
          outRect.top += itemInsets.top;
          outRect.right += itemInsets.right;
          outRect.bottom += itemInsets.bottom;
        }
      }
    }
    
    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      // Nothing is drawn without a layout manager or attached children; the counts are recomputed
      // every frame, exactly as in getItemOffsets.
      final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
      
      if (layoutManager != null) {
        final int childCount = parent.getChildCount();
        if (childCount > 0) {
          final RecyclerView.Adapter adapter = parent.getAdapter();
          
          final int itemCount = (adapter != null) ? adapter.getItemCount() : 0;
          final int headerCount;
          final int footerCount;
          final int realItemCount;
          if (adapter instanceof SwipeTarget) {
            SwipeTarget swipeTarget = (SwipeTarget) AndroidAppUtils.uncheckedCast(adapter);
            headerCount = swipeTarget.getTouchSlop();
            footerCount = swipeTarget.getEdgeSize();
            realItemCount = itemCount - headerCount - footerCount;
          } else {
            headerCount = 0;
            footerCount = 0;
            realItemCount = itemCount;
          }
          int lastItemPosition = itemCount - 1;
          
          // Only the horizontal path reads decorated bounds through the layout manager; the
          // vertical one reads them through the RecyclerView.
          if (horizontal) {
            drawHorizontal(c, parent, layoutManager, childCount, headerCount, realItemCount, footerCount, lastItemPosition);
          } else {
            drawVertical(c, parent, childCount, headerCount, realItemCount, footerCount, lastItemPosition);
          }
        }
      }
    }
    
    /**
     * Paints dividers as vertical strips for a row of items. The cross-axis span is the parent's
     * full height, or the area between its top and bottom padding when clipToPadding is on, in
     * which case the canvas is also clipped to the padded box.
     */
    private final void drawHorizontal(
      Canvas c,
      RecyclerView parent,
      RecyclerView.LayoutManager layoutManager,
      int childCount,
      int headerCount,
      int realItemCount,
      int footerCount,
      int lastItemPosition)
    {
      int top = 0;
      int bottom = 0;
      boolean clipped = false;
      
      // The canvas is saved exactly once whenever bottom > top, either here with the clip or below
      // without it, so the single restore at the end stays balanced. With an empty span nothing is
      // saved, drawn or restored.
      if (parent.getClipToPadding()) {
        top = parent.getPaddingTop();
        bottom = parent.getHeight() - parent.getPaddingBottom();
        
        if (bottom > top) {
          c.save();
          c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
          clipped = true;
        }
      } else {
        bottom = parent.getHeight();
      }
      
      if (bottom > top) {
        if (!clipped) {
          c.save();
        }
        
        // determine the bounds for the dividers
        for (Divider divider :dividers) {
          divider.updateBounds(top, bottom, parent, true);
        }
        final int lastDivider = dividers.size() - 1;
        
        for (int i = 0; i < childCount; i++) {
          final View child = parent.getChildAt(i);
          
          // Each attached child is handled on its own; its decorated bounds are fetched at most
          // once, and only when some divider matches.
          final int position = parent.getChildAdapterPosition(child);
          
          if (Divider.hasPosition(position)) {
            boolean firstMatchFound = false;
            
            // Leading dividers of the first item run left to right in list order, starting at the
            // left of its decorated bounds, which include the offset reserved in getItemOffsets.
            if (Divider.isFirst(position)) {
              final int mask = Divider.computeMask(headerCount, realItemCount, footerCount);
              
              Integer left = null;
              for (Divider divider : dividers) {
                Bounds bounds = divider.getBounds();
                if (bounds.valid) {
                  if (divider.matchesMask(mask)) {
                    if (!firstMatchFound) {
                      firstMatchFound = true;
                      
                      layoutManager.getDecoratedBoundsWithMargins(child, scratchRect);
                    }
                    final Drawable drawable = divider.getDrawable();
                    // Cached for the rest of this frame; updateBounds clears it on the next draw.
                    if (bounds.size == null) {
                      bounds.size = drawable.getIntrinsicWidth();
                    }
                    final int width = bounds.size;
                    
                    if (left == null) {
                      left = scratchRect.left;
                    }
                    int right = left + width;
                    drawable.setBounds(left, bounds.top, right, bounds.bottom);
                    drawable.draw(c);
                    left = right;
                  }
                }
              }
            }
            
            // Trailing dividers run right to left from the last list entry, so that entry touches
            // the decorated right edge. E.g. with the edge at 500 and dividers of 2px then 1px,
            // the 1px one covers 499..500 and the 2px one 497..499.
            final int flags = Divider.computeItemFlags(position, headerCount, realItemCount, footerCount, lastItemPosition);
            
            Integer right = null;
            for (int di = lastDivider; di >= 0; --di) {
              final Divider divider = dividers.get(di);
              final Bounds bounds = divider.getBounds();
              if (bounds.valid) {
                if (divider.matchesMask(flags)) {
                  if (!firstMatchFound) {
                    firstMatchFound = true;
                    
                    layoutManager.getDecoratedBoundsWithMargins(child, scratchRect);
                  }
                  final Drawable drawable = divider.getDrawable();
                  if (bounds.size == null) {
                    bounds.size = drawable.getIntrinsicWidth();
                  }
                  final int width = bounds.size;
                  
                  if (right == null) {
                    // translationX is added so trailing dividers follow a translated child, e.g.
                    // one moved by an item animation.
                    right = scratchRect.right + Math.round(child.getTranslationX());
                  }
                  int left = right - width;
                  
                  drawable.setBounds(left, bounds.top, right, bounds.bottom);
                  drawable.draw(c);
                  
                  right = left;
                }
              }
            }
          }
        }
        
        // Pairs with the single save above and drops the clip if one was set.
        c.restore();
      }
    }
    
    /**
     * Same algorithm as drawHorizontal with the axes swapped: the cross-axis span is left..right,
     * and the dividers are horizontal strips. Leading ones start at the decorated top, and
     * trailing ones end at the decorated bottom plus translationY.
     */
    private final void drawVertical(
      Canvas c,
      RecyclerView parent,
      int childCount,
      int headerCount,
      int realItemCount,
      int footerCount,
      int lastItemPosition)
    {
      int left = 0;
      int right = 0;
      boolean clipped = false;
      
      // Same save and restore rule as in drawHorizontal: saved once whenever right > left, with or
      // without the clip.
      if (parent.getClipToPadding()) {
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
        
        if (right > left) {
          c.save();
          c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
          clipped = true;
        }
      } else {
        right = parent.getWidth();
      }
      
      if (right > left) {
        if (!clipped) {
          c.save();
        }
        
        // determine the bounds for the dividers
        for (Divider divider :dividers) {
          divider.updateBounds(left, right, parent, false);
        }
        final int lastDivider = dividers.size() - 1;
        
        for (int i = 0; i < childCount; i++) {
          final View child = parent.getChildAt(i);
          
          final int position = parent.getChildAdapterPosition(child);
          
          if (Divider.hasPosition(position)) {
            boolean firstMatchFound = false;
            
            // Position 0 may draw both leading and trailing dividers; firstMatchFound carries over
            // so its decorated bounds are read only once.
            if (Divider.isFirst(position)) {
              final int mask = Divider.computeMask(headerCount, realItemCount, footerCount);
              
              Integer top = null;
              for (Divider divider : dividers) {
                Bounds bounds = divider.getBounds();
                if (bounds.valid) {
                  if (divider.matchesMask(mask)) {
                    if (!firstMatchFound) {
                      firstMatchFound = true;
                      
                      parent.getDecoratedBoundsWithMargins(child, scratchRect);
                    }
                    final Drawable drawable = divider.getDrawable();
                    if (bounds.size == null) {
                      bounds.size = drawable.getIntrinsicHeight();
                    }
                    final int height = bounds.size;
                    
                    if (top == null) {
                      top = scratchRect.top;
                    }
                    int bottom = top + height;
                    // Bounds.top and bottom act as left and right here, because the cross-axis
                    // span is horizontal.
                    drawable.setBounds(bounds.top, top, bounds.bottom, bottom);
                    drawable.draw(c);
                    top = bottom;
                  }
                }
              }
            }
            
            final int flags = Divider.computeItemFlags(position, headerCount, realItemCount, footerCount, lastItemPosition);
            
            Integer bottom = null;
            for (int di = lastDivider; di >= 0; --di) {
              final Divider divider = dividers.get(di);
              final Bounds bounds = divider.getBounds();
              if (bounds.valid) {
                if (divider.matchesMask(flags)) {
                  if (!firstMatchFound) {
                    firstMatchFound = true;
                    
                    parent.getDecoratedBoundsWithMargins(child, scratchRect);
                  }
                  final Drawable drawable = divider.getDrawable();
                  if (bounds.size == null) {
                    bounds.size = drawable.getIntrinsicHeight();
                  }
                  final int height = bounds.size;
                  
                  // E.g. decorated bottom 1200 and translationY 10.4 round to a bottom of 1210, so
                  // a single 3px divider covers 1207..1210.
                  if (bottom == null) {
                    bottom = scratchRect.bottom + Math.round(child.getTranslationY());
                  }
                  int top = bottom - height;
                  
                  drawable.setBounds(bounds.top, top, bounds.bottom, bottom);
                  drawable.draw(c);
                  
                  bottom = top;
                }
              }
            }
          }
        }
        
        // Pairs with the single save above and drops the clip if one was set.
        c.restore();
      }
    }
    
  }
  
}
