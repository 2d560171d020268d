package app.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains static utility methods for
 * arrays.
 */
public final class ArrayUtils
{
	
	/**
	 * This method returns whether the first argument is equal
	 * to any value in the array.
	 */
	public static final boolean containsInt(
		// the element
		int element,
		// the array
		int[] array)
	{
		// A null array counts as containing nothing.
		if (array == null)
			return false;
		else
		{
			for (int current : array)
			{
				if (current == element)
					return true;
			}
			
			return false;
		}
	}
	
	/**
	 * This method returns whether the first argument is part
	 * of the array.
	 */
	public static final <E> boolean containsRef(
		// the element
		E element,
		// the array
		E... array)
	{
		boolean contains = false;
		
		if (array != null)
		{
			// The loop stops at the first match.
			for (int i = 0; !contains && i < array.length; ++i)
			{
				// This compares references with ==, so equal but distinct objects do not match.
				if (element == array[i])
					contains = true;
			}
		}
		
		return contains;
	}
	
	/**
	 * This method reads an <code>int</code> value from
	 * the four bytes starting at the given position.
	 */
	public static final int readInt(
		// the array
		byte[] array,
		// the start position
		int pos)
	{
		return readInt(array, pos, false);
	}
	
	/**
	 * This method reads an <code>int</code> value from
	 * the four bytes starting at the given position,
	 * optionally in reversed byte order. Missing bytes
	 * count as <code>0</code>.
	 */
	public static final int readInt(
		// the array
		byte[] array,
		// the start position
		int pos,
		// indicates whether the values in the array are reversed
		boolean reversed)
	{
		int b1, b2, b3, b4;
		
		// The default order is little-endian: {0x01,0x02,0x03,0x04} gives 0x04030201, and reversed
		// gives 0x01020304.
		if (!reversed)
		{
			// byteAt yields 0 outside the array, so a short or null array pads with zero bytes
			// instead of throwing.
			b1 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 0);
			b2 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 8);
			b3 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 16);
			b4 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos  ), 24);
		}
		else
		{
			b4 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 24);
			b3 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 16);
			b2 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos++), 8);
			b1 = ByteUtils.shiftUnsignedLeft(byteAt(array, pos  ), 0);
		}
		
		return b1 | b2 | b3 | b4;
	}
	
	/**
	 * This method reads a little-endian <code>int</code>
	 * value from the four bytes starting at the given
	 * position.
	 */
	public static final int readIntLE(
		// the array
		byte[] array,
		// the start position
		final int pos)
	{
		// Unlike readInt, there is no bounds check: pos+3 must lie inside the array.
		return   (array[pos + 0] & 0xff)
				| ByteUtils.shiftUnsignedLeft(array[pos + 1], 8)
				| ByteUtils.shiftUnsignedLeft(array[pos + 2], 16)
				| ByteUtils.shiftUnsignedLeft(array[pos + 3], 24);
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
		// This writes little-endian and stops quietly at the array end.
		ByteUtils.writeInt(array, pos, value);
	}
	
	/**
	 * This method converts the given array to a list.
	 */
	public static final <T> List<T> toList(T[] a)
	{
		// A null array gives null, not an empty list.
		if (a != null)
		{
			List<T> list = new ArrayList<T>();
			
			for (T o : a)
				list.add(o);
			
			return list;
		}
		else
			return null;
	}
	
	/**
	 * This method concatenates the given arrays.
	 */
	public static final int[] concat(
		// the first array
		int[] first,
		// the second array
		int[] second,
		// some other arrays
		int[] ... other)
	{
		boolean hasFirst = (first != null);
		boolean hasSecond = (second != null);
		boolean hasOther = false;
		
		int firstLen = hasFirst ? first.length : 0;
		int secondLen = hasSecond ? second.length : 0;
		int otherLen = 0;
		int len;
		
		if (other != null)
		{
			// Null entries among the other arrays are skipped.
			for (int[] o : other)
			{
				if (o != null)
				{
					otherLen += o.length;
					hasOther = true;
				}
			}
		}
		
		// Null is returned only if every input is null; empty non-null arrays give an empty
		// result.
		if (!hasFirst && !hasSecond && !hasOther)
			return null;
		
		len  = firstLen + secondLen + otherLen;
		
		int[] result = new int[len];
		
		int p = 0;
		
		firstLen = (first != null) ? first.length : 0;
		
		if (firstLen > 0)
		{
			System.arraycopy(first, 0, result, p, firstLen);
			p += firstLen;
		}
		
		secondLen = (second != null) ? second.length : 0;
		
		if (secondLen > 0)
		{
			System.arraycopy(second, 0, result, p, secondLen);
			p += secondLen;
		}
		
		if (other != null)
		{
			for (int[] a : other)
			{
				len = (a != null) ? a.length : 0;
				
				if (len > 0)
				{
					System.arraycopy(a, 0, result, p, len);
					p += len;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * This method parses the given strings as integers.
	 */
	public static final int[] parseInts(String[] a)
	{
		// A null input gives an empty array, unlike toList.
		if (a != null)
		{
			int i;
			int len = a.length;
			int[] na = new int[len];
			
			for (i = 0; i < len; ++i)
				na[i] = StringUtils.parseInt(a[i]);
			
			return na;
		}
		else
			return new int[0];
	}
	
	/**
	 * This method converts the given character sequences
	 * to strings.
	 */
	public static final String[] toStrings(CharSequence[] a)
	{
		if (a != null)
		{
			int i;
			String[] b = new String[a.length];
			
			for (i = 0; i < a.length; ++i)
				b[i] = a[i].toString();
			
			return b;
		}
		else
			return new String[0];
	}
	
	/**
	 * This method copies a range from the given array.
	 */
	public static final byte[] copyOfRange(
		// the origin
		byte[] a,
		// the start index (inclusive)
		int f,
		// the length
		int len)
	{
		// A null array or a negative start or length gives null.
		if (a != null && f >= 0 && len >= 0)
		{
			byte[] p;
			
			if (len > 0)
			{
				p = new byte[len];
				
				// Bytes past the end of a come out as zero: length 5, f=3, len=4 gives a[3], a[4],
				// 0, 0.
				int t = Math.min(len, a.length - f);
				System.arraycopy(a, f, p, 0, t);
				
				for (int i = t; i < len; ++i)
					p[i] = 0;
			}
			else
				p = new byte[0];
			
			return p;
		}
		else
			return null;
	}
	
	/**
	 * This method copies the given array starting from
	 * the given position into a new array.
	 */
	public static final Object copyFrom(
		// the origin array
		Object a,
		// the start position
		int f)
	{
		// a must be an array and f must lie between 0 and its length; length 5 with f=2 copies 3
		// elements.
		int len = Array.getLength(a);
		int rl = len - f;
		Object b = Array.newInstance(a.getClass().getComponentType(), rl);
		int m = Math.min(len, rl);
		if (m > 0)
			System.arraycopy(a, f, b, 0, m);
		
		return b;
	}
	
	/**
	 * This method copies the given array starting from
	 * the given position into a new array.
	 */
	public static final int[] copyFromInt(
		// the origin array
		int[] a,
		// the start position
		int f)
	{
		return (int[])copyFrom(a, f);
	}
	
	/**
	 * This method copies the values in the range <code>[ofs,
	 * ofs+l)</code> from <code>q</code> to <code>d</code>
	 * starting from <code>dp</code>.
	 */
	public static final void copy(
		// the origin array
		byte[] q,
		// the origin offset
		int ofs,
		// the destination array
		byte[] d,
		// the destination offset
		int dp,
		// the length
		int l)
	{
		System.arraycopy(q, ofs, d, dp, l);
	}
	
	/**
	 * This method returns the values from <code>l</code> up
	 * to <code>m</code> (inclusive) in steps of <code>k</code>.
	 */
	public static final int[] range(int l, int m, int k)
	{
		int j = 0;
		List<Integer> list = new ArrayList<Integer>();;
		
		// m is included when a step lands on it: (0,10,5) gives {0,5,10}, (0,9,5) gives {0,5}. k
		// must be positive for the loop to end.
		for (j = l; j <= m; j += k)
		{
			if (j <= m)
				list.add(j);
		}
		
		return CollectionUtils.toIntArray(list);
	}
	
	/**
	 * This method fills a range of the given array with
	 * the given value.
	 */
	public static final void fill(
		// the array
		byte[] a,
		// the origin position
		int f,
		// the length
		int len,
		// the value
		byte v)
	{
		// A negative start is clipped to 0 and shortens the range: f=-2, len=5 fills indexes 0 to
		// 2.
		if (f < 0)
		{
			len += f;
			f = 0;
		}
		
		// The end is clipped to the array length.
		int to = Math.min(f + len, a.length);
		
		if (to > 0)
			Arrays.fill(a, f, to, v);
	}
	
	/**
	 * This method returns the index of the first occurrence
	 * of the given element in the given array.
	 */
	public static final int indexOf(
		// the array
		int[] array,
		// the element
		int element)
	{
		boolean idxFound = false;
		int idx = 0;
		
		if (array != null)
		{
			while (!idxFound && idx < array.length)
			{
				if (array[idx] == element)
					idxFound = true;
				else
					++idx;
			}
		}
		
		// -1 means not found, or a null array.
		return (idxFound) ? idx : -1;
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>null</code> is returned.
	 */
	public static final <E> E getOrNull(
		// the array
		E[] array,
		// the index
		int index)
	{
		return getOrDefault(array, index, null);
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>def</code> is returned.
	 */
	public static final <E> E getOrDefault(
		// the array
		E[] array,
		// the index
		int index,
		// the default return value
		E def)
	{
		// An index outside the array or a null array gives def instead of throwing.
		return (isValidIndex(array, index)) ? array[index] : def;
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>0</code> is returned.
	 */
	public static final byte byteAt(
		// the array
		byte[] array,
		// the index
		int index)
	{
		return (isValidIndex(array, index)) ? array[index] : 0;
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>0</code> is returned.
	 */
	public static final int intAt(
		// the array
		int[] array,
		// the index
		int index)
	{
		return intAtOrDefault(array, index, 0);
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>def</code> is returned.
	 */
	public static final int intAtOrDefault(
		// the array
		int[] array,
		// the index
		int index,
		// the default return value
		int def)
	{
		return (isValidIndex(array, index)) ? array[index] : def;
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>null</code> is returned.
	 */
	public static final String stringAt(
		// the array
		String[] array,
		// the index
		int index)
	{
		return stringAtOrDefault(array, index, null);
	}
	
	/**
	 * This method retrieves the value at the given index.
	 * If the array is <code>null</code> or the index is
	 * invalid, <code>def</code> is returned.
	 */
	public static final String stringAtOrDefault(
		// the array
		String[] array,
		// the index
		int index,
		// the default return value
		String def)
	{
		return (isValidIndex(array, index)) ? array[index] : def;
	}
	
	/**
	 * This method returns the size of the given array.
	 * <code>null</code> is considered as empty array.
	 */
	public static final int sizeOf(byte[] a)
	{
		return (a != null) ? a.length : 0;
	}
	
	/**
	 * This method returns the size of the given array.
	 * <code>null</code> is considered as empty array.
	 */
	public static final int sizeOf(float[] a)
	{
		return (a != null) ? a.length : 0;
	}
	
	/**
	 * This method returns the size of the given array.
	 * <code>null</code> is considered as empty array.
	 */
	public static final int sizeOf(Object[] a)
	{
		return (a != null) ? a.length : 0;
	}
	
	/**
	 * This method returns whether the given index is a
	 * valid index for the specified array.
	 */
	public static final boolean isValidIndex(
		// the array
		byte[] array,
		// the index
		int index)
	{
		return array != null && index >= 0 && index < array.length;
	}
	
	/**
	 * This method returns whether the given index is a
	 * valid index for the specified array.
	 */
	public static final boolean isValidIndex(
		// the array
		int[] array,
		// the index
		int index)
	{
		return array != null && index >= 0 && index < array.length;
	}
	
	/**
	 * This method returns whether the given index is a
	 * valid index for the specified array.
	 */
	public static final boolean isValidIndex(
		// the array
		Object[] array,
		// the index
		int index)
	{
		return array != null && index >= 0 && index < array.length;
	}
	
	/**
	 * This method indicates whether the given array is empty
	 * or <code>null</code>.
	 */
	public static final boolean isEmpty(byte[] array)
	{
		return array == null || array.length == 0;
	}
	
	/**
	 * This method indicates whether the given array is empty
	 * or <code>null</code>.
	 */
	public static final boolean isEmpty(int[] array)
	{
		return array == null || array.length == 0;
	}
	
	/**
	 * This method indicates whether the given array is empty
	 * or <code>null</code>.
	 */
	public static final boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}
}
