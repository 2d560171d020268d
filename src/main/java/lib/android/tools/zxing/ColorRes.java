/*
 * Gathers six colour resource ids under one class, so the scanner's drawing code can refer to them
 * without naming R.
 */
package lib.android.tools.zxing;

import de.zentedor.dehoust.app.R;

/**
 * Colours of the scanner's viewfinder and of the result markers.
 */
public final class ColorRes {
	public static final int MASK_COLOR = R.color.zxing_viewfinder_mask;
	public static final int LASER_COLOR = R.color.zxing_viewfinder_laser;
	public static final int RESULT_COLOR = R.color.zxing_result_view;
	public static final int FRAME_COLOR = R.color.zxing_viewfinder_frame;
	public static final int POINT_COLOR = R.color.zxing_possible_result_points;
	public static final int BORDER_COLOR = R.color.zxing_result_border;
}
