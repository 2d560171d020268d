package app.res.misc;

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
}
