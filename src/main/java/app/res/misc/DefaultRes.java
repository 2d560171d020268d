/*
 * Holds the row arrow and default background drawable ids. The background id is the same as
 * DrawableRes.DEFAULT_BACKGROUND.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Default drawables of CsSimpleRowView.
 */
public final class DefaultRes
{
	public static final int DEFAULT_ARROW = R.drawable.ui_row_arrow;
	public static final int DEFAULT_BACKGROUND = R.drawable.ui_default_background;
}
