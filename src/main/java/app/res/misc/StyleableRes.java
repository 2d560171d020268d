/*
 * Exposes the CsImageTextView attribute array and the positions of its text, text colour, left and
 * right image and background attributes. Pass the array to obtainStyledAttributes, and each index
 * to a matching TypedArray getter.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Styleable of ImageTextView (res/values/attrs_ui.xml).
 */
public final class StyleableRes
{
	public static final int[] IMAGE_TEXT_STYLE = R.styleable.CsImageTextView;
	public static final int TEXT_ATTR = R.styleable.CsImageTextView_csItText;
	public static final int TEXT_COLOR_ATTR = R.styleable.CsImageTextView_csItTextColor;
	public static final int IMAGE_LEFT_ATTR = R.styleable.CsImageTextView_csItImageLeft;
	public static final int IMAGE_RIGHT_ATTR = R.styleable.CsImageTextView_csItImageRight;
	public static final int BACKGROUND_ATTR = R.styleable.CsImageTextView_csItBackground;
}
