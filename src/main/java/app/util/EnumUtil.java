/*
 * Works with enum types: identity checks against lists of constants, lookups by numeric code or
 * ordinal, building EnumSets, and loading an enum's constants by class name. The OrDefault lookups
 * fall back to the array's first element when nothing matches, while the plain lookups return
 * null. getCode and getOrdinal map a null value to 0. The ...Of lookups combine the two, so a null
 * reference value searches for code or ordinal 0.
 */
package app.util;

import app.article.AndroidAppUtils;
import app.article.ParserDebug;
import app.core.events.CodedEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

public final class EnumUtil {

	/**
	 * Compares by identity, which is exact for enum constants. A null others array yields false
	 * after the first check.
	 */
	@SuppressWarnings("unchecked")
	public static final <E extends Enum<E>> boolean isAnyOf(final E value, final E first, final E... others) {
		if (value == first)
			return true;
		return containsValue(value, others);
	}

	public static final <E extends Enum<E>> boolean containsValue(final E value, final E[] values) {
		boolean result = false;
		if (values != null) {
			int i = 0;
			while (result == false && i < values.length) {
				if (values[i] == value) {
					result = true;
				} else {
					i++;
				}
			}
		}
		return result;
	}

	/**
	 * A null set counts as not containing the value.
	 */
	public static final <E extends Enum<E>> boolean contains(E value, final EnumSet<E> set) {
		return set != null ? set.contains(value) : false;
	}

	public static final <E extends Enum<E>> EnumSet<E> newEnumSet(final Class<E> valueType) {
		return EnumSet.noneOf(valueType);
	}

	/**
	 * Returns null both when the class cannot be loaded, after logging the error, and when the
	 * loaded class is not an enum.
	 */
	@SuppressWarnings("unchecked")
	private static final <E extends Enum<E>> Class<E> loadEnumClass(final String enumClass) {
		Class<E> eClass = null;
		try {
			eClass = (Class<E>) AndroidAppUtils.loadClass(enumClass);
		} catch (ClassNotFoundException e) {
			ParserDebug.logError(EnumUtil.class, e, true);
		}
		if (eClass != null && eClass.isEnum()) {
			return eClass;
		} else {
			return null;
		}
	}

	public static final <E extends Enum<E>> E[] getEnumConstants(final Class<E> enumClass) {
		return enumClass.getEnumConstants();
	}

	/**
	 * Uses getDeclaringClass rather than getClass, so a constant with its own body still yields
	 * the enum type's constants. A null value throws NullPointerException.
	 */
	public static final <E extends Enum<E>> E[] getEnumValues(final E enumValue) {
		return getEnumConstants(enumValue.getDeclaringClass());
	}

	/**
	 * The string is passed to AndroidAppUtils.loadClass as a class name. The result is null when
	 * loading fails or the class is not an enum.
	 */
	public static final <E extends Enum<E>> E[] getEnumValuesByName(final String valueName) {
		final Class<E> eClass = loadEnumClass(valueName);
		return eClass == null ? null : getEnumConstants(eClass);
	}

	/**
	 * Example: with codes {1, 5, 9}, code 5 returns the second element and code 7 the first. A
	 * null array gives null, an empty array throws ArrayIndexOutOfBoundsException at
	 * enumValues[0], and a null element throws on getCode.
	 */
	public static final <E extends CodedEnum> E findByCodeOrDefault(final E[] enumValues, final int code) {
		E result = null;
		if (enumValues != null) {
			boolean found = false;
			int i = 0;
			while (found == false && i < enumValues.length) {
				if (code == enumValues[i].getCode()) {
					found = true;
				} else {
					i++;
				}
			}
			result = found ? enumValues[i] : enumValues[0];
		}
		return result;
	}

