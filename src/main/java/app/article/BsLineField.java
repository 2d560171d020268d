/*
 * Numbers the fields of an article line record, such as article number (field 3) and line number
 * (field 4), and returns that number from getCode.
 */
package app.article;

import app.core.events.CodedEnum;

enum BsLineField implements CodedEnum {
    bsProcessReminder(2, 1, TextType.ttAlpha),
    bsArticleNumber(3, 15, TextType.ttAlpha),
    bsLineNumber(4, 2, TextType.ttNumeric),
    bsEditReminder(5, 1, TextType.ttNumeric);

    private final int number;

    private BsLineField(int number, int length, TextType textType) {
        this.number = number;
    }

    @Override
    public final int getCode() {
        return this.number;
    }
}
