/*
 * Applies window insets to a view as extra padding, or to a Rect as an offset, but only on the
 * sides chosen by a bit mask of RECT_LEFT, RECT_TOP, RECT_RIGHT and RECT_BOTTOM. An instance
 * remembers the last insets it applied, so repeated fitSystemWindows calls add only the change
 * since then. In layout editor previews it can instead add a fixed 24dp on the flagged sides. The
 * nested ScrollOffsetHelper reuses the top and bottom flags to work out how far a scrolling parent
 * must move to show a rectangle, and the static wrappers accept a null helper.
 */
package de.zentedor.tools.ui.fragment;

import app.util.ColorUtils;
import de.zentedor.tools.ui.ViewUtils;

public final class DecorationHelper
{
	/**
	 * Scroll math that treats a band at the top and bottom of the parent as covered, so a
	 * rectangle only counts as visible between the bands. Call fromHelper, then updateOffsets with
	 * the covering rect, then scrollDelta.
	 */
	public static final class ScrollOffsetHelper
	{
		/**
		 * A null offset means that side was not flagged and is ignored; zero means flagged but not
		 * yet updated.
		 */
		private Integer topOffset;
		private Integer bottomOffset;

		private ScrollOffsetHelper(Integer topOffset, Integer bottomOffset)
		{
			this.topOffset = topOffset;
			this.bottomOffset = bottomOffset;
		}

		/**
		 * Returns the signed scroll change that brings rect into the uncovered window: positive
		 * scrolls down, negative scrolls up, and 0 when the parent has no children or rect already
		 * fits.
		 */
		private final int computeScroll(android.view.ViewGroup parent, android.graphics.Rect rect)
		{
			if (parent. getChildCount() == 0)
				return 0;

			// The visible window is narrowed by both offsets. Example: parent height 1000,
			// bottomOffset 100, topOffset 50 and scrollY 200 give height 900, offset 150 and
			// extent 1050.
			int height = parent. getHeight() - ((this. bottomOffset != null) ? this. bottomOffset : 0);
			int verticalScrollOffset = parent. getScrollY() - ((topOffset != null) ? topOffset : 0);
			int verticalScrollExtent = verticalScrollOffset + height;

			int verticalFadingEdgeLength = parent. getVerticalFadingEdgeLength();
			// A fading edge counts as hidden only when the rect is not at the very top, or at the
			// bottom of the first child.
			final int topFadingEdgeStrength = rect. top > 0 ? verticalFadingEdgeLength : 0;
			verticalScrollOffset += topFadingEdgeStrength;

			final int bottomFadingEdgeStrength = rect. bottom < parent. getChildAt(0). getHeight() ? verticalFadingEdgeLength : 0;
			verticalScrollExtent -= bottomFadingEdgeStrength;

			int scrollYDelta = 0;

			// Example with no fading edge: rect 1100..1200 reaches past extent 1050 and starts
			// below offset 150, so the delta is 1200 - 1050 = 150, then capped so the first
			// child's bottom is not scrolled past the extent.
			if ((rect. bottom > verticalScrollExtent) && (rect. top > verticalScrollOffset))
			{
				// need to move down to get it in view: move down just enough so
				// that the entire rectangle is in view (or at least the first
				// screen size chunk).
				if (rect. height() > height)
				{
					// just enough to get screen size chunk on
					scrollYDelta += (rect. top - verticalScrollOffset);
				}
				else
				{
					// get entire rect at bottom of screen
					scrollYDelta += (rect. bottom - verticalScrollExtent);
				}

				scrollYDelta = Math.min(scrollYDelta, parent. getChildAt(0). getBottom() - verticalScrollExtent);
			}
			else if ((rect. top < verticalScrollOffset) && (rect. bottom < verticalScrollExtent))
			{
				// need to move up to get it in view: move up just enough so that
				// entire rectangle is in view (or at least the first screen
				// size chunk of it).
				if (rect. height() > height)
				{
					// screen size chunk
					scrollYDelta -= (verticalScrollExtent - rect. bottom);
				}
				else
				{
					// entire rect at top
					scrollYDelta -= (verticalScrollOffset - rect. top);
				}

				// Caps upward scrolling at the current scrollY so the parent never goes above 0.
				// Example: rect 100..300 with offset 150 gives -50, which is kept because -50 >
				// -200.
				scrollYDelta = Math. max(scrollYDelta, -parent. getScrollY());
			}

			return scrollYDelta;
		}

