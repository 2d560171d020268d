package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.events.ParcelableItem;
import app.util.EnumUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Static helper methods for writing and reading values in a
 * {@link android.os.Parcel}.
 */
public final class ParcelUtils {

	/**
	 * Holds 32 enum ordinals as a bit mask. When packed into a <code>long</code>,
	 * the top bit stores the sign, the remaining high 32 bits the chunk index and
	 * the low 32 bits the mask.
	 */
	private static final class BitChunk {

		private final boolean negative;
		private final int index;
		private int bits = 0;

		/**
		 * The value must be 0 to 31. Java uses only the low five bits of a shift count, so 32
		 * would set bit 0 again.
		 */
		final void setBit(final int value) {
			this.bits |= (1 << value);
		}

		/**
		 * Reverses toLong. The top bit is the sign flag, the next 31 bits are the chunk index and
		 * the low 32 bits are the mask. The top bit is cleared before shifting, so the index
		 * always comes out non-negative.
		 */
		BitChunk(final long bitData) {
			this.negative = (bitData & 0x8000000000000000L) == 0x8000000000000000L;
			long newVal = bitData & 0x7FFFFFFFFFFFFFFFL;

			this.index = (int) ((newVal) >>> 32);

			this.bits = (int) (newVal);
		}

		final long toLong() {
			long longNeg = 0x8000000000000000L;
			// The int is masked to 32 bits before widening. Without the mask, a set bit 31 would
			// sign-extend into the upper half and overwrite the index and the sign flag. For
			// ordinal 37 (chunk 1, bit 5) the result is 0x0000000100000020.
			long longVal = this.bits & 0xFFFFFFFFL;
			longVal = this.negative ? longVal | longNeg : longVal;
			longVal = longVal | highBits();
			return longVal;
		}

		private static final int bitMask(final int index) {
			return 1 << index;
		}

		BitChunk(final int index, final boolean negative) {
			this.index = index;
			this.negative = negative;
		}

		private final int toValue(final int value) {
			final int val = index * 32 + value;
			// Rebuilds the ordinal from index * 32 + bit. For a negative chunk the sign bit is
			// restored, undoing the mask applied in EnumBitSet.setBit.
			return negative ? (0x80000000 | val) : val;
		}

		/**
		 * For bit 31 the mask is negative as an int. The equality test still holds because both
		 * sides carry the same bit pattern.
		 */
		private final boolean isBitSet(final int value) {
			final int mask = bitMask(value);
			return (bits & mask) == mask;
		}

		/**
		 * Returns the first set bit at or after index, or 32 when none remains; 32 ends the loop
		 * in addEnumsTo.
		 */
		private final int nextSetBit(int index) {
			while (index < 32 && !isBitSet(index))
				index++;
			return index;
		}

		private final long highBits() {
			// The index is never negative here, so shifting it up leaves the top bit free for the
			// negative flag.
			return ((long) this.index) << 32;
		}

		/**
		 * Visits the set bits in ascending order. Each rebuilt ordinal is resolved with
		 * findByOrdinalOrDefault before being added to the target.
		 */
		final <E extends Enum<E>> void addEnumsTo(final EnumSet<E> target, final E[] values) {
			int index = 0;
			do {
				index = nextSetBit(index);
				if (index <= 31) {
					target.add((EnumUtil.findByOrdinalOrDefault(values, toValue(index))));
					index++;
				}
			} while (index <= 31);
		}

		/**
		 * A chunk is identified by both index and sign, so a positive and a negative value with
		 * the same index live in different chunks.
		 */
		final boolean matches(final int index, final boolean negative) {
			return this.index == index && this.negative == negative;
		}
	}

	/**
	 * The ordinals of an EnumSet held as 32-bit chunks, written to a Parcel as a chunk count
	 * followed by one long per chunk.
	 */
	public static final class EnumBitSet extends ArrayList<BitChunk> implements ParcelableItem {

		public static final Creator<EnumBitSet> CREATOR = new ParcelableItemCreator<EnumBitSet>() {

			@Override
			protected final EnumBitSet newInstance() {
				return new EnumBitSet();
			}

			@Override
			public final EnumBitSet[] newArray(int size) {
				return new EnumBitSet[size];
			}

		};

