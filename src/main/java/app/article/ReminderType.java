/*
 * Two reminder kinds, each reporting a fixed integer code, 2 or 3, through CodedEnum.getCode.
 */
package app.article;

import app.core.events.CodedEnum;

enum ReminderType implements CodedEnum {
    bsProcessReminder(2, 1, TextType.ttAlpha),
    bsUsageReminder(3, -1, TextType.ttAlpha);

    private final int code;

    /**
     * Only the code is stored; the type and text type arguments are not kept.
     */
    ReminderType(int code, int type, TextType textType) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }
}
