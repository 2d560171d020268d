/*
 * Outcomes of a dialog, each holding an int value; allValues and noValues are ready-made full and
 * empty sets.
 */
package de.zentedor.tools.ui;

import app.core.events.CodedEnum;
import app.util.EnumUtil;

import java.util.EnumSet;

public enum DialogResult implements CodedEnum {
    drPositive(-1),
    drNegative(1),
    drNeutral(2),
    drCancel(0);

    public static final EnumSet<DialogResult> allValues = EnumUtil.enumSetFromArray(DialogResult.class, values());
    public static final EnumSet<DialogResult> noValues = EnumUtil.newEnumSet(DialogResult.class);

    private final int value;

    DialogResult(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * The code is the declaration position, not the value: drPositive gives 0 and drCancel 3, so
     * reordering the constants changes the codes.
     */
    @Override
    public final int getCode() {
        return ordinal();
    }
}
