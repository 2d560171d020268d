/*
 * Provides a ViewGroup base that reads a tab order and border decorations from XML or theme
 * attributes in its constructors, applies them, and draws the border beneath the children.
 * Layout-params creation and validation are routed through final ViewGroup overrides into abstract
 * factory methods that each subclass must supply. Static helpers turn parent measure specs into
 * child specs with padding removed and resolve a nominal size against a spec and minimum. Saving
 * and restoring instance state either recurses into children or covers only this view, depending
 * on shouldDispatchToChildren.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.res.misc.AttrIds;
import app.article.AppContext;
import app.article.ParserDebug;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.RoundedBorder;

/**
 * Generic layout class allowing to set basic attributes
 */
public abstract class BaseLayout<LayoutParams extends ViewGroup.LayoutParams>
		extends ViewGroup implements AppContext.AppContextAware {

	
	/**
	 * Attribute ids requested by every constructor; readAttributes matches the returned indices
	 * against the AttrIds constants.
	 */
	private final static int[] attrs = AttrIds.BASE_ATTRS;
										
	
	/**
	 * Stays -1 unless the tab order attribute is present or setTabOrderBegin changes it.
	 */
	private int tabOrder = -1;
	/**
	 * Built from the three border attributes by readAttributes and passed to RoundedBorder as is,
	 * so it stays null when none of them is set.
	 */
	private RoundedBorder decorations = null;
	/**
	 * Created on the first getThreadSafeContext call and reused on every later call.
	 */
	private AppContext threadContext = null;
	
	
	
	/**
	 * Each constructor obtains the TypedArray by its own route (attribute set, context only, or
	 * attribute set plus default style), and readAttributes then recycles it.
	 */
	protected BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = obtainSetAttributes(attrs, BaseLayout.attrs);
		readAttributes(typedArray);
	}
	
	protected BaseLayout(Context context) {
		super(context);
		TypedArray typedArray = obtainViewAttributes(BaseLayout.attrs);
		readAttributes(typedArray);
	}

	protected BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = obtainStyleAttributes(attrs, defStyle, BaseLayout.attrs);
		readAttributes(typedArray);
	}
	
	
	public static final TypedArray obtainStyledAttributes(Context context, AttributeSet attributeSet, int[] attrs) {
		return ViewUtils.obtainStyledAttributes(context, attributeSet, attrs);
	}
	
	public static final TypedArray obtainContextAttributes(Context context, int[] attrs) {
		return ViewUtils.obtainStyledAttributesNoSet(context, attrs);
	}
	
	
	/**
	 * Walks only the indices actually present in the array. The first of the three border
	 * attributes builds the RoundedBorder from all three ids at once; the flag keeps the other two
	 * from building it again. A null array skips parsing, and decorations are still applied.
	 */
	private final void readAttributes(TypedArray typedArray) {
		boolean shouldInitDecorations = true;
		if (typedArray != null) {
			try {
				int len = typedArray.getIndexCount();
				for (int i = 0; i < len; i++) {
					int idx = typedArray.getIndex(i);
					if (idx == AttrIds.TAB_ORDER) {
						tabOrder = typedArray.getInt(idx, tabOrder);
					} else if (idx == AttrIds.CORNER_RADIUS
							|| idx == AttrIds.BORDER_WIDTH
							|| idx == AttrIds.BORDER_COLOR) {
						if (shouldInitDecorations) {
							decorations = RoundedBorder.fromTypedArray(typedArray,
									AttrIds.CORNER_RADIUS,
									AttrIds.BORDER_WIDTH,
									AttrIds.BORDER_COLOR);
							shouldInitDecorations = false;
						}
					} else if (ParserDebug.debug) {
						ParserDebug.logInfo(this, "Unhandled Index: " + idx);
					}
				}
			} finally {
				// Recycled in finally so the array is released even if an attribute read throws.
				typedArray.recycle();
			}
		}
		RoundedBorder.applyTo(decorations, this);
	}
	
	
	/**
	 * Creates a new set of layout parameters with default values.
	 * @return a set of layout parameters with a non-null width and height
	 */
	protected abstract LayoutParams newDefaultLayoutParams();
	
	/**
	 * Creates a set of layout parameters from the supplied set of attributes.
	 * @param attrs the attributes to build the layout parameters from
	 * @return a set of layout parameters 
	 */
	protected abstract LayoutParams newLayoutParams(AttributeSet attrs);
	

	/**
	 * Converts the set of layout parameters to a set that is compatible with this
	 * ViewGroup. The class of the returned object must be the same as the one
	 * returned by {@link #newDefaultLayoutParams() the class} of parameters this
	 * ViewGroup supports.
	 * @param p the layout parameters to convert into a compatible set
	 * @return an instance of LayoutParams or an instance of a subclass
	 */
	protected abstract LayoutParams copyLayoutParams(ViewGroup.LayoutParams p);
	

	/**
	 * Each dimension is first raised to the suggested minimum, then bounded by its spec. Example:
	 * AT_MOST 200, nominal 250, minimum 100 gives max(250, 100) = 250, then min(250, 200) = 200.
	 */
	protected final void setMeasuredSize(int widthMeasureSpec, int nominalWidth, int heightMeasureSpec, int nominalHeight) {
		setMeasuredDimension(resolveMeasureSize(widthMeasureSpec, nominalWidth, getSuggestedMinimumWidth()),
				resolveMeasureSize(heightMeasureSpec, nominalHeight, getSuggestedMinimumHeight()));
	}
	
	
	/**
	 * Returns true if the visibility setting of the view is not GONE.
	 * @param view view to check
	 * @return true if not GONE
	 */
	protected static final boolean isVisible(View view) {
		return view != null && view.getVisibility() != View.GONE;
	}

	/**
	 * Measures a child view with the given measure specs, using the width and height
	 * of its layout parameters (wrap content if it has none).
	 *
	 * @param child the child to be measured
	 * @param parentWidthMeasureSpec the width requirements for this view
	 * @param parentHeightMeasureSpec the height requirements for this view
	 */
	protected static final void measureChild2(View child,
			int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// Padding 0 is passed to getChildMeasureSpec, so callers must already have taken this
		// layout's padding out of the specs, as HeaderFooterLayout.onMeasure does.
		int childWidthSpec;
		int childHeightSpec;
		// Children without layout params are measured as wrap content on both axes.
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp != null) {
			width = lp.width;
			height = lp.height;
		}
		
		childWidthSpec =
				ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec,
						0, width);
		childHeightSpec =
				ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
						0, height);

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Clamped at zero so padding larger than the spec cannot yield a negative size; size 30 with
	 * padding 40 gives 0.
	 */
	private static final int getReducedSize(int measureSpec, int padding) {
		return Math.max(MeasureSpec.getSize(measureSpec) - padding, 0);
	}


	protected static final <E extends View> E findChildView(View parent, int idResId) {
		return ViewUtils.findViewOrNull(parent, idResId);
	}


	protected static final int getVerticalMargins(MarginLayoutParams layoutParams) {
		return layoutParams.topMargin + layoutParams.bottomMargin;
	}


	protected static final int getHorizontalMargins(MarginLayoutParams layoutParams) {
		return layoutParams.leftMargin + layoutParams.rightMargin;
	}
	
	/**
	 * Only AT_MOST and EXACTLY are reduced, because an UNSPECIFIED size sets no limit. Example:
	 * EXACTLY 300 with top and bottom padding of 10 each becomes EXACTLY 280, keeping the mode.
	 */
	protected static final int adjustHeightMeasureSpec(View parent, int parentHeightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(parentHeightMeasureSpec);
		if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {
			parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getReducedSize(parentHeightMeasureSpec, getVerticalPadding(parent)), heightMode);
		}
		return parentHeightMeasureSpec;
	}
	
	protected static final int adjustWidthMeasureSpec(View parent, int parentWidthMeasureSpec) {
		int widthMode = MeasureSpec.getMode(parentWidthMeasureSpec);
		if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
			parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getReducedSize(parentWidthMeasureSpec, getHorizontalPadding(parent)), widthMode);
		}
		return parentWidthMeasureSpec;
	}


	public static final int getVerticalPadding(View child) {
		return child.getPaddingTop() + child.getPaddingBottom();
	}


	public static final int getHorizontalPadding(View child) {
		return child.getPaddingLeft() + child.getPaddingRight();
	}


	/**
	 * EXACTLY forces the spec size, AT_MOST caps the measured size at it, and UNSPECIFIED or any
	 * other mode keeps the measured size.
	 */
	private static final int resolveMeasureSpecSize(int measureSpec, int measuredSize) {
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			return MeasureSpec.getSize(measureSpec);
		case MeasureSpec.AT_MOST:
			return Math.min(measuredSize, MeasureSpec.getSize(measureSpec));
		case MeasureSpec.UNSPECIFIED:
		default:
			return measuredSize;
		}
	}

	/**
	 * Example: UNSPECIFIED, nominal 50, minimum 80 gives 80; EXACTLY 120 with the same values
	 * gives 120.
	 */
	public static final int resolveMeasureSize(int measureSpec, int nominalWidth, int suggestedMinimumWidth) {
		int result = Math.max(nominalWidth, suggestedMinimumWidth);
		result = resolveMeasureSpecSize(measureSpec, result);
		return result;
	}

	public static final TypedArray obtainStyleAttributesFrom(Context context, AttributeSet attributeSet,
			int defStyle, int[] attrs) {
		return ViewUtils.obtainStyledAttributesWithDefault(context, attributeSet, attrs, defStyle);
	}
	
	protected final TypedArray obtainStyleAttributes(AttributeSet attributeSet, int defStyle, int[] attrs) {
		return obtainStyleAttributesFrom(getContext(), attributeSet, defStyle, attrs);
	}
	
	protected final TypedArray obtainSetAttributes(AttributeSet attributeSet, int[] attrs) {
		return obtainStyledAttributes(getContext(), attributeSet, attrs);
	}
	
	protected final TypedArray obtainViewAttributes(int[] attrs) {
		return obtainContextAttributes(getContext(), attrs);
	}

	/**
	 * Returning false makes save and restore handle only this view's own state and skip the
	 * children.
	 */
	protected boolean shouldDispatchToChildren() {
		return true;
	}

	protected abstract boolean isValidLayoutParams(ViewGroup.LayoutParams params);

	@Override
	protected final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		// Null params are rejected here, so isValidLayoutParams never receives null.
		return params != null && isValidLayoutParams(params);
	}

	@Override
	protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		if (ParserDebug.debug)
			ParserDebug.logDebug(this, "dispatchRestoreInstanceState");
		if (shouldDispatchToChildren())
			super.dispatchRestoreInstanceState(container);
		else
			super.dispatchThawSelfOnly(container);
	}

	@Override
	protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		if (ParserDebug.debug)
			ParserDebug.logDebug(this, "dispatchSaveInstanceState");
		if (shouldDispatchToChildren())
			super.dispatchSaveInstanceState(container);
		else
			super.dispatchFreezeSelfOnly(container);
	}

	/**
	 * With the default false, setEnabled changes only this view and leaves the children as they
	 * are.
	 */
	protected boolean shouldPropagateEnabled() {
		return false;
	}

	/**
	 * Only GONE children are excluded; INVISIBLE children still count.
	 */
	public final int getVisibleChildCount() {
		int count = 0;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			if (isVisible(getChildAt(i)))
				count++;
		}
		return count;
	}

	/**
	 * These overrides are final, so subclasses control params only through newDefaultLayoutParams,
	 * newLayoutParams and copyLayoutParams.
	 */
	@Override
	protected final LayoutParams generateDefaultLayoutParams() {
		return newDefaultLayoutParams();
	}

	@Override
	public final LayoutParams generateLayoutParams(AttributeSet attrs) {
		return newLayoutParams(attrs);
	}

	@Override
	protected final LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return copyLayoutParams(p);
	}

	protected final int getTabOrderBegin() {
		return tabOrder;
	}

	
	@Override
	public final AppContext getThreadSafeContext() {
		if (threadContext == null) {
			threadContext = new AppContext(getContext());
		}
		return threadContext;
	}
	
	protected final int adjustOwnHeightSpec(int measureSpec) {
		return adjustHeightMeasureSpec(this, measureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The border is drawn before super.onDraw, so anything drawn by the superclass appears on
		// top of it.
		RoundedBorder.draw(decorations, this, canvas);
		super.onDraw(canvas);
	}
	
	protected final int adjustOwnWidthSpec(int measureSpec) {
		return adjustWidthMeasureSpec(this, measureSpec);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Children are updated after this view's own state, and only when the subclass opts in.
		if (shouldPropagateEnabled())
			ViewUtils.setChildrenEnabled(this, enabled);
	}

	public final void setTabOrderBegin(int newTabOrder) {
		tabOrder = newTabOrder;
	}

	public final String getStringResource(int id) {
		return StringUtils.getStringResource(getContext(), id);
	}
	
}
