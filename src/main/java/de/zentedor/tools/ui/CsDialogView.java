/*
 * Places every visible child in the same padded area, each at the position its gravity asks for,
 * and sizes itself to the largest child plus padding. Styled attributes read once in the
 * constructor set optional maximum and minimum width and height, a default padding and a default
 * background, and an insets handler. Each newly added child without padding or background gets
 * these defaults. onMeasure caps the size handed to children by the maximum values and measures
 * wrap-content children again when they come out below the minimum values. onLayout then clamps
 * each child into the padded area. The insets handler is applied after the attributes are read,
 * draws on top of the children and decides how fitSystemWindows answers.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import app.res.misc.AttrIds;
import app.article.ParserDebug;
import de.zentedor.tools.ui.fragment.DecorationHelper;
import de.zentedor.tools.ui.fragment.GravityUtils;
import de.zentedor.tools.ui.fragment.DimensionValue;

/**
 * Children carry GravityLayoutParams; the validity check and the three factory methods below all
 * accept or produce that type.
 */
public final class CsDialogView
    extends BaseLayout<CsDialogView.GravityLayoutParams>
{
    /** Maximale Breite */
    private final DimensionValue maxWidth;
    /** Maximale Höhe */
    private final DimensionValue maxHeight;
    /** Minimale Breite */
    private final DimensionValue minWidth;
    /** Minimale Höhe */
    private final DimensionValue minHeight;
    /** Padding */
    private int padding;
    /** Hintergrund des Views. */
    private Drawable background;
    /** Einfügungen. */
    private DecorationHelper insetsHandler;
    /** Flag */
    private boolean addingView;

    /** Pflicht-Attribute. */
    private static final int[] ATTRIBUTES = AttrIds.DIALOG_VIEW_STYLEABLE;

    /**
     * Konstruktor.
     *
     * @param context Context.
     * @param attrs AttributeSet.
     */
    public CsDialogView(Context context, AttributeSet attrs)
    {
        // Delegates with AttrIds.attrTheme as the default style, which is passed on to
        // obtainStyleAttributesFrom.
        this(context, attrs, AttrIds.attrTheme);
    }

    /**
     * Konstruktor.
     *
     * @param context Context.
     * @param attrs AttributeSet.
     * @param defStyle Style.
     */
    public CsDialogView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The four dimension holders start empty; read fills one only when its attribute is
        // present, and onMeasure resolves each with a fallback of -1 that it treats as no limit.
        maxWidth = new DimensionValue();
        minWidth = new DimensionValue();
        maxHeight = new DimensionValue();
        minHeight = new DimensionValue();
        padding = 0;
        background = null;
        insetsHandler = null;
        addingView = false;

        // Must come after the fields above, because reading attributes writes into the
        // DimensionValue objects.
        readAttributes(obtainStyleAttributesFrom(context, attrs, defStyle, ATTRIBUTES));
    }

    /**
     * Liest Attribute aus.
     *
     * @param attrs Attribute
     */
    private void readAttributes(TypedArray attrs)
    {
        if (attrs != null)
        {
            try
            {
                // One DecorationHelper.fromAttributes call reads both insets ids, so only the first of
                // them that occurs creates the handler.
                boolean firstInsets = true;
                // getIndexCount covers only the attributes present in the array, so each branch
                // runs only for values that were given, and every other field keeps its
                // constructor default.
                final int max = attrs.getIndexCount();
                for (int index = 0; index < max; index++)
                {
                    final int id = attrs.getIndex(index);
                    if (id == AttrIds.maxWidthAttr)
                    {
                        maxWidth.read(attrs, id, isInEditMode());
                    } else if (id == AttrIds.minWidthAttr)
                    {
                        minWidth.read(attrs, id, isInEditMode());
                    } else if (id == AttrIds.maxHeightAttr)
                    {
                        maxHeight.read(attrs, id, isInEditMode());
                    } else if (id == AttrIds.minHeightAttr)
                    {
                        minHeight.read(attrs, id, isInEditMode());
                    } else if (id == AttrIds.paddingAttr)
                    {
                        // The current padding is the fallback, so the value stays 0 when the
                        // dimension cannot be read.
                        padding = attrs.getDimensionPixelSize(id, padding);
                    } else if (id == AttrIds.backgroundAttr)
                    {
                        background = ViewUtils.getDrawableFromViewArray(this, attrs, id);
                    }  else if ((id == AttrIds.insetsAttr) || (id == AttrIds.insetsAttr2))
                    {
                        if (firstInsets)
                        {
                            firstInsets = false;
                            insetsHandler = DecorationHelper.fromAttributes(this, attrs, AttrIds.insetsAttr, AttrIds.insetsAttr2);
                        }
                    } else if (ParserDebug.debug)
                    {
                        // Unknown ids are only logged, and only while ParserDebug.debug is on;
                        // they never stop the loop.
                        ParserDebug.logInfo(this, "Unhandled Index: " + id);
                    }
                }
            } finally
            {
                // Recycled in finally so the array is given back even when one of the reads
                // throws.
                attrs.recycle();
            }
        }
        // Runs even when no attributes were obtained, in which case insetsHandler is still null.
        DecorationHelper.applyTo(insetsHandler, this);
    }

    /**
     * Weist Dialog- und View-bezogene Custom-Attribute bestimmter View-Typen zu.
     * @param child View.
     */
    @SuppressWarnings("ConstantConditions")
    private void applyDefaults(View child)
    {
        // Runs once per outer addView, after the child is attached, so it sees the padding and
        // background the child already had.
        if (child != null)
        {
            // Padding setzen, falls es nicht vom View selbst gesetzt wurde
            if ((padding > 0) && (child.getPaddingLeft() == 0) && (child.getPaddingTop() == 0) && (child.getPaddingRight() == 0) && (child.getPaddingBottom() == 0))
            {
                // Padding counts as unset only when all four sides are 0; a child with only a left
                // padding of 4 keeps its padding as it is. With padding 12, an unpadded child gets
                // 12 on every side.
                child.setPadding(padding, padding, padding, padding);
            }
            // Hintergrund setzen, falls er nicht vom View selbst gesetzt wurde
            if (background != null)
            {
                // Every child that has no background of its own gets its own copy of the Drawable,
                // where the Drawable can be copied.
                if (child.getBackground() == null)
                {
                    // newDrawable gives each child its own instance, so a state change on one
                    // background leaves the others alone; without a constant state the same
                    // instance is shared by all such children.
                    final Drawable.ConstantState state = background.getConstantState();
                    //noinspection deprecation
                    child.setBackgroundDrawable((state != null) ? state.newDrawable(getResources()) : background);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#isValidLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected boolean isValidLayoutParams(LayoutParams params)
    {
        return params instanceof GravityLayoutParams;
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#newDefaultLayoutParams()
     */
    @Override
    protected GravityLayoutParams newDefaultLayoutParams()
    {
        // Children added without params get wrap-content size and gravity 12, which onLayout
        // treats as centered both ways.
        return new GravityLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#newLayoutParams(android.util.AttributeSet)
     */
    @Override
    protected GravityLayoutParams newLayoutParams(AttributeSet attrs)
    {
        return new GravityLayoutParams(getContext(), attrs);
    }

    /* (non-Javadoc)
     * @see de.zentedor.tools.ui.BaseLayout#copyLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected GravityLayoutParams copyLayoutParams(LayoutParams params)
    {
        // Keeps gravity when the source is already a GravityLayoutParams, otherwise falls back to
        // the centered default.
        return new GravityLayoutParams(params);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View)
     */
    @Override
    public void addView(View child)
    {
        // When the base class routes one addView overload through another overload that is
        // overridden here, the flag lets that inner call go straight to super. This way
        // applyDefaults runs only once, after the outermost call.
        if (addingView)
        {
            super.addView(child);
        }
        else
        {
            // The flag is set before super.addView and cleared after applyDefaults, so any nested
            // addView in between skips the defaults.
            addingView = true;
            super.addView(child);
            applyDefaults(child);
            addingView = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int)
     */
    @Override
    public void addView(View child, int index)
    {
        // Same re-entry guard as addView(View); only the outermost call applies the defaults.
        if (addingView)
        {
            super.addView(child, index);
        }
        else
        {
            addingView = true;
            super.addView(child, index);
            applyDefaults(child);
            addingView = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int, int)
     */
    @Override
    public void addView(View child, int width, int height)
    {
        // Same re-entry guard; the width and height go unchanged to the base class.
        if (addingView)
        {
            super.addView(child, width, height);
        }
        else
        {
            addingView = true;
            super.addView(child, width, height);
            applyDefaults(child);
            addingView = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, int index, LayoutParams params)
    {
        // Same re-entry guard; the given params go to the base class, which checks them with
        // isValidLayoutParams.
        if (addingView)
        {
            super.addView(child, index, params);
        }
        else
        {
            addingView = true;
            super.addView(child, index, params);
            applyDefaults(child);
            addingView = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, LayoutParams params)
    {
        // Same re-entry guard as the other overloads.
        if (addingView)
        {
            super.addView(child, params);
        }
        else
        {
            addingView = true;
            super.addView(child, params);
            applyDefaults(child);
            addingView = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the insets decoration lies on top of the children.
        DecorationHelper.draw(insetsHandler, canvas, this, null);
    }

    /* (non-Javadoc)
     * @see android.view.View#fitSystemWindows(android.graphics.Rect)
     */
    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        // The helper decides the outcome. The first case still lets the base class handle the
        // insets but reports false, the second returns the base result, and any other result
        // returns false without calling the base class.
        switch (DecorationHelper.fitSystemWindowsFor(insetsHandler, this, insets))
        {
            case fswReturnFalseAndCallSuperOfOwner:
                super.fitSystemWindows(insets);
                return false;
            case fswReturnSuperOfOwner:
                return super.fitSystemWindows(insets);
            default:
                return false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The area comes from the measured size minus padding, not from the left, top, right and
        // bottom arguments; calcRight and calcBottom are its far edges.
        final int startLayoutX = getPaddingLeft();
        final int startLayoutY = getPaddingTop();
        final int calcRight = getMeasuredWidth() - getPaddingRight();
        final int calcBottom = getMeasuredHeight() - getPaddingBottom();

        final int max = getChildCount();
        for (int i = 0; i < max; i++)
        {
            final View view = getChildAt(i);
            if (isVisible(view))
            {
                // Grundgrößen und Positionen; Standard: horizontal und vertikal zentriert
                final LayoutParams rawParams = view.getLayoutParams();
                // Params of another type get gravity 12, centered both ways, the same default the
                // params classes use.
                final int gravity = ((rawParams instanceof GravityLayoutParams)?(((GravityLayoutParams)rawParams).gravity):(12));

                final int aligningHorizontal = GravityUtils.horizontalOf(gravity);
                final int aligningVertical = GravityUtils.verticalOf(gravity);
                final int width = view.getMeasuredWidth();
                final int height = view.getMeasuredHeight();

                int nextX1;
                int nextX2;
                switch (aligningHorizontal)
                {
                    case 4: // horizontal zentriert
                    {
                        // Example: padding left 10, calcRight 110, child width 31 gives halfWidth
                        // 15 and centerX 60, so the child spans 45 to 76. A 150 wide child is
                        // clamped to 10 to 110.
                        final int halfWidth = width / 2;
                        final int centerX = (calcRight - startLayoutX) / 2 + startLayoutX;
                        nextX1 = Math.max(startLayoutX, centerX - halfWidth);
                        // Adding width - halfWidth instead of halfWidth keeps odd widths whole:
                        // with width 31 the right part gets 16 pixels.
                        nextX2 = Math.min(calcRight, centerX + (width - halfWidth));
                        break;
                    }
                    case 16: // rechts
                        // Right aligned: the right edge is always calcRight, and a child wider
                        // than the area is cut at the left padding.
                        nextX1 = Math.max(startLayoutX, calcRight - width);
                        nextX2 = calcRight;
                        break;
                    default: // links
                        // Left, and every value other than the center and right cases: the child
                        // starts at the left padding and is cut at calcRight.
                        nextX1 = startLayoutX;
                        nextX2 = Math.min(calcRight, nextX1 + width);
                }

                int nextY1;
                int nextY2;
                switch (aligningVertical)
                {
                    case 8: // vertikal zentriert
                    {
                        // Same scheme as horizontal centering, on the vertical axis between the
                        // top padding and calcBottom.
                        final int halfHeight = height / 2;
                        final int centerY = (calcBottom - startLayoutY) / 2 + startLayoutY;
                        nextY1 = Math.max(startLayoutY, centerY - halfHeight);
                        nextY2 = Math.min(calcBottom, centerY + (height - halfHeight));
                        break;
                    }
                    case 32: // unten
                        // Bottom aligned: the bottom edge is always calcBottom, and a child taller
                        // than the area is cut at the top padding.
                        nextY1 = Math.max(startLayoutY, calcBottom - height);
                        nextY2 = calcBottom;
                        break;
                    default: // oben
                        // Top, and every value other than the center and bottom cases: the child
                        // starts at the top padding and is cut at calcBottom.
                        nextY1 = startLayoutY;
                        nextY2 = Math.min(calcBottom, nextY1 + height);
                }

                // All visible children share the same area, so children with the same gravity lie
                // on top of each other in child order.
                view.layout(nextX1, nextY1, nextX2, nextY2);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // These padding sums are taken off the parent size for the children and added back onto
        // the result.
        final int borderWidth = getHorizontalPadding(this);
        final int borderHeight = getVerticalPadding(this);

        // -1 marks an unknown limit; the values stay -1 when a mode is UNSPECIFIED, which turns
        // off clamping and the minimum checks for that axis.
        int maxDesiredHeight = -1;
        int maxDesiredWidth = -1;
        int desiredContentHeight = -1;
        int desiredContentWidth = -1;
        int newWidthMeasureSpec = widthMeasureSpec;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY))
        {
            final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // A negative result means no maximum, so only the padded parent width limits the
            // children. Example: parent 500, padding 40 and a maxWidth resolving to 300 give
            // maxDesiredWidth 300; without a maximum it is 460.
            final int sizeConstraint = maxWidth.resolve(parentWidth, -1);
            final int desiredWidth = Math.max(parentWidth - borderWidth, 0);
            maxDesiredWidth = (sizeConstraint < 0) ? desiredWidth
                                                   : Math.min(sizeConstraint, desiredWidth);
            // The new spec keeps the parent's mode, so an EXACTLY parent hands an exact
            // maxDesiredWidth on to getChildMeasureSpec.
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxDesiredWidth, widthMode);

            // A minimum larger than the maximum is cut down to the maximum, so wrap-content
            // children are never widened past maxWidth; a negative minimum stays negative and
            // turns widening off.
            desiredContentWidth = minWidth.resolve(parentWidth, -1);
            if (sizeConstraint >= 0) {
                desiredContentWidth = (desiredContentWidth < 0) ? desiredContentWidth
                                                                : Math.min(desiredContentWidth, sizeConstraint);
            }
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int newHeightMeasureSpec = heightMeasureSpec;
        if ((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY))
        {
            final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Same steps as for the width: the maximum caps the padded parent height and limits
            // the minimum height.
            final int sizeConstraint = maxHeight.resolve(parentHeight, -1);
            final int desiredHeight = Math.max(parentHeight - borderHeight, 0);
            maxDesiredHeight = (sizeConstraint < 0) ? desiredHeight
                                                    : Math.min(sizeConstraint, desiredHeight);
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxDesiredHeight, heightMode);

            desiredContentHeight = minHeight.resolve(parentHeight, -1);
            if (sizeConstraint >= 0) {
                desiredContentHeight = (desiredContentHeight < 0) ? desiredContentHeight
                                                                  : Math.min(desiredContentHeight, sizeConstraint);
            }
        }

        int maxChildHeight = 0;
        int maxChildWidth = 0;
        final int max = getChildCount();
        for (int index = 0; index < max; index++)
        {
            final View view = getChildAt(index);
            if (isVisible(view))
            {
                final LayoutParams rawParams = view.getLayoutParams();
                // Children without params are treated as wrap-content in both directions.
                final int layoutWidth = (rawParams == null) ? (LayoutParams.WRAP_CONTENT) : (rawParams.width);
                final int layoutHeight = (rawParams == null) ? (LayoutParams.WRAP_CONTENT) : (rawParams.height);

                // Only explicit positive sizes larger than the available space are cut down;
                // MATCH_PARENT and WRAP_CONTENT are negative constants and pass through unchanged.
                final int childHeight = ((layoutHeight > 0) && (maxDesiredHeight > 0) && (layoutHeight > maxDesiredHeight)) ? (maxDesiredHeight) : (layoutHeight);
                final int childWidth = ((layoutWidth > 0) && (maxDesiredWidth > 0) && (layoutWidth > maxDesiredWidth)) ? (maxDesiredWidth) : (layoutWidth);

                int childMeasureSpecW = getChildMeasureSpec(newWidthMeasureSpec, 0, childWidth);
                final int childMeasureSpecH = getChildMeasureSpec(newHeightMeasureSpec, 0, childHeight);
                view.measure(childMeasureSpecW, childMeasureSpecH);

                // A wrap-content child narrower than the minimum is measured again with the
                // minimum as its size; the new width spec is kept for the height check below.
                if ((layoutWidth == LayoutParams.WRAP_CONTENT) && (desiredContentWidth > view.getMeasuredWidth()))
                {
                    childMeasureSpecW = getChildMeasureSpec(newWidthMeasureSpec, 0, desiredContentWidth);
                    view.measure(childMeasureSpecW, childMeasureSpecH);
                }

                if ((layoutHeight == LayoutParams.WRAP_CONTENT) && (desiredContentHeight > view.getMeasuredHeight()))
                {
                    view.measure(childMeasureSpecW, getChildMeasureSpec(newHeightMeasureSpec, 0, desiredContentHeight));
                }

                // Only the largest width and the largest height count, and the two may come from
                // different children.
                maxChildHeight = Math.max(maxChildHeight, view.getMeasuredHeight());
                maxChildWidth = Math.max(maxChildWidth, view.getMeasuredWidth());
            }
        }

        // The desired size is the largest child plus padding, passed together with the original
        // specs rather than the capped ones.
        setMeasuredSize(widthMeasureSpec, maxChildWidth + borderWidth, heightMeasureSpec, maxChildHeight + borderHeight);
    }

    /**
     * Gravity Layout-Parameter.
     */
    public final static class GravityLayoutParams
        extends ViewGroup.LayoutParams
    {
        /** Gravity (Standard: horizontal und vertikal zentriert) */
        private int gravity;

        /** Pflicht-Attribute. */
        private static final int[] ATTRIBUTES = AttrIds.LAYOUT_PARAMS_STYLEABLE;

        /* (non-Javadoc)
         * @see android.view.ViewGroup.LayoutParams#LayoutParams(int, int)
         */
        public GravityLayoutParams(int width, int height)
        {
            super(width, height);
            // 12 is the centered-both-ways default that onLayout also uses for unknown params.
            gravity = 12;
        }

        /**
         * Konstruktor.
         *
         * @param context Context.
         * @param attrs AttributeSet.
         */
        public GravityLayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            gravity = 12;

            // Attributes are read only after the defaults are set, so any attribute that is absent
            // keeps gravity at 12.
            final TypedArray typedArray = BaseLayout.obtainStyledAttributes(context, attrs, ATTRIBUTES);
            if (typedArray != null)
            {
                try
                {
                    final int max = typedArray.getIndexCount();
                    for(int i = 0; i < max; i++)
                    {
                        final int id = typedArray.getIndex(i);
                        if (id == AttrIds.gravityAttr)
                        {
                            // The current value is passed in as the default, so a gravity that
                            // cannot be read leaves 12 in place.
                            gravity = GravityUtils.readGravity(typedArray, id, gravity);
                        } else if (ParserDebug.debug)
                        {
                            ParserDebug.logInfo(this, "Unhandled Index: " + id);
                        }
                    }
                } finally
                {
                    typedArray.recycle();
                }
            }
        }


        /* (non-Javadoc)
         * @see android.view.ViewGroup.LayoutParams#LayoutParams(android.view.ViewGroup.LayoutParams)
         */
        public GravityLayoutParams(LayoutParams source)
        {
            super(source);
            // Another GravityLayoutParams passes on its gravity, while plain params fall back to
            // the centered default.
            gravity = (source instanceof GravityLayoutParams) ? (((GravityLayoutParams)source).gravity)
                                                              : (12);
        }
    }
}
