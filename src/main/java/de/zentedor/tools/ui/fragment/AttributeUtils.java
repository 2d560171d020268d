/*
 * Reads an integer attribute and keeps only its low 12 bits, so a stored 0x1234 comes back as
 * 0x234.
 */
package de.zentedor.tools.ui.fragment;

import android.content.res.TypedArray;

public final class AttributeUtils
{

	public static final int getMaskedInt(TypedArray typed, int attributeId, int defaultValue)
	{
		int value = applyMask(typed.getInt(attributeId, defaultValue));
		return value;
	}

	public static final int applyMask(int attribute)
	{
		attribute = ((attribute & 0xfff));
		return attribute;
	}

}