		private final BitChunk findChunk(int index, boolean negative) {
			for (BitChunk chunk : this) {
				if (chunk.matches(index, negative))
					return chunk;
			}
			return null;
		}

		/**
		 * setBit creates chunks only through here. This keeps one chunk per index and sign pair,
		 * so each ordinal maps to exactly one bit.
		 */
		private final BitChunk getOrCreateChunk(int index, boolean negative) {
			BitChunk result = findChunk(index, negative);
			if (result == null) {
				result = new BitChunk(index, negative);
				add(result);
			}
			return result;
		}

		final <E extends Enum<E>> void addAllTo(final EnumSet<E> result, final E[] values) {
			for (BitChunk chunk : this) {
				chunk.addEnumsTo(result, values);
			}
		}

		/**
		 * Splits an ordinal into a chunk index and a bit position; for example, 37 gives chunk 1,
		 * bit 5. A negative value has its sign bit cleared and goes into a separate chunk marked
		 * negative. toValue sets the sign bit again, so -1 lands in chunk 67108863, bit 31, and
		 * reads back as -1.
		 */
		final void setBit(int ordinal) {
			boolean negative = ordinal < 0;
			if (negative)
				ordinal = ordinal & 0x7FFFFFFF;
			int index = ordinal / 32;
			int value = ordinal % 32;
			BitChunk chunk = getOrCreateChunk(index, negative);
			chunk.setBit(value);
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void readFromParcel(Parcel source) {
			// Reads the layout writeToParcel produces: a count, then one long per chunk. Chunks
			// are appended to any the list already holds.
			int len = readIntValue(source);
			for (int i = 0; i < len; i++) {
				add(new BitChunk(readLongValue(source)));
			}
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			// The count goes first so the reader knows how many longs follow. Chunks are written
			// in the order they were created.
			writeIntValue(dest, size());
			for (BitChunk chunk : this) {
				writeLongValue(dest, chunk.toLong());
			}

		}
	}

	/**
	 * A null set yields null, which writeEnumSet passes on as a null Parcelable. An empty set
	 * yields a bit set with no chunks, so empty and null stay distinct after reading.
	 */
	static final <E extends Enum<E>> EnumBitSet enumSetToBits(final EnumSet<E> value) {
		EnumBitSet result = null;
		if (value != null) {
			result = new EnumBitSet();
			for (E e : value) {
				result.setBit(e.ordinal());
			}
		}
		return result;
	}

	/**
	 * Returns null when bits is null or the constants cannot be resolved. Otherwise returns a new
	 * set with every ordinal in bits.
	 */
	static final <E extends Enum<E>> EnumSet<E> readEnumSetBits(final EnumBitSet bits, final Class<E> clazz) {
		if (bits == null)
			return null;
		final E[] all = EnumUtil.getEnumConstants(clazz);
		if (all == null)
			return null;
		final EnumSet<E> result = EnumUtil.newEnumSet(clazz);
		bits.addAllTo(result, all);
		return result;
	}

	/**
	 * Writes a <code>Collection</code> of {@link Parcelable} objects or
	 * <code>null</code>. Same as {@link #writeParcelableCollectionOrNull}.
	 * 
	 * @param dest the destination Parcel.
	 * @param collection the source <code>Collection</code> to write.
	 * 
	 */
	public static final <T extends Parcelable> void writeParcelableCollectionAlt(final Parcel dest, final Collection<T> collection) {
		writeParcelableCollectionOrNull(dest, collection);
	}

	/**
	 * Writes a list of <code>Enum</code> ordinal values to the given
	 * destination. Internally, this method only calls
	 * {@link #writeEnumOrdinal(Parcel, Enum)}. See this method for details. If
	 * the given list is <code>null</code>, a value of <code>-1</code> will be
	 * written to the Parcel.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param list
	 *        the list to write.
	 */
	public static final void writeEnumList(final Parcel dest, final List<Enum<?>> list) {
		// -1 marks null so a reader can tell it from an empty list, which writes 0. Every element
		// must be non-null, because writeEnumOrdinal calls ordinal() on it.
		if (list == null) {
			writeIntValue(dest, -1);
		}
		else {
			writeIntValue(dest, list.size());
			for (final Enum<?> item : list)
				writeEnumOrdinal(dest, item);
		}
	}

