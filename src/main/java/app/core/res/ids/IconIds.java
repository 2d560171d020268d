/*
 * Resource ids of the checklist info icons, one constant per drawable, taken from the generated R
 * class so that callers refer to the icons through this class. Nothing here is computed; each
 * value is the generated id itself.
 */
package app.core.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Icons shown by the checklist info buttons.
 */
public final class IconIds
{
	/**
	 * Each constant takes the id of the drawable whose name ends in the same suffix. Removing or
	 * renaming that drawable makes this class fail to compile, which points to the broken line
	 * here rather than to a caller.
	 */
	public static final int iconLowerB0 = R.drawable.cscl_info_lowerb0;
	public static final int iconLowerF0 = R.drawable.cscl_info_lowerf0;
	public static final int iconLowerH = R.drawable.cscl_info_lowerh;
	public static final int iconLowerH0 = R.drawable.cscl_info_lowerh0;
	public static final int iconLowerT0 = R.drawable.cscl_info_lowert0;
	public static final int iconLowerT2 = R.drawable.cscl_info_lowert2;
	public static final int iconLowerY = R.drawable.cscl_info_lowery;
	public static final int iconU = R.drawable.cscl_info_u;
	public static final int iconUpperA = R.drawable.cscl_info_uppera;
	public static final int iconUpperB = R.drawable.cscl_info_upperb;
	public static final int iconUpperC = R.drawable.cscl_info_upperc;
	public static final int iconUpperH = R.drawable.cscl_info_upperh;
	public static final int iconUpperJK = R.drawable.cscl_info_upperjk;
	public static final int iconUpperM1 = R.drawable.cscl_info_upperm1;
	public static final int iconUpperM2 = R.drawable.cscl_info_upperm2;
	public static final int iconUpperM4 = R.drawable.cscl_info_upperm4;
	public static final int iconUpperM5 = R.drawable.cscl_info_upperm5;
	public static final int iconUpperN = R.drawable.cscl_info_uppern;
	public static final int iconUpperO = R.drawable.cscl_info_uppero;
	public static final int iconUpperP = R.drawable.cscl_info_upperp;
	public static final int iconUpperS = R.drawable.cscl_info_uppers;
	public static final int iconUpperX = R.drawable.cscl_info_upperx;
}
