/*
 * Holds the scan history view's styleable array and the indexes of its three attributes as
 * constants for reading layout attributes.
 */
package app.res3;

import de.zentedor.dehoust.app.R;

/**
 * Layout attributes of the scan history view.
 */
public final class AttrIds {
	public static final int[] STYLEABLE = R.styleable.CsZxingHistoryView;
	public static final int MAX_ENTRIES = R.styleable.CsZxingHistoryView_zxMaxEntries;
	public static final int ORDER_TYPE = R.styleable.CsZxingHistoryView_zxOrderType;
	public static final int CONFIRM_MESSAGE = R.styleable.CsZxingHistoryView_zxConfirmMessage;
}
