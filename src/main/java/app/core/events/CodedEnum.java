package app.core.events;

import app.util.EnumUtil;

/**
 * The Interface CodedEnum to store an enum element.
 */
public interface CodedEnum
{
    /**
     * Shared lookups so each coded enum's static fromCode, codeOf and orDefault can delegate here.
     */
    final class EnumHelper
    {
        public static final <E extends CodedEnum> E findByCode(final E[] values,
                                                               final int code)
        {
            // Uses the or-default lookup, so unmatched codes do not take the strict path that
            // findByIndex uses.
            return EnumUtil.findByCodeOrDefault(values, code);
        }

        public static final <E extends CodedEnum> E findByIndex(final E[] values,
                                                                final int index)
        {
            return EnumUtil.findByCode(values, index);
        }

        public static final <E extends CodedEnum> int codeOf(final E value)
        {
            return EnumUtil.getCode(value);
        }

        public static final <E extends CodedEnum> E orDefault(final E[] values,
                                                              final E value)
        {
            return EnumUtil.findByCodeOf(values, value);
        }
    }


    /**
     * Gets the code.
     * 
     * @return the code.
     */
    int getCode();
}
