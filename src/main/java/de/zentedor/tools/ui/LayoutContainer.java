/*
 * A container view that, during construction, inflates the content layout whose id a subclass
 * returns from getLayoutId and adds it as its child. Layout places every child at the top-left of
 * the given rect, and measuring grows the result to the widest and tallest child. setLayoutParams
 * copies the container's width and height mode onto the content so that the content fills or wraps
 * along with it. findView looks up ids inside that content.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutContainer extends ArrangedLayout<ViewGroup.LayoutParams> {
	private ViewGroup contentView = null;
	
	protected LayoutContainer(final Context context) {
		super(context);
		// Because this runs inside the superclass constructor chain, a subclass's getLayoutId is
		// called before that subclass's own field initializers have run.
		initContent();
	}
	protected LayoutContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initContent();
	}
	
	private final void initContent() {
		this.contentView = inflateLayout();
	}
	
	@Override protected final boolean isValidLayoutParams(final ViewGroup.LayoutParams params) {
		return true;
	}
	@Override protected final void layoutChild(final boolean enabled, final Rect rect, final View child, final Point size, final Point pos, final int childIndex) {
		// Children are not offset from each other; they all overlap at the rect's top-left corner.
		pos.x=rect.left;
		pos.y=rect.top;
	}
	@Override protected final void onPreLayout(final boolean enabled, final Rect rect) {
		//nothing
	}
	@Override protected final void onPostLayout(final boolean enabled, final Rect rect) {
		//nothing
	}
	@Override protected final void onBeginMeasure(final Point out) {
		//nothing
	}
	@Override protected final void onMeasureChild(final Point out, final View child, final Point size, final int childIndex) {
		// Example: children of 100x40 and 80x60 leave out at least 100x60.
		if (size.x > out.x) out.x = size.x;
		if (size.y > out.y) out.y = size.y;
	}
	@Override protected final void onEndMeasure(final Point out) {
		//nothing
	}
	@Override protected final void onFinishMeasure(final Point out, final int widthMeasureSpec, final int heightMeasureSpec, final int widthSize, final int heightSize) {
		//nothing
	}
	
	protected final <E extends View> E findChildView(final int viewId) {
		if (contentView == null) return null;
		else return contentView.findViewById(viewId);
	}
	public final <E extends View> E findView(final int viewId) {
		return findChildView(viewId);
	}
	
	protected abstract int getLayoutId();
	protected ViewGroup inflateLayout() {
		int layoutId=getLayoutId();
		// A layout id of 0 skips inflation and leaves contentView null, so findChildView, findView
		// and getViewGroup then return null.
		if (layoutId != 0) {
			ViewGroup result=(ViewGroup)View.inflate(getContext(), layoutId, null);
			addView(result);
			return result;
		} else return null;
	}
	
	@Override protected boolean shouldPropagateEnabled() {
		return true;
	}

	/**
	 * The cast is unchecked, so a wrong E fails only where the caller uses the result.
	 */
	protected final <E extends ViewGroup> E getViewGroup() {
		@SuppressWarnings("unchecked")
		E result=(E)contentView;
		return result;
	}
	
	@Override protected final ViewGroup.LayoutParams newDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	@Override protected final ViewGroup.LayoutParams newLayoutParams(final AttributeSet attrs) {
		return new ViewGroup.LayoutParams(getContext(), attrs);
	}
	@Override protected final ViewGroup.LayoutParams copyLayoutParams(final ViewGroup.LayoutParams p) {
		return new ViewGroup.LayoutParams(p);
	}
	/**
	 * A WRAP_CONTENT width or height is copied as is; any other value, MATCH_PARENT or an exact
	 * size, becomes MATCH_PARENT on the content so it fills the container. With null params,
	 * content that has no params gets the default wrap-content params.
	 */
	@Override public final void setLayoutParams(final ViewGroup.LayoutParams params) {
		if (this.contentView != null) {
			ViewGroup.LayoutParams cParams;
			cParams=this.contentView.getLayoutParams();
			if (params != null) {
				if (cParams == null) cParams=copyLayoutParams(params);
				if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) cParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				else cParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) cParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				else cParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (cParams == null) cParams=newDefaultLayoutParams();
			this.contentView.setLayoutParams(cParams);
		}
		super.setLayoutParams(params);
	}
	
}//LayoutContainer
