package de.zentedor.dehoust.app.attrs;

import de.zentedor.dehoust.app.R;

/**
 * Styleable arrays of the app's own views; their callers read the entries by position.
 */
public final class AttributeIds {
	/** 0 = single line, 1 = name, 2 = tab order */
	public static final int[] inputViewAttrs = R.styleable.UiInputView;
	/** 0 = small text, 1 = image, 2 = description */
	public static final int[] startIconViewAttrs = R.styleable.UiStartIconView;
}