		/**
		 * Returns null, meaning no adjustment, when the helper or rect is missing or both offsets
		 * are unset or zero; otherwise the delta from computeScroll.
		 */
		public static final Integer scrollDelta(ScrollOffsetHelper offsetHelper, android.view.ViewGroup parent, android.graphics.Rect rect)
		{
			return ((offsetHelper != null) && (rect != null) && offsetHelper. hasOffsets()) ?
					offsetHelper. computeScroll(parent, rect) :
				    null;
		}

		/**
		 * Starts each flagged side at offset 0 and leaves the others null. Returns null when
		 * neither top nor bottom is flagged, because left and right play no part in vertical
		 * scrolling.
		 */
		public static final ScrollOffsetHelper fromHelper(DecorationHelper decorationHelper)
		{
			if (decorationHelper == null)
				return null;

			int flags = decorationHelper. getFlags();
			Integer topOffset = DecorationHelper. hasFlag(flags, DecorationHelper. RECT_TOP) ? 0 : null;
			Integer bottomOffset = DecorationHelper. hasFlag(flags, DecorationHelper. RECT_BOTTOM) ? 0 : null;
			if ((topOffset != null) || (bottomOffset != null))
				return new ScrollOffsetHelper(topOffset, bottomOffset);
			else
				return null;
		}

		/**
		 * Updates only the sides that fromHelper created: top takes rect.top and bottom takes
		 * rect.bottom, or 0 when rect is null.
		 */
		public static final void updateOffsets(ScrollOffsetHelper offsetHelper, android.graphics.Rect rect)
		{
			if (offsetHelper != null)
			{
				if (offsetHelper. topOffset != null)
					offsetHelper. topOffset = (rect != null) ? rect. top : 0;

				if (offsetHelper. bottomOffset != null)
					offsetHelper. bottomOffset = (rect != null) ? rect. bottom : 0;
			}
		}

		private final boolean hasOffsets()
		{
			return (((topOffset != null) && (topOffset != 0)) ||
				    ((bottomOffset != null) && (bottomOffset != 0)));
		}
	}

	// Drawing of the inset guides is switched off.
	private static final boolean shouldDrawGuides(DecorationHelper decorationHelper, android.view.View view)
	{
		return false;
	}

	// ===========================================================
    // Constants
    // ===========================================================

    private static final int RECT_LEFT = 1;
    /**
     * RECT_LEFT above and these three are single bits combined into flags. For example, 10 =
     * RECT_TOP | RECT_BOTTOM selects the top and bottom sides only.
     */
    private static final int RECT_TOP = 2;
    private static final int RECT_RIGHT = 4;
    private static final int RECT_BOTTOM = 8;

	/**
	 * Result of fitSystemWindowsView and fitSystemWindowsRect: fswReturnSuperOfOwner for a null
	 * helper or null inset, fswReturnFalseAndCallSuperOfOwner when positive flags were applied,
	 * and fswReturnFalse when flags are 0 or negative.
	 */
	public enum FitsSystemWindowsResult
	{
		fswReturnSuperOfOwner,
		fswReturnFalseAndCallSuperOfOwner,
		fswReturnFalse
	}

    // ===========================================================
    // Static
    // ===========================================================

    private static final boolean hasFlag(int flags, int flag)
	{
		// True only when every bit of flag is set in flags: hasFlag(10, 2) is true, hasFlag(10, 1)
		// is false.
		return ((flags & flag) == flag);
	}

    /**
     * Returns a configured helper only when the flags attribute is present and reads as non-zero;
     * otherwise it returns null and the view gets no decoration.
     */
    public static final DecorationHelper fromAttributes(android.view.View view, android.content.res.TypedArray arr, int flagsIndex, int editModeOnlyIndex)
	{
		if (arr. hasValue(flagsIndex))
		{
			DecorationHelper helper = new DecorationHelper();
			helper. readAttributes(view, arr, flagsIndex, editModeOnlyIndex);
			return (helper. flags != 0) ? helper : null;
		}
		else
			return null;
	}