	/**
	 * Writes an array of <code>Enum</code> ordinal values to the given
	 * destination. Internally, this method only calls
	 * {@link #writeEnumOrdinal(Parcel, Enum)}. See this method for
	 * details. If the given array is <code>null</code>, a value of
	 * <code>-1</code> will be written to the Parcel.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param array
	 *        the array to write.
	 */
	public static final void writeEnumArray(final Parcel dest, final Enum<?>[] array) {
		// Same layout as writeEnumList: -1 for null, otherwise the length followed by one ordinal
		// per element.
		if (array == null) {
			writeIntValue(dest, -1);
		}
		else {
			writeIntValue(dest, array.length);
			for (final Enum<?> item : array)
				writeEnumOrdinal(dest, item);
		}
	}

	/**
	 * Writes a <code>byte</code> value to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value to write.
	 */
	public static final void writeByteValue(final Parcel dest, final byte value) {
		dest.writeByte(value);
	}

	/**
	 * Writes a {@link Date} value to the given destination. The parameter
	 * <code>date</code> is allowed to be <code>null</code>. A presence flag is
	 * written first, followed by the time if the date is not <code>null</code>.
	 * 
	 * @param dest the destination Parcel.
	 * @param date the date to write.
	 * 
	 */

	public static final void writeDate(final Parcel dest, final Date date) {
		// The reader must mirror this order: the flag byte first, then the time in milliseconds
		// only when the flag is set.
		if (date == null) {
			writeFlag(dest, false);
		}
		else {
			writeFlag(dest, true);
			writeLongValue(dest, date.getTime());
		}
	}

	/**
	 * Writes a {@link Float} value or <code>null</code>. A presence flag is
	 * written first, followed by the value if it is not <code>null</code>.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value to write.
	 * 
	 * @see #readFloat(Parcel)
	 */

	public static final void writeFloatNullable(final Parcel dest, final Float value) {
		// Same layout as writeDate: a flag byte, then the float only when present. readFloat reads
		// it back.
		if (value == null) {
			writeFlag(dest, false);
		}
		else {
			writeFlag(dest, true);
			dest.writeFloat(value);
		}
	}

	/**
	 * Writes a <code>boolean</code> value to the given destination. Internally,
	 * this wrapper method transforms the given boolean value into a flag value
	 * (a byte) which is then written as is.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the <code>boolean</code> value to write.
	 * 
	 * @see Parcel#writeByte(byte)
	 */

	public static final void writeFlag(final Parcel dest, final boolean value) {
		dest.writeByte((byte) (value ? 1 : 0));
	}

	/**
	 * Reads a <code>boolean</code> value from the given source. Internally,
	 * this wrapper method reads a <code>byte</code> value and returns
	 * <code>true</code> only in case the value is <code>1</code>.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the <code>boolean</code> value.
	 * 
	 * @see #writeFlag(Parcel, boolean)
	 */

	public static final boolean readFlag(final Parcel source) {
		// Any byte other than 1, including the 2 that writeBooleanObject writes for false, reads
		// as false.
		return source.readByte() == 1;
	}

	/** Reads an integer value from the Parcel and returns it as a primitive value. */

	public static final int readIntValue(final Parcel source) {
		return source.readInt();
	}

	/**
	 * Reads a long value from the Parcel and returns it as a primitive value.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the long value.
	 */

	public static final long readLongValue(final Parcel source) {
		return source.readLong();
	}

	/**
	 * Reads a long field from the Parcel. Internally, this method reads a
	 * <code>boolean</code> value (the 'null' flag for a <code>Long</code>
	 * parameter) and then either calls {@link #readLongValue(Parcel)} or
	 * returns <code>null</code>.
	 *
	 */

	public static final Long readNullableLong(final Parcel source) {
		return readFlag(source) ? Long.valueOf(readLongValue(source)) : null;
	}

