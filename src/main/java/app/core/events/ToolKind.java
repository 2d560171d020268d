/*
 * Enumerates tool kinds, each with a fixed integer code returned by getCode; the static fromCode,
 * codeOf and orDefault methods pass values() or the given value to the shared CodedEnum.EnumHelper
 * lookups.
 */
package app.core.events;

/**
 * The Enum ToolKind.
 */
public enum ToolKind
    implements
    CodedEnum
{
    /**
     * Codes are not contiguous (0, then 5 through 13), so a code is not the same as the ordinal.
     */
    atCsTools(0),

    atSyrConnect(5),

    atWisConnect(6),

    atKudibi(7),

    atOvApp(8),

    atWilo(9),

    atEmb(10),

    atDehoust(11),

    atZvplan(12),

    atOeltankschau(13);

    private final int code;

    private ToolKind(final int codeValue)
    {
        this.code = codeValue;
    }

    public static final ToolKind fromCode(final int codeValue)
    {
        return EnumHelper.findByCode(values(), codeValue);
    }

    public static final int codeOf(final ToolKind value)
    {
        return EnumHelper.codeOf(value);
    }

    public static final ToolKind orDefault(final ToolKind value)
    {
        return EnumHelper.orDefault(values(), value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCode()
    {
        return this.code;
    }
}
