/*
 * Names three dimension ids for primary size, border and spacing. Each holds an id rather than a
 * size, so read it through Resources.getDimension or getDimensionPixelSize.
 */
package app.res;

import de.zentedor.dehoust.app.R;

/**
 * The dimension resources DrawOptions starts from.
 */
public final class DrawDefaults
{
    public static final int primary = R.dimen.base_draw_primary;
    public static final int border = R.dimen.base_draw_border;
    public static final int spacing = R.dimen.base_draw_spacing;
}
