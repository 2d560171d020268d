/*
 * Numbers the fields of a text line record and returns that number from getCode.
 */
package app.article;

import app.core.events.CodedEnum;

enum BsTextLineField implements CodedEnum {
    bsProcessReminder(2, 1, TextType.ttAlpha),
    bsTextNumber(3, 15, TextType.ttAlpha),
    bsUsageReminder(4, 1, TextType.ttNumeric),
    bsLineNumber(5, 2, TextType.ttNumeric),
    /**
     * The text field lists three lengths (70, 40 and 40), so it uses the array constructor.
     */
    bsText(6, new int [] {70, 40, 40}, TextType.ttAlpha);

    private final int number;

    /**
     * A single length is wrapped into a one-element array and passed on to the array constructor.
     */
    private BsTextLineField(int number, int length, TextType textType) {
        this(number, new int[] { length }, textType);
    }

    private BsTextLineField(int number, int[] length, TextType textType) {
        this.number = number;
    }

    @Override
    public final int getCode() {
        return this.number;
    }
}