	/**
	 * Writes an integer value to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value to write.
	 */
	public static final void writeIntValue(final Parcel dest, final int value) {
		dest.writeInt(value);
	}

	/**
	 * Reads a presence flag and, if it is set, an integer value. Returns
	 * <code>null</code> if the flag is not set.
	 */

	public static final Integer readIntegerNullable(final Parcel source) {
		return readFlag(source) ? Integer.valueOf(source.readInt()) : null;
	}

	/**
	 * Writes an {@link Integer} value or <code>null</code>. A presence flag is
	 * written first, followed by the value if it is not <code>null</code>.
	 */
	public static final void writeIntegerNullable(final Parcel dest, final Integer value) {
		// A flag byte comes first and the int follows only when present. readIntegerNullable reads
		// the same order.
		if (value == null) {
			writeFlag(dest, false);
		}
		else {
			writeFlag(dest, true);
			dest.writeInt(value);
		}
	}

	/** Reads a string array from the given source and returns it. */
	public static final String[] readStringArray(final Parcel source) {
		return source.createStringArray();
	}

	public static final ArrayList<String> readStringArrayList(final Parcel source) {
		return source.createStringArrayList();
	}

	/**
	 * Writes a String array to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value to write.
	 */
	public static final void writeStringArray(final Parcel dest, final String[] value) {
		dest.writeStringArray(value);
	}

	/**
	 * Writes a <code>List</code> of strings to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param list
	 *        the source list to write.
	 */
	public static final void writeStringList(final Parcel dest, final List<String> list) {
		dest.writeStringList(list);
	}

	/**
	 * Simply calls {@link Parcel#writeParcelable(Parcelable, int)} without any
	 * flags.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the object to write.
	 */
	public static final void writeParcelable(final Parcel dest, final Parcelable value) {
		dest.writeParcelable(value, 0);
	}

	/** Same as {@link #writeParcelable}. */
	public static final void writeParcelableAlt(final Parcel dest, final Parcelable value) {
		dest.writeParcelable(value, 0);
	}

	/**
	 * Writes the class name of the {@link Parcelable} as a string, followed by
	 * the object itself. See {@link #readNamedParcelable(Parcel)} for reading.
	 */

	public static final void writeNamedParcelable(final Parcel dest, final Parcelable value) {
		// The class name precedes the object so readNamedParcelable can choose a class loader
		// before reading the object itself.
		dest.writeString(AndroidAppUtils.getObjectClassName(value));
		dest.writeParcelable(value, 0);
	}

	/**
	 * Writes a {@link Long} value or <code>null</code>. A presence flag is
	 * written first, followed by the value if it is not <code>null</code>.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value object to write.
	 */
	public static final void writeLongNullable(final Parcel dest, final Long value) {
		// A flag byte comes first and the long follows only when present. readNullableLong reads
		// the same order.
		if (value == null) {
			writeFlag(dest, false);
		}
		else {
			writeFlag(dest, true);
			dest.writeLong(value);
		}
	}

	/**
	 * Writes an <code>Enum</code> ordinal value to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the Enum to write.
	 * @see Enum#ordinal()
	 */
	public static final void writeEnumOrdinal(final Parcel dest, final Enum<?> value) {
		// The value must not be null. The ordinal follows declaration order, so reordering the
		// constants changes what an ordinal written before the change reads back as.
		dest.writeInt(value.ordinal());
	}

	/**
	 * Reads a presence flag and, if it is set, a date. Returns
	 * <code>null</code> if the flag is not set.
	 */

	public static final Date readDate(final Parcel source) {
		return readFlag(source) ? new Date(readLongValue(source)) : null;
	}

	/** Like {@link #readDate}, but returns the current date instead of <code>null</code>. */
	public static final Date readDateOrNow(final Parcel source) {
		// An absent date becomes the time of reading, so null does not survive a round trip.
		final Date date = readDate(source);
		return date == null ? new Date() : date;
	}

