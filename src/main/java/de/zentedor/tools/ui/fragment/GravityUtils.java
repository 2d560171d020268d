/*
 * Thin static wrappers around the android.view.Gravity masks; none of them keeps state.
 */
package de.zentedor.tools.ui.fragment;

import android.content.res.TypedArray;
import android.view.Gravity;

/**
 * Reads and splits android.view.Gravity values.
 */
public final class GravityUtils
{
	/**
	 * @return the gravity at index, or defaultValue when the array has none there
	 */
	public static final int readGravity(TypedArray array, int index, int defaultValue)
	{
		return array.getInt(index, defaultValue);
	}

	public static final int horizontalOf(int gravity)
	{
		// Example: Gravity.CENTER (0x11) masked with 0x07 gives CENTER_HORIZONTAL (0x01).
		return gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	public static final int verticalOf(int gravity)
	{
		return gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}

	/**
	 * @return true if every bit of flag is set in gravity
	 */
	public static final boolean hasFlag(int gravity, int flag)
	{
		// Unlike hasGravity, all bits must match: for LEFT (3) and RIGHT (5), hasFlag is false
		// while hasGravity is true, because they share the bit 1. A flag of 0 always gives true.
		return (gravity & flag) == flag;
	}

	/**
	 * @return true if gravity has any bit of mask
	 */
	public static final boolean hasGravity(int gravity, int mask)
	{
		return (gravity & mask) != 0;
	}
}
