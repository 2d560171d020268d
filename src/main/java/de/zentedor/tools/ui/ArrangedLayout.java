package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base ViewGroup with custom content arrangement callbacks
 * @param <LayoutParams> layout parameters extending {@link ViewGroup.LayoutParams}
 */
public abstract class ArrangedLayout<LayoutParams extends ViewGroup.LayoutParams> extends BaseLayout<LayoutParams> {

	
	// Variables to avoid allocation on each cycle
	private final Rect bounds = new Rect();
	/**
	 * Shared between measure and layout. contentSize holds the resolved own size while measuring
	 * and a child's size during layout, so it never carries values across phases.
	 */
	private final Point contentSize = new Point();
	private final Point childPosition = new Point();
	private final Point totalSize = new Point();
	
	
	protected ArrangedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected ArrangedLayout(Context context) {
		super(context);
	}

	
	
	/**
	 * Measures the width of a view in a given group. This method also accounts
	 * for the group's padding.
	 * @param group ViewGroup to measure the content width in
	 * @param view View to measure the width for
	 * @param parentWidthMeasureSpec the width requirements for this view
	 * @param parentHeightMeasureSpec the height requirements for this view
	 */
	public static final void measureChildWidthInGroup(ViewGroup group, View view,
			int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		
		// The view must already have layout params; lp is read without a null check. Only the
		// width spec is narrowed by the group's padding.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec,
				group.getPaddingLeft() + group.getPaddingRight(), lp.width);
		
		view.measure(childWidthSpec, parentHeightMeasureSpec);
	}

	/**
	 * Measures the height of a view in a given group. This method also accounts
	 * for the group's padding.
	 * 
	 * @param group ViewGroup to measure the content height in
	 * @param view View to measure the height for
	 * @param parentWidthMeasureSpec the width requirements for this view
	 * @param parentHeightMeasureSpec the height requirements for this view
	 */
	public static final void measureChildHeightInGroup(ViewGroup group, View view,
			int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		int childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
				group.getPaddingTop() + group.getPaddingBottom(), lp.height);

		view.measure(parentWidthMeasureSpec, childHeightSpec);
	}

	
	
	protected boolean shouldMeasureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		return true;
	}
	
	protected boolean isMeasureComplete() {
		return true;
	}
	
	
	public final void measureChildWidth(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureChildWidthInGroup(this, view, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}
	
	public final void measureChildHeight(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureChildHeightInGroup(this, view, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}
	
	
	protected abstract void layoutChild(boolean changed, Rect bounds, View view,
			Point size, Point position, int index);
	

	protected abstract void onPreLayout(boolean changed, Rect bounds);

	protected abstract void onPostLayout(boolean changed, Rect bounds);
	
	
	protected abstract void onBeginMeasure(Point outputSize);
	
	protected abstract void onMeasureChild(Point outputSize, View view, Point size, int index);
	
	protected boolean shouldSkipPadding() {
		return false;
	}
	
	protected abstract void onEndMeasure(Point totalSize);
	
	protected abstract void onFinishMeasure(Point totalSize, int maxWidth, int maxHeight,
			int parentWidthMeasureSpec, int parentHeightMeasureSpec);
	
	
	/**
	 * Hook order: begin, one call per visible child (index counts visible children only), padding,
	 * minimum size, end, resolve, finish. If isMeasureComplete returns false, the whole pass
	 * repeats recursively, so it must eventually return true.
	 */
	private final void performMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		totalSize.set(0, 0);
		onBeginMeasure(totalSize);
		
		int len = getChildCount();
		int idx = 0;
		View child;
		for (int i = 0; i < len; i++) {
			child = getChildAt(i);
			if (isVisible(child)) {
				// When skipped, the child's previous measured size is reported.
				if (shouldMeasureChild(child, widthMeasureSpec, heightMeasureSpec))
					measureChild(child, widthMeasureSpec, heightMeasureSpec);
				
				// childPosition temporarily carries the child's measured size.
				childPosition.set(child.getMeasuredWidth(), child.getMeasuredHeight());
				onMeasureChild(totalSize, child, childPosition, idx++);
			}
		}
		
		boolean skipPadding = shouldSkipPadding();
		if (!skipPadding) {
			totalSize.x += getPaddingLeft() + getPaddingRight();
			totalSize.y += getPaddingTop() + getPaddingBottom();
		}
		
		totalSize.x = Math.max(totalSize.x, getSuggestedMinimumWidth());
		totalSize.y = Math.max(totalSize.y, getSuggestedMinimumHeight());

		onEndMeasure(totalSize);

		// Example: total 300 under AT_MOST 250 gives 250, and under EXACTLY 400 gives 400.
		contentSize.x = ViewGroup.resolveSize(totalSize.x, widthMeasureSpec);
		contentSize.y = ViewGroup.resolveSize(totalSize.y, heightMeasureSpec);
		
		// maxWidth and maxHeight exclude padding unless padding is skipped, matching how it was
		// added to the total.
		if (!skipPadding)
			onFinishMeasure(totalSize, contentSize.x - getPaddingLeft() - getPaddingRight(),
					contentSize.y - getPaddingTop() - getPaddingBottom(), widthMeasureSpec, heightMeasureSpec);
		else
			onFinishMeasure(totalSize, contentSize.x, contentSize.y, widthMeasureSpec, heightMeasureSpec);
		
		if (isMeasureComplete())
			setMeasuredDimension(contentSize.x, contentSize.y);
		else
			performMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		bounds.left = getPaddingLeft();
		bounds.top = getPaddingTop();
		bounds.right = getMeasuredWidth() - getPaddingRight();
		bounds.bottom = getMeasuredHeight() - getPaddingBottom();
		
		int len = getChildCount();
		View child;
		onPreLayout(changed, bounds);
		int idx = 0;
		for (int i = 0; i < len; i++) {
			child = getChildAt(i);
			if (isVisible(child)) {
				contentSize.x = child.getMeasuredWidth();
				contentSize.y = child.getMeasuredHeight();
				// layoutChild writes the child's position into childPosition and may change its
				// size in contentSize. A hook that ignores them places the child at 0,0 with its
				// measured size.
				childPosition.set(0, 0);
				layoutChild(changed, bounds, child, contentSize, childPosition, idx++);
				l = childPosition.x;
				t = childPosition.y;
				child.layout(l, t, l + contentSize.x, t + contentSize.y);
			}
		}
		onPostLayout(changed, bounds);
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets a default dimension first; performMeasure always replaces it once
		// measuring completes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		performMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