	/**
	 * Writes a <code>String</code> value to the given destination. The
	 * parameter <code>value</code> is allowed to be <code>null</code>.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the string value to write.
	 */
	public static final void writeStringValue(final Parcel dest, final String value) {
		dest.writeString(value);
	}

	public static final void writeStringAlt(final Parcel dest, final String value) {
		dest.writeString(value);
	}

	/** Reads an integer array from the Parcel and returns it. */
	public static final int[] readIntArray(final Parcel source) {
		return source.createIntArray();
	}

	/** Reads an integer array from the Parcel and returns it. */
	public static final int[] readIntArrayCopy(final Parcel source) {
		return source.createIntArray();
	}

	/**
	 * Writes an integer array to the given destination.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the value to write.
	 */
	public static final void writeIntArray(final Parcel dest, final int[] value) {
		dest.writeIntArray(value);
	}

	/** Writes an integer array to the given destination. */
	public static final void writeIntArrayValue(final Parcel dest, final int[] value) {
		dest.writeIntArray(value);
	}

	/**
	 * Reads an object derived from {@link Parcelable} from this Parcel and
	 * returns it. This is a direct wrapper around Parcel's
	 * <code>readParcelable</code> method.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the object read.
	 */

	public static final <T extends Parcelable> T readTypedParcelable(final Parcel source, final Class<T> clazz) {
		return source.readParcelable(clazz.getClassLoader());
	}

	/**
	 * Same as {@link #readTypedParcelable}.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the object read.
	 */

	public static final <T extends Parcelable> T readTypedParcelableAlt(final Parcel source, final Class<T> clazz) {
		return source.readParcelable(clazz.getClassLoader());
	}

	/**
	 * Reads a class name and, if it is not <code>null</code>, the
	 * {@link Parcelable} using that class's loader. Returns <code>null</code>
	 * if the class cannot be found.
	 */
	public static final <T extends Parcelable> T readNamedParcelable(final Parcel source) {
		final String className = source.readString();
		// A null name is what writeNullableParcelable writes for a null element; nothing else
		// follows it.
		if (className == null) {
			return null;
		}
		try {
			// The loader of the named class is passed so readParcelable can load that class.
			return source.readParcelable(AndroidAppUtils.loadClass(className).getClassLoader());
		}
		catch (final ClassNotFoundException e) {
			ParserDebug.logError(ParcelUtils.class, e, true);
			return null;
		}

	}

	/** Reads a byte written by {@link #writeBooleanObject}: 1 is true, 2 is false, anything else null. */
	public static final Boolean readBooleanObject(final Parcel source) {
		final byte content = readByteValue(source);
		switch (content) {
			case 1:
				return Boolean.TRUE;
			case 2:
				return Boolean.FALSE;
			default:
				return null;
		}
	}

	/**
	 * Reads a <code>byte</code> from a Parcel. This is a direct wrapper around
	 * Parcel's <code>readByte()</code> method.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the <code>byte</code> read.
	 */
	public static final byte readByteValue(final Parcel source) {
		return source.readByte();
	}

	/**
	 * <p>
	 * Serializes a <code>Collection</code> of {@link Parcelable} objects to the
	 * destination Parcel. First, it writes a byte that tells whether the
	 * collection is present. In case the source is not null, it writes
	 * the size of the list and then all individual objects, by
	 * calling the method {@link #writeParcelableItems}.
	 * </p>
	 * 
	 * @param dest the destination Parcel.
	 * @param collection the source <code>Collection</code> object to write.
	 * 
	 * @see #readParcelableArrayList
	 */

	public static final <T extends Parcelable> void writeParcelableCollectionOrNull(final Parcel dest, final Collection<T> collection) {
		// An empty collection writes 1 and a size of 0, so it reads back as an empty list, not
		// null.
		if (collection == null) {
			dest.writeByte((byte) 0);
		}
		else {
			dest.writeByte((byte) 1);
			writeParcelableItems(dest, collection);
		}
	}

	/**
	 * Write a boolean object to the Parcel. Unlike for the <code>boolean</code>
	 * data type, we need three different values.
	 * 
	 * @param dest
	 *        the Parcel to where the value shall be written.
	 * @param value
	 *        the value to be written.
	 * @see #readBooleanObject
	 */

