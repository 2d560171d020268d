package app.util;

/**
 * This class contains static utility methods for colours.
 */
public final class ColorUtils
{
	/**
	 * This method returns the alpha value associated to the
	 * given colour.
	 */
	public static final int alphaOf(int color)
	{
		// The unsigned shift makes opaque 0xFF000000 give 255 rather than a negative value.
		return (color & 0xff000000) >>> 24;
	}
	
	/**
	 * This method returns the colour composed of the rgb
	 * parts of the original and an additional alpha value.
	 */
	public static final int withAlpha(int color, int alpha)
	{
		// Only the low 8 bits of alpha survive the shift; withAlpha(0xFF112233, 0x80) gives
		// 0x80112233.
		return (0x00ffffff & color) | (alpha << 24);
	}
	
	/**
	 * This method returns whether the given colour is opaque.
	 */
	public static final boolean isOpaque(int color)
	{
		return alphaOf(color) == 0xFF;
	}
}
