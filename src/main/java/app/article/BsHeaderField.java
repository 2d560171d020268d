/*
 * Lists the header fields of a record, giving each a field number, a length and a text kind.
 * getCode exposes the field number through CodedEnum, for example 3 for bsDataType.
 */
package app.article;

import app.core.events.CodedEnum;

enum BsHeaderField implements CodedEnum {
    bsVersionType(2, 3, TextType.ttNumeric),
    bsDataType(3, 1, TextType.ttAlpha),
    bsDate(4, 8, TextType.ttNumeric),
    bsCurrency(5, 3, TextType.ttAlpha),
    bsContentDescription(6, 40, TextType.ttAlpha),
    bsCopyright(7, 40, TextType.ttAlpha),
    bsContraction(8, 13, TextType.ttAlpha),
    bsAddressLine1(9, 30, TextType.ttAlpha),
    bsAddressLine2(10, 30, TextType.ttAlpha),
    bsAddressLine3(11, 30, TextType.ttAlpha),
    bsAddressStreet(12, 30, TextType.ttAlpha),
    bsAddressCountryCode(13, 3, TextType.ttAlpha),
    bsAddressZip(14, 9, TextType.ttAlpha),
    bsAddressCity(15, 30, TextType.ttAlpha);

    /**
     * Field position within the header, returned by getCode.
     */
    private final int number;

    private BsHeaderField(int number, int length, TextType textType) {
        this.number = number;
    }

    @Override
    public final int getCode() {
        return this.number;
    }
}