	public static final void writeBooleanObject(final Parcel dest, final Boolean value) {
		// 0 means null, 1 true and 2 false. writeFlag uses 0 for false, so the two encodings must
		// not be read with each other's reader.
		byte toWrite = 0;
		if (value != null) {
			if (value.booleanValue()) {
				toWrite = 1;
			}
			else {
				toWrite = 2;
			}
		}
		writeByteValue(dest, toWrite);
	}

	/**
	 * Writes the size of the collection followed by each element, written with
	 * {@link #writeNullableParcelable}.
	 * 
	 * @param dest the destination Parcel.
	 * @param collection the collection to write.
	 */

	public static final <T extends Parcelable> void writeParcelableItems(final Parcel dest, final Collection<T> collection) {
		// Every element takes a name string, even null ones, so the size counts nulls as well.
		dest.writeInt(collection.size());
		for (final Parcelable item : collection) {
			writeNullableParcelable(dest, item);
		}
	}

	/**
	 * Writes an <code>Enum</code> value (by means of the element's ordinal
	 * number) or <b>null</b>, using {@link #writeIntegerNullable}.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the Enum element to write.
	 * 
	 * @see #readEnumNullable(Parcel, Class)
	 */

	public static final void writeEnumNullable(final Parcel dest, final Enum<?> value) {
		// Same layout as writeIntegerNullable: a presence flag, then the ordinal only when
		// present.
		writeIntegerNullable(dest, value == null ? null : Integer.valueOf(value.ordinal()));
	}

	/**
	 * Writes a <code>null</code> string for a <code>null</code> value,
	 * otherwise calls {@link #writeNamedParcelable}.
	 * 
	 * @param dest the destination Parcel.
	 * @param value the object value to write.
	 * 
	 * @see #readNamedParcelable
	 */

	public static final void writeNullableParcelable(final Parcel dest, final Parcelable value) {
		// A null name stands in for the class name and no object follows. readNamedParcelable
		// turns this back into null.
		if (value == null) {
			dest.writeString(null);
		}
		else {
			writeNamedParcelable(dest, value);
		}
	}

	/**
	 * Writes a <code>long</code> value to a Parcel. This is a direct wrapper for
	 * the <code>writeLong()</code> method of the {@link Parcel} class.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param value
	 *        the <code>long</code> value to write.
	 * 
	 * @see Parcel#writeLong(long)
	 */
	public static final void writeLongValue(final Parcel dest, final long value) {
		dest.writeLong(value);
	}

	public static final String readStringField(final Parcel source) {
		return source.readString();
	}

	public static final String readStringValue(final Parcel source) {
		return source.readString();
	}

	/**
	 * Reads a typed list from the Parcel into the given list. A direct wrapper
	 * around Parcel's <code>readTypedList</code> method.
	 */

	public static final <T extends Parcelable> void readTypedList(final Parcel source, final List<T> result, final Parcelable.Creator<T> creator) {
		source.readTypedList(result, creator);
	}

	/** Writes a typed list. A direct wrapper around Parcel's <code>writeTypedList</code> method. */
	public static final <T extends Parcelable> void writeTypedList(final Parcel dest, final List<T> list) {
		dest.writeTypedList(list);
	}

	/**
	 * Reads a {@link ArrayList} of {@link Parcelable} objects from the Parcel
	 * and returns it. A direct wrapper around Parcel's
	 * <code>createTypedArrayList</code> method.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @param creator
	 *        the creator to be used for de-serialization.
	 * @return the object list read.
	 */

	public static final <T extends Parcelable> ArrayList<T> readTypedArrayList(final Parcel source, final Parcelable.Creator<T> creator) {
		return source.createTypedArrayList(creator);
	}

	/**
	 * Wrapper method that simply calls {@link #readTypedArrayList}. It
	 * returns the result, or an empty list if the result is null.
	 *
	 * @see ArrayList
	 */

	public static final <T extends Parcelable> ArrayList<T> readTypedArrayListOrEmpty(final Parcel source, final Parcelable.Creator<T> creator) {
		// A null list becomes a new empty one, so callers never receive null.
		final ArrayList<T> result = readTypedArrayList(source, creator);
		if (result == null) {
			return new ArrayList<T>();
		}
		return result;
	}

