/*
 * Relative layout that inflates the layout given by getLayoutId into itself while it is being
 * constructed. It can also restrict instance state saving and restoring to itself, leaving out its
 * children.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import app.article.ParserDebug;

public abstract class InflatingRelativeLayout extends CsRelativeLayout {
	private static final int[] styleAttrs = null;

	protected InflatingRelativeLayout(final Context context) {
		super(context);
		applyAttributes(BaseLayout.obtainContextAttributes(getContext(), styleAttrs));
	}

	protected InflatingRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(BaseLayout.obtainStyledAttributes(getContext(), attrs, styleAttrs));
	}

	private final void applyAttributes(final TypedArray attrs) {
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers; any value it reads from such fields is not yet set.
		final int layoutId = getLayoutId();
		if (layoutId != 0) {
			// Inflating with this as root attaches the inflated views as children of this layout.
			View.inflate(getContext(), layoutId, this);
		}
	}

	/**
	 * @return the layout resource Id to inflate, 0 means no layout
	 */
	protected abstract int getLayoutId();

	@Override
	protected final void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "dispatchRestoreInstanceState");
		}
		// When false, children's state is neither saved nor restored and only this view's own
		// state is handled; save and restore test the same flag so both sides stay symmetric.
		if (shouldRestoreChildren()) {
			super.dispatchRestoreInstanceState(container);
		} else {
			super.dispatchThawSelfOnly(container);
		}
	}

	@Override
	protected final void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "dispatchSaveInstanceState");
		}
		if (shouldRestoreChildren()) {
			super.dispatchSaveInstanceState(container);
		} else {
			super.dispatchFreezeSelfOnly(container);
		}
	}

	protected boolean shouldRestoreChildren() {
		return true;
	}
}
