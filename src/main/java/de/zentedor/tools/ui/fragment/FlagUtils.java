/*
 * Static bit-mask helpers: two fixed masks, a test that all given bits are set, and a TypedArray
 * integer read with a default.
 */
package de.zentedor.tools.ui.fragment;

public class FlagUtils
{
	public static final int maskFirst(int value)
	{
		return (value & 21);
	}

	public static final int maskSecond(int value)
	{
		return (value & 42);
	}

	public static final boolean hasFlags(int value, int flags)
	{
		// hasFlags(6, 2) is true; hasFlags(6, 3) is false because bit 1 is missing.
		return ((value & flags) == flags);
	}

	public static final int getIntAttr(android.content.res.TypedArray arr, int index, int defaultValue)
	{
		return arr.getInt(index, defaultValue);
	}
}
