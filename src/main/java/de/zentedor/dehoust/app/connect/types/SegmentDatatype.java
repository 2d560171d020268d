package de.zentedor.dehoust.app.connect.types;

/**
 * The data type of a device setting; the number is the ordinal (Question stores it so).
 */
public enum SegmentDatatype {
	/**
	 * The ordinals are the stored numbers, so the order of the constants must stay fixed. E.g. 4
	 * gives SegmentDatatypeFloat, 9 gives SegmentDatatypeIntPlusMinus, and 10 falls back to
	 * SegmentDatatypeBool.
	 */
	SegmentDatatypeBool, SegmentDatatypeByte, SegmentDatatypeInt, SegmentDatatypeLong, SegmentDatatypeFloat, SegmentDatatypeDouble, SegmentDatatypeDateTime, SegmentDatatypeDate, SegmentDatatypeString, SegmentDatatypeIntPlusMinus;

	/** The constant of the given number (its position above); unknown numbers give the first one. */
	public static SegmentDatatype fromValue(final int value) {
		final SegmentDatatype[] all = values();
		return (value >= 0 && value < all.length) ? all[value] : all[0];
	}
}