	/**
	 * Reads an ordinal number from a Parcel and resolves it against the given
	 * enum constants.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @param all
	 *        the constants of the <code>enum</code> type.
	 * @return the <code>enum</code> element value.
	 * 
	 * @see #writeEnumOrdinal(Parcel, Enum)
	 */
	public static final <E extends Enum<E>> E readEnumByOrdinal(final Parcel source, final E[] all) {
		final int ordinal = source.readInt();
		return EnumUtil.findByOrdinalOrDefault(all, ordinal);
	}

	/**
	 * Reads an ordinal number and resolves it against the constants of the
	 * given value's type. Returns the given value if the constants cannot be
	 * resolved.
	 */
	public static final <E extends Enum<E>> E readEnumOrDefault(final Parcel source, final E defaultValue) {
		// The ordinal is read before the constants are resolved, so it is consumed even when
		// defaultValue is returned.
		final int ordinal = source.readInt();
		final E[] all = EnumUtil.getEnumValues(defaultValue);
		if (all == null)
			return defaultValue;
		return EnumUtil.findByOrdinalOrDefault(all, ordinal);
	}

	/**
	 * Reads a nullable ordinal number written by {@link #writeEnumNullable} and
	 * resolves it against the constants of the given class.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @param clazz
	 *        the <code>Class</code> object for <code>enum</code> type.
	 * @return the <code>enum</code> element value of the specified type, or
	 *         <code>null</code>.
	 */

	public static final <E extends Enum<E>> E readEnumNullable(final Parcel source, Class<E> clazz) {
		// Consumes the flag and, when set, the ordinal, even if the constants then cannot be
		// resolved.
		final Integer ordinal = readIntegerNullable(source);
		if (ordinal == null)
			return null;
		final E[] all = EnumUtil.getEnumConstants(clazz);
		if (all == null)
			return null;
		return EnumUtil.findByOrdinal(all, ordinal.intValue());
	}

	/**
	 * Reads a presence flag and, if it is set, a float value. Returns
	 * <code>null</code> if the flag is not set.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the <code>Float</code> value.
	 */

	public static final Float readFloat(final Parcel source) {
		return readFlag(source) ? Float.valueOf(source.readFloat()) : null;
	}

	/**
	 * Reads a {@link ArrayList} of derived {@link Parcelable} objects from the
	 * parcel and returns it.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @return the new list containing the de-serialized objects.
	 * 
	 * @see #writeParcelableCollectionOrNull
	 */

	public static final <T extends Parcelable> ArrayList<T> readParcelableArrayList(final Parcel source) {
		// Any byte other than 0 counts as present; writeParcelableCollectionOrNull only writes 0
		// or 1.
		final byte notNull = source.readByte();
		if (notNull == 0) {
			return null;
		}
		final ArrayList<T> result = new ArrayList<T>();
		readParcelableCollection(source, result);
		return result;
	}

	/**
	 * Reads the size followed by that many objects, each read with
	 * {@link #readNamedParcelable}, and adds the non-null ones to the given
	 * collection.
	 * 
	 * @param source
	 *            the source Parcel.
	 * @param result
	 *            the collection to fill.
	 */

	public static final <T extends Parcelable> void readParcelableCollection(final Parcel source, final Collection<T> result) {
		final int size = source.readInt();
		// Only an ArrayList is pre-sized. A negative size leaves the capacity alone and the loop
		// runs zero times.
		if (result instanceof ArrayList<?>) {
			ArrayList<T> a = (ArrayList<T>) result;
			a.ensureCapacity(size);
		}
		// Null entries are dropped, so the collection can end up smaller than size and later
		// elements shift position.
		for (int i = 0; i < size; i++) {
			final T item = readNamedParcelable(source);
			if (item != null)
				result.add(item);
		}

	}

	/**
	 * Writes an {@link EnumSet} as a bit set of its ordinal numbers, or
	 * <code>null</code>.
	 * 
	 * @param dest
	 *        the destination Parcel.
	 * @param list
	 *        the set to write.
	 */

