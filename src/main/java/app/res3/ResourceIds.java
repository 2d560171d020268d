package app.res3;

import de.zentedor.dehoust.app.R;

/**
 * Drawables of the scan history view.
 */
public final class ResourceIds {
	/** The divider between history rows. */
	public static final int iconId = R.drawable.zxing_history_divider;
}