    /**
     * Null-safe; adds only the edit-mode padding here, not system window insets.
     */
    public static final void applyTo(DecorationHelper decorationHelper, android.view.View view)
	{
		if (decorationHelper != null)
			decorationHelper. applyEditPadding(view);
	}

    public static final FitsSystemWindowsResult fitSystemWindowsFor(DecorationHelper decorationHelper, android.view.View view, android.graphics.Rect fitSystemWindowRect)
    {
    	return (decorationHelper != null) ?
    		   decorationHelper. fitSystemWindowsView(view, fitSystemWindowRect) :
    		   FitsSystemWindowsResult. fswReturnSuperOfOwner;
    }

    public static final void draw(DecorationHelper decorationHelper, android.graphics.Canvas canvas, android.view.View view, Integer decorationColor)
    {
    	if (shouldDrawGuides(decorationHelper, view) && (decorationHelper != null))
    		decorationHelper. drawGuides(canvas, view, decorationColor);
    }

    /**
     * The Rect and padding helpers share one rule: a side's amount is used only when its flag bit
     * is set, otherwise 0. The Diff variants pass the new inset minus the old inset for each side.
     */
    private static final void applyInsetRect(android.graphics.Rect rect, int flags, android.graphics.Rect inset)
    {
    	applyFlaggedRect(rect, flags, inset. left, inset. top, inset. right, inset. bottom);
    }

    private static final void applyInsetDiff(android.graphics.Rect rect, int flags, android.graphics.Rect inset, android.graphics.Rect otherInset)
	{
		applyFlaggedRect(rect, flags, inset. left - otherInset. left, inset. top - otherInset. top, inset. right - otherInset. right, inset. bottom - otherInset. bottom);
	}

	private static final void applyInsetPadding(android.view.View view, int flags, android.graphics.Rect inset)
	{
		applyFlaggedPadding(view, flags, inset. left, inset. top, inset. right, inset. bottom);
	}

	private static final void applyInsetPaddingDiff(android.view.View view, int flags, android.graphics.Rect inset, android.graphics.Rect otherInset)
	{
		applyFlaggedPadding(view, flags, inset. left - otherInset. left, inset. top - otherInset. top, inset. right - otherInset. right, inset. bottom - otherInset. bottom);
	}

	private static final void applyFlaggedRect(android.graphics.Rect rect, int flags, int left, int top, int right, int bottom)
	{
		offsetRect(rect, hasFlag(flags, RECT_LEFT) ? left : 0, hasFlag(flags, RECT_TOP) ? top : 0, hasFlag(flags, RECT_RIGHT) ? right : 0, hasFlag(flags, RECT_BOTTOM) ? bottom : 0);
	}

	private static final void applyFlaggedPadding(android.view.View view, int flags, int left, int top, int right, int bottom)
	{
		addPadding(view, hasFlag(flags, RECT_LEFT) ? left : 0, hasFlag(flags, RECT_TOP) ? top : 0, hasFlag(flags, RECT_RIGHT) ? right : 0, hasFlag(flags, RECT_BOTTOM) ? bottom : 0);
	}

    /**
     * Moves each edge by its own amount, so the rect can shift, grow or shrink independently on
     * each side.
     */
    private static final void offsetRect(android.graphics.Rect rect, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom)
	{
		rect. set
		(
			rect. left + offsetLeft,
			rect. top + offsetTop,
			rect. right + offsetRight,
			rect. bottom + offsetBottom
		);
	}

