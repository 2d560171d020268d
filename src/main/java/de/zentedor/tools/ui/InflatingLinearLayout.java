/*
 * Both constructors call inflateContent right after super; it inflates getLayoutId's layout with
 * this layout as the parent, so its views become direct children.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A CsLinearLayout that inflates its layout (getLayoutId) into itself from the constructor, so a
 * subclass's getLayoutId runs before that subclass's own fields are initialized.
 */
public abstract class InflatingLinearLayout extends CsLinearLayout {

	protected InflatingLinearLayout(final Context context) {
		super(context);
		inflateContent();
	}

	protected InflatingLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflateContent();
	}

	private final void inflateContent() {
		final int layoutId = getLayoutId();
		// 0 skips inflation and leaves the layout empty, for a subclass that adds views itself.
		if (layoutId != 0) {
			View.inflate(getContext(), layoutId, this);
		}
	}

	/**
	 * @return the layout resource Id to inflate, 0 means no layout
	 */
	protected abstract int getLayoutId();
}
