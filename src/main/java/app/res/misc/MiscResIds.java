/*
 * Both fields hold colour resource ids, so read them as colours, for example with getColor, not as
 * style ids.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Default colours of a picker model (FormElement): the background behind the wheels and the text
 * of the title and buttons.
 */
public final class MiscResIds
{
	public static final int LABEL_STYLE_RES = R.color.ui_wheel_background;
	public static final int VALUE_STYLE_RES = R.color.ui_wheel_text;
}