	public static final <E extends Enum<E>> void writeEnumSet(final Parcel dest, final EnumSet<E> list) {
		// A null set is written as a null Parcelable. readEnumSetFromParcel turns it back into
		// null and readEnumSetOrDefault into an empty set.
		writeParcelable(dest, enumSetToBits(list));
	}

	/**
	 * Like {@link #readEnumSetFromParcel}, but returns an empty set instead of
	 * <code>null</code>.
	 * 
	 * @param source
	 *        the source Parcel.
	 * @param clazz
	 *        the <code>Class</code> object for <code>enum</code> type.
	 * @return the read set.
	 */

	public static final <E extends Enum<E>> EnumSet<E> readEnumSetOrDefault(final Parcel source, final Class<E> clazz) {
		// Null, whether no set was written or the constants could not be resolved, is replaced by
		// an empty set of clazz.
		EnumSet<E> result = readEnumSetFromParcel(source, clazz);
		if (result == null) {
			result = EnumUtil.newEnumSet(clazz);
		}
		return result;
	}

	/**
	 * Reads an {@link EnumSet} written by {@link #writeEnumSet}. Returns
	 * <code>null</code> if no set was written or the enum constants cannot be
	 * resolved.
	 */

	public static final <E extends Enum<E>> EnumSet<E> readEnumSetFromParcel(final Parcel source, final Class<E> clazz) {
		// The EnumBitSet class loader is passed so the Parcel can load that class while reading.
		final EnumBitSet bits = readTypedParcelable(source, EnumBitSet.class);
		if (bits == null)
			return null;
		final E[] constants = EnumUtil.getEnumConstants(clazz);
		if (constants == null)
			return null;
		final EnumSet<E> result = EnumUtil.newEnumSet(clazz);
		bits.addAllTo(result, constants);
		return result;
	}

	/**
	 * A negative size marks a null list, matching the -1 written by writeEnumList and
	 * writeEnumArray.
	 */
	private static final <E extends Enum<E>> ArrayList<E> readEnumArrayList(final Parcel source, E[] all) {
		final int size = readIntValue(source);
		if (size < 0)
			return null;
		final ArrayList<E> result = new ArrayList<E>(size);
		fillEnumList(source, all, size, result);
		return result;
	}

	private static final <E extends Enum<E>> void fillEnumList(final Parcel source, final E[] all, final int size, final List<E> result) {
		for (int i = 0; i < size; i++) {
			result.add(readEnumByOrdinal(source, all));
		}
	}

	/** Skips a list of integers preceded by its size. */
	private static final void skipInts(final Parcel source) {
		// Consumes exactly what writeEnumList wrote: the size, then one int per element. For the
		// -1 written for null, only the size is consumed.
		final int size = source.readInt();
		for (int i = 0; i < size; i++) {
			source.readInt();
		}
	}

	/**
	 * When the enum class cannot be found, the ordinals are still consumed, so later fields are
	 * read from the right position.
	 */
	private static final <E extends Enum<E>> ArrayList<E> readEnumListOf(final Parcel source, final String className) {
		E[] all = EnumUtil.getEnumValuesByName(className);
		if (all == null) {
			skipInts(source);
			return null;
		}
		return readEnumArrayList(source, all);
	}

	/**
	 * <p>
	 * De-serializes a {@link List} of {@link Enum} objects written by
	 * {@link #writeEnumList(Parcel, List)}.
	 * </p>
	 * The size is read first; a negative size yields <code>null</code>. If the
	 * enum class cannot be resolved, the entries are skipped and
	 * <code>null</code> is returned.
	 *
	 * @param source the source Parcel.
	 * @param className the name of the enum class.
	 *
	 * @return the de-serialized List object.
	 *
	 * @see #writeEnumList(Parcel, List)
	 */

	public static final ArrayList<Enum<?>> readEnumListByName(final Parcel source, final String className) {
		// The raw cast only changes the declared element type; the list and its elements are
		// returned as read.
		return (ArrayList) readEnumListOf(source, className);
	}

}
