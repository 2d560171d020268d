/*
 * Names the wheel picker's two style ids, one for the wheel and one for its text.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Styles of the wheel picker (CsWheelViewActivity2).
 */
public final class StyleRes
{
	public static final int WHEEL_STYLE = R.style.ui_wheel_style;
	public static final int WHEEL_TEXT_STYLE = R.style.ui_wheel_text_style;
}
