/*
 * Relative layout that routes every addView call into an inner container created on first use, so
 * added or inflated children live inside that container instead of directly in this view. The
 * passThrough flag is turned off while the container itself is added. setLayoutParams keeps the
 * container's width and height in step with this view's own params.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WrapperRelativeLayout extends CsRelativeLayout {
	private ViewGroup container = null;
	/**
	 * True in normal use; false only while getContainer adds the container, so those calls reach
	 * the superclass.
	 */
	private boolean passThrough = true;

	public WrapperRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int getHeightParam(final ViewGroup.LayoutParams params) {
		// Only WRAP_CONTENT is mirrored; missing params or any other height, including a fixed
		// size such as 120, give MATCH_PARENT.
		return (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private final int getChildHeightParam() {
		return getHeightParam(getLayoutParams());
	}

	private final int getChildWidthParam() {
		return getWidthParam(getLayoutParams());
	}

	/**
	 * the container will be created as an inner child view at first usage.
	 */
	private final ViewGroup getContainer() {
		if (container == null) {
			// The superclass addView overloads call other addView overloads, which are overridden
			// here; with passThrough off those calls go to the superclass instead of adding the
			// container into itself.
			final boolean passThrough = this.passThrough;
			this.passThrough = false;
			// The container's size mirrors this view's params as they are at creation;
			// setLayoutParams keeps it updated afterwards.
			super.addView(container = createContainer(), getChildWidthParam(), getChildHeightParam());
			this.passThrough = passThrough;
		}
		return container;
	}

	private static final int getWidthParam(final ViewGroup.LayoutParams params) {
		return (params == null || params.width != ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final void addView(final View child) {
		if (passThrough) {
			getContainer().addView(child);
		} else {
			super.addView(child);
		}
	}

	@Override
	public final void addView(final View child, final int index) {
		if (passThrough) {
			getContainer().addView(child, index);
		} else {
			super.addView(child, index);
		}
	}

	@Override
	public final void addView(final View child, final int width, final int height) {
		if (passThrough) {
			getContainer().addView(child, width, height);
		} else {
			super.addView(child, width, height);
		}
	}

	@Override
	public final void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
		if (passThrough) {
			getContainer().addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public final void addView(final View child, final ViewGroup.LayoutParams params) {
		if (passThrough) {
			getContainer().addView(child, params);
		} else {
			super.addView(child, params);
		}
	}

	/**
	 * Override this method to provide a specialized layout implementation as the container
	 * 
	 * @return the container instance to host {@code this} child layout children
	 */
	protected RelativeLayout createContainer() {
		return new RelativeLayout(getContext());
	}

	@Override
	public final void setLayoutParams(final ViewGroup.LayoutParams params) {
		// Before the container exists there is nothing to sync. If the width changed, both
		// dimensions are updated in one call; otherwise the height is updated only when it
		// differs, which avoids needless container updates.
		if (container != null) {
			final ViewGroup.LayoutParams cp = container.getLayoutParams();
			if (cp != null) {
				final int wp = getWidthParam(params);
				if (wp != cp.width) {
					cp.width = wp;
					cp.height = getHeightParam(params);
					container.setLayoutParams(cp);
				} else {
					final int hp = getHeightParam(params);
					if (cp.height != hp) {
						cp.height = hp;
						container.setLayoutParams(cp);
					}
				}
			}
		}
		super.setLayoutParams(params);
	}
}
