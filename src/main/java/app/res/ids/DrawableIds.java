package app.res.ids;

/**
 * This class contains the array IDs.
 */
public final class DrawableIds
{
	/**
	 * Despite the field name, this is an array resource, read as the link opener patterns.
	 */
	public static final int backgroundDrawable = R.array.linkOpenerPatterns;
}
