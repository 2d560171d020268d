package app.util;

import app.article.ParserDebug;

/**
 * This class contains static utility methods for byte
 * operations.
 * Utility Class for byte-Array/byte.
 */
@SuppressWarnings("WeakerAccess")
public final class ByteUtils
{
	/**
	 * This method returns the unsigned value associated to
	 * the given byte.
	 */
	public static final int toUnsignedInt(byte b)
	{
		return b & 0xFF;
	}
	
	/**
	 * This method returns the unsigned version of the given
	 * byte value.
	 */
	public static final int unsignedValue(byte value)
	{
		return value & 0xff;
	}
	
	/**
	 * This method retrieves the value at an unsigned byte
	 * index from the given array.
	 */
	public static final byte byteAtUnsigned(
		// the array
		byte[] array,
		// the index
		byte index)
	{
		return ArrayUtils.byteAt(array, toUnsignedInt(index));
	}
	
	/**
	 * This method retrieves the value at an unsigned byte
	 * index from the given array.
	 */
	public static final int intAtUnsigned(
		// the array
		int[] array,
		// the index
		byte index)
	{
		return ArrayUtils.intAt(array, toUnsignedInt(index));
	}
	
	/**
	 * This method returns the given byte with every bit
	 * inverted.
	 */
	public static final byte reverseBits(byte b)
	{
		// The result equals ~b, e.g. 0x0F gives 0xF0. For bit 7, a is negative, and the byte sum
		// wraps to the right value.
		byte ret = 0;
		byte a;
		
		for (int i = 7; i >= 0; --i)
		{
			a = (byte)(1 << i);
			
			ret += (b & a) ^ a;
		}
		
		return ret;
	}
	
	/**
	 * This method shifts the given value.
	 */
	public static final int shiftLeft(
		// the value
		int a,
		// the number of times
		int b)
	{
		return a << b;
	}
	
	/**
	 * This method shifts the unsigned value of the given
	 * byte to the left.
	 */
	public static final int shiftUnsignedLeft(
		// the byte
		byte a,
		// the number of times
		int b)
	{
		// Masking first stops sign extension: (byte)0x80 shifted by 8 gives 0x8000, not
		// 0xFFFF8000.
		return (a & 0xFF) << b;
	}
	
	/**
	 * This method shifts the given value to the right,
	 * filling with zeros.
	 */
	public static final int unsignedShiftRight(
		// the value
		int a,
		// the number of times
		int b)
	{
		return a >>> b;
	}
	
	/**
	 * This method writes an <code>int</code> value in the
	 * array.
	 */
	public static final void writeInt(
		// the array
		byte[] array,
		// the start position
		int pos,
		// the value
		int value)
	{
		writeIntOrdered(array, pos, value, false);
	}
	
	/**
	 * This method writes an <code>int</code> value in the
	 * array.
	 */
	public static final void writeIntOrdered(
		// the array
		byte[] array,
		// the start position
		int pos,
		// the value
		int value,
		// indicates whether the values have to be reversed
		boolean reverse)
	{
		String m = null;
		
		if (array != null)
		{
			// At most four bytes are written, and fewer near the end: length 6 and pos 4 write
			// only the two low-order bytes.
			int mx = Math.min(4, array.length - pos) - 1;
			
			if (mx >= 0)
			{
				int i;
				
				if (reverse)
				{
					// The reversed order writes the most significant byte first.
					for (i = 0; i <= mx; ++i)
						array[pos + i] = (byte)unsignedShiftRight(value, 32 - (i + 1) * 8);
				}
				else
				{
					// The default order writes the least significant byte first.
					for (i = 0; i <= mx; ++i)
						array[pos + i] = (byte)unsignedShiftRight(value, i * 8);
				}
			}
			else
				m = "writeIntInArray: array is invalid: " +
						"ln: " + array.length + ", pos: " + pos + ", " +
						"val: " + value + "rev: " + reverse;
		}
		else
			m = "writeIntInArray: array is null:" +
					"pos: " + pos + ", " +
					"val: " + value + "rev: " + reverse;
		
		// Invalid input is only logged, and only when debugging; nothing is thrown.
		if (m != null)
		{
			if (ParserDebug.debug)
				ParserDebug.logInfo(ByteUtils.class, m);
		}
	}
	
	/**
	 * This method writes an <code>int</code> value in
	 * little-endian order in the array.
	 */
	public static final void writeIntLE(
		// the array
		byte[] array,
		// the start position
		final int pos,
		// the value
		final int value)
	{
		// There is no bounds check: pos+3 must lie inside the array.
		array[pos + 0] = (byte)(value       );
		array[pos + 1] = (byte)(value >>>  8);
		array[pos + 2] = (byte)(value >>> 16);
		array[pos + 3] = (byte)(value >>> 24);
	}

    /**
     * Converts bytes to integer (little-endian).
     * */
    public final static int bytesToInt(final byte[] value) {

        int res = 0;
        // Little-endian, so {0x01, 0x02} gives 513. sh overflows to 0 after four bytes, so later
        // bytes add nothing.
        for (int i = 0, sh = 1; i < value.length; i++, sh *= 1 << 8) {
            res += (value[i] & 0xFF) * sh;
        }

        return res;
    }
}