	/**
	 * Same fallback rule as findByCodeOrDefault, matched on ordinal instead of code.
	 */
	public static final <E extends Enum<E>> E findByOrdinalOrDefault(final E[] enumValues, final int ordinal) {
		E result = null;
		if (enumValues != null) {
			boolean found = false;
			int i = 0;
			while (found == false && i < enumValues.length) {
				if (ordinal == enumValues[i].ordinal()) {
					found = true;
				} else {
					i++;
				}
			}
			result = found ? enumValues[i] : enumValues[0];
		}
		return result;
	}

	/**
	 * Returns the first match in array order, so duplicate codes resolve to the earliest constant.
	 */
	public static final <E extends CodedEnum> E findByCode(final E[] enumValues, final int code) {
		E result = null;
		if (enumValues != null) {
			for (E value : enumValues) {
				if (code == value.getCode()) {
					result = value;
					break;
				}
			}
		}
		return result;
	}

	public static final <E extends Enum<E>> E findByOrdinal(final E[] enumValues, final int ordinal) {
		E result = null;
		if (enumValues != null) {
			for (E value : enumValues) {
				if (ordinal == value.ordinal()) {
					result = value;
					break;
				}
			}
		}
		return result;
	}

	public static final <E extends CodedEnum> int getCode(final E codedEnum) {
		return getCodeOrFallback(codedEnum, null);
	}

	/**
	 * Falls back to the fallback's code, then to 0 when both are null.
	 */
	public static final <E extends CodedEnum> int getCodeOrFallback(final E codedEnum, final E fallback) {
		return codedEnum != null ? codedEnum.getCode() : (fallback != null ? fallback.getCode() : 0);
	}

	public static final <E extends Enum<E>> int getOrdinal(final E enumValue) {
		return getOrdinalOrFallback(enumValue, null);
	}

	public static final <E extends Enum<E>> int getOrdinalOrFallback(final E enumValue, final E fallback) {
		return enumValue != null ? enumValue.ordinal() : (fallback != null ? fallback.ordinal() : 0);
	}

	/**
	 * A null or empty array, or one whose first element is null, gives an empty set of type, or
	 * null when type is null. Otherwise the first element fixes the set's type, and a null among
	 * the later elements makes add throw NullPointerException.
	 */
	public static final <E extends Enum<E>> EnumSet<E> enumSetOrNoneOf(final Class<E> type, final E... elements) {
		final EnumSet<E> result;
		if (elements != null && elements.length > 0 && elements[0] != null) {
			result = EnumSet.of(elements[0]);
			for (int i = 1; i < elements.length; i++) {
				result.add(elements[i]);
			}
		} else {
			result = type != null ? newEnumSet(type) : null;
		}
		return result;
	}

	/**
	 * A null values array makes Collections.addAll throw NullPointerException instead of returning
	 * an empty set.
	 */
	public static final <E extends Enum<E>> EnumSet<E> enumSetFromArray(final Class<E> valueType, final E[] values) {
		final EnumSet<E> result = EnumSet.noneOf(valueType);
		Collections.addAll(result, values);
		return result;
	}

	/**
	 * element must be non-null, because EnumSet.of needs it to learn the enum type.
	 */
	@SafeVarargs
	public static final <E extends Enum<E>> EnumSet<E> enumSetWith(final E element, final E... elements) {
		final EnumSet<E> result = EnumSet.of(element);
		if (elements != null) {
			result.addAll(Arrays.asList(elements));
		}
		return result;
	}

	/**
	 * No type is available here, so a call with no elements returns null rather than an empty set.
	 */
	public static final <E extends Enum<E>> EnumSet<E> enumSetOf(final E... elements) {
		return enumSetOrNoneOf(null, elements);
	}

	/**
	 * Example: a null refValue has code 0, so the result is the value with code 0, or else
	 * values[0].
	 */
	public static final <E extends CodedEnum> E findByCodeOf(final E[] values, final E refValue) {
		final int code = getCode(refValue);
		return findByCodeOrDefault(values, code);
	}

	public static final <E extends Enum<E>> E findByOrdinalOf(final E[] values, final E refValue) {
		final int ordinal = getOrdinal(refValue);
		return findByOrdinalOrDefault(values, ordinal);
	}

}
