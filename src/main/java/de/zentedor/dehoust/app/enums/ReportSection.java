package de.zentedor.dehoust.app.enums;

import app.core.events.CodedEnum;

/**
 * <b>Enum</b> of coded sections of a report.
 */
public enum ReportSection implements CodedEnum
{
    // CONSTANTS:
    // enum key-value mapping
    GeneralIntroduction(8),
    /**
     * fromValue() resolves constants by these codes, so 8 and 101 must stay distinct from any code
     * added later.
     */
    ProductTitleAndDescription(101),
    ;



    // INSTANCE ATTRIBUTES:
    /**
     * Coded representation of <code>this</code> enum <i>constant</i>.
     */
    private final int value;



    // CONSTRUCTION:
    /**
     * Creates a section with its coded value.
     */
    ReportSection(int aValue)
    {
        // set attributes
        this.value = aValue;
    }



    //FACTORIES:
    /**
     * Enum constant <b>factory</b>.
     *
     * @param value coded representation of the desired enum constant.
     * @return instance reflecting the argument value, or <code>null</code> for a <code>null</code> argument.
     */
    public static final ReportSection fromValue(Integer value)
    {
        // A null code returns null without a lookup, avoiding unboxing of a null Integer.
        return (value == null) ? null : CodedEnum.EnumHelper.findByIndex(values(), value);
    }


    @Override
    public final int getCode()
    {
        return this.value;
    }
}
