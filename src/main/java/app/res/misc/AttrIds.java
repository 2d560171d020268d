package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * This object contains the attribute IDs.
 */
public final class AttrIds
{
	/** the attributes */
	public static final int attrTheme = R.attr.attrTheme;
	/**
	 * These fields only alias generated attribute IDs; renamed attributes must be updated here.
	 */
	public static final int attrLayout = R.attr.attrLayout;
	/** CsRelativeLayout */
	public static final int[] CS_RELATIVE_LAYOUT = R.styleable.CsRelativeLayout;
	public static final int TAB_ORDER_BEGIN = R.styleable.CsRelativeLayout_csTabOrderBegin;
	public static final int ATTR_CORNER_RADIUS = R.styleable.CsRelativeLayout_csCornerRadius;
	public static final int ATTR_BORDER_COLOR = R.styleable.CsRelativeLayout_csBorderColor;
	public static final int ATTR_BORDER_WIDTH = R.styleable.CsRelativeLayout_csBorderWidth;
	public static final int ATTR_ENABLED = R.styleable.CsRelativeLayout_csEnabled;
	/** CsScrollView */
	public static final int[] CS_SCROLL_VIEW = R.styleable.CsScrollView;
	public static final int ATTR_SCROLL_HELPER = R.styleable.CsScrollView_csScrollHelper;
	public static final int ATTR_SCROLL_HELPER_STYLE = R.styleable.CsScrollView_csScrollHelperStyle;
	public static final int ATTR_SCROLLABLE = R.styleable.CsScrollView_csScrollable;
}