	/**
	 * Adds to the existing padding rather than replacing it, which is why fitSystemWindowsView
	 * must pass only the change after the first call.
	 */
	private static final void addPadding(android.view.View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
	{
		view. setPadding
		(
			view. getPaddingLeft() + paddingLeft,
			view. getPaddingTop() + paddingTop,
			view. getPaddingRight() + paddingRight,
			view. getPaddingBottom() + paddingBottom
		);
	}

    // ===========================================================
    // Interned members
    // ===========================================================

	private int flags = 0;
	/**
	 * When true, the edit-mode methods add the fixed 24dp, but only while the view is in edit
	 * mode.
	 */
	private boolean editModeOnly = false;
	/**
	 * Last insets applied, either by a fitSystemWindows method or as the 24dp edit-mode value. It
	 * stays null until the first apply, and that first apply uses the full inset rather than a
	 * difference.
	 */
	private android.graphics.Rect insets = null;

    // ===========================================================
    // Methods
    // ===========================================================

	public final void applyEditInsets(android.graphics.Rect outRect, android.view.View context)
	{
		applyEditInsets(outRect, true, context);
	}

	/**
	 * Acts only in the layout editor, when editModeOnly and applyInsets are both true: it records
	 * 24dp on all sides as insets and moves outRect by that amount on each flagged side.
	 */
	public final void applyEditInsets(android.graphics.Rect outRect, boolean applyInsets, android.view.View context)
	{
		if (editModeOnly && context. isInEditMode() && (applyInsets == true))
		{
			if (insets == null)
				insets = new android.graphics.Rect();

			int pixels = ViewUtils.dpToPx(context. getContext(), 24f);
			insets. set(pixels, pixels, pixels, pixels);
			applyFlaggedRect(outRect, flags, pixels, pixels, pixels, pixels);
		}
	}

	public final void applyEditPadding(android.view.View view)
	{
		applyEditPadding(view, true);
	}

	public final void applyEditPadding(android.view.View view, boolean applyPadding)
	{
		if (editModeOnly && view. isInEditMode() && (applyPadding == true))
		{
			if (insets == null)
				insets = new android.graphics.Rect();

			int pixels = ViewUtils.dpToPx(view. getContext(), 24f);
			// Recording 24dp as insets means a later fitSystemWindowsView adds only the difference
			// from 24dp, not the full inset.
			insets. set(pixels, pixels, pixels, pixels);
			applyFlaggedPadding(view, flags, pixels, pixels, pixels, pixels);
		}
	}

	public final FitsSystemWindowsResult fitSystemWindowsRect(android.graphics.Rect rect, android.graphics.Rect inset)
	{
		if (app.article.ParserDebug. debug)
			app.article.ParserDebug. logDebug(rect, "fitSystemWindows: " + inset);

		// A null inset leaves rect and the stored insets unchanged.
		if (inset == null)
			return FitsSystemWindowsResult. fswReturnSuperOfOwner;

		int flags = this. flags;
		// Flags of 0 or below skip the insets entirely.
		if (flags > 0)
		{
			if (insets != null)
			{
				// Equal insets do nothing, so repeated calls with the same value do not keep
				// growing the offset.
				if (insets. equals(inset) == false)
				{
					// Example: stored top 24 and new top 48 with RECT_TOP set move rect.top by 24
					// only.
					applyInsetDiff(rect, this. flags, inset, insets);
					// Keeps the passed Rect itself, not a copy, so a caller that later changes
					// that object also changes what the next equals check compares against.
					insets = inset;
				}
			}
			else
			{
				applyInsetRect(rect, flags, inset);
				insets = inset;
			}

			return FitsSystemWindowsResult. fswReturnFalseAndCallSuperOfOwner;
		}
		else
			return FitsSystemWindowsResult. fswReturnFalse;
	}

	/**
	 * Padding counterpart of fitSystemWindowsRect with the same steps: the full inset on the first
	 * call, then only the per-side differences, and nothing when the inset is unchanged.
	 */
	public final FitsSystemWindowsResult fitSystemWindowsView(android.view.View view, android.graphics.Rect inset)
	{
		if (app.article.ParserDebug. debug)
			app.article.ParserDebug. logDebug(view, "fitSystemWindows: " + inset);

		if (inset == null)
			return FitsSystemWindowsResult. fswReturnSuperOfOwner;

		int flags = this. flags;
		if (flags > 0)
		{
			if (insets != null)
			{
				if (insets. equals(inset) == false)
				{
					// Example: stored left 0 and new left 16 with RECT_LEFT set add 16 to
					// paddingLeft. Shrinking insets give negative amounts that reduce the padding.
					applyInsetPaddingDiff(view, this. flags, inset, insets);
					insets = inset;
				}
			}
			else
			{
				applyInsetPadding(view, flags, inset);
				insets = inset;
			}

			return FitsSystemWindowsResult. fswReturnFalseAndCallSuperOfOwner;
		}
		else
			return FitsSystemWindowsResult. fswReturnFalse;
	}

	public final int getFlags()
	{
		return flags;
	}

	public final android.graphics.Rect getInsets()
	{
		return this. insets;
	}

	/**
	 * Paints each flagged inset as a dashed strip, using one line whose stroke width equals the
	 * strip thickness, drawn along the strip's center. This happens only when shouldDrawGuides
	 * allows it.
	 */
	public final void drawGuides(android.graphics.Canvas canvas, android.view.View view, Integer decorationColor)
	{
		if (shouldDrawGuides(this, view) && (insets != null) && (canvas != null) && (flags != 0))
		{
			int width = view. getWidth();
			int height = view. getHeight();
			if ((width > 0) && (height > 0))
			{
				android.graphics.Paint paint = new android.graphics.Paint();
				// Without a color a fixed default is used; otherwise the given color at alpha 128.
				paint. setColor((decorationColor == null) ? 0x80FF00FF : ColorUtils.withAlpha(decorationColor, 128));
				paint. setPathEffect(new android.graphics.DashPathEffect(new float[] { 10f, 20f }, 0f));
				android.graphics.Rect rect = new android.graphics.Rect();
				int paddingLeft;
				float center;
				int scopeWidth = width;
				int scopeHeight;
				int paddingTop = 0;

				if (hasFlag(flags, RECT_LEFT) && (insets. left > 0))
				{
					// The left strip spans the full height, and its width is capped at the view
					// width. Example: a left inset of 10 draws a 10px-wide line at x = 5.
					paddingLeft = Math. min(width, insets. left);
					rect. set(0, 0, paddingLeft, height);
					if (rect. isEmpty() == false)
					{
						paint. setStrokeWidth(rect. width());
						center = rect. centerX();
						canvas. drawLine(center, rect. top, center, rect. bottom, paint);
					}
				}
				else
					paddingLeft = 0;

				if (hasFlag(flags, RECT_TOP) && (insets. top > 0))
				{
					paddingTop = Math. min(height, insets. top);
					// The top strip starts after the left strip. Because the right strip is not
					// computed yet, it runs to the full width.
					rect. set(paddingLeft, 0, scopeWidth, paddingTop);
					if (rect. isEmpty() == false)
					{
						paint. setStrokeWidth(rect. height());
						center = rect. centerY();
						canvas. drawLine(rect. left, center, rect. right, center, paint);
					}
				}

				if (hasFlag(flags, RECT_RIGHT) && (insets. right > 0))
				{
					// The right strip starts below the top strip and never begins left of the left
					// strip's edge.
					scopeWidth = width - Math. min(width, insets. right);
					if (scopeWidth < paddingLeft)
						scopeWidth = paddingLeft;

					rect. set(scopeWidth, paddingTop, width, height);
					if (rect. isEmpty() == false)
					{
						paint. setStrokeWidth(rect. width());
						center = rect. centerX();
						canvas. drawLine(center, rect. top, center, rect. bottom, paint);
					}
				}

				if (hasFlag(flags, RECT_BOTTOM) && (insets. bottom > 0))
				{
					scopeHeight = height - Math. min(height, insets. bottom);
					if (scopeHeight < paddingTop)
						scopeHeight = paddingTop;

					// The bottom strip sits between the left and right strips and starts no higher
					// than the top strip's end.
					rect. set(paddingLeft, scopeHeight, scopeWidth, height);
					if (rect. isEmpty() == false)
					{
						paint. setStrokeWidth(rect. height());
						center = rect. centerY();
						canvas. drawLine(rect. left, center, rect. right, center, paint);
					}
				}
			}
		}
	}

	public final void setFlags(int flags)
	{
		this. flags = flags;
	}

	public final void setFlags(int flags, boolean editModeOnly)
	{
		this. flags = flags;
		this. editModeOnly = editModeOnly;
	}

	public final void readAttributes(android.view.View view, android.content.res.TypedArray arr, int flagsIndex, int editModeOnlyIndex)
	{
		flags = arr. getInt(flagsIndex, flags);
		// If the attribute is absent, editModeOnly defaults to whether the view is in edit mode
		// right now, and flags keep their current value.
		editModeOnly = arr. getBoolean(editModeOnlyIndex, view. isInEditMode());
	}
}
