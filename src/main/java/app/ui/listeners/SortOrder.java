/*
 * Sort choices, each carrying a string resource id that getCode returns. createOptions builds a
 * RangeItem from all values through EnumOption. fromValue maps a stored ordinal back through
 * EnumUtil, so reordering the constants changes what stored indices mean.
 */
package app.ui.listeners;

import app.choice.typed.EnumOption;
import app.core.events.CodeHolder;
import app.res.StringIds2;
import d.a.d.k.a0.range.RangeItem;
import app.util.EnumUtil;

public enum SortOrder implements CodeHolder {
    kOrderByDate(StringIds2.orderByDate),
    kOrderByName(StringIds2.orderByName),
    kOrderBySync(StringIds2.orderBySync);

    private final int value;

    SortOrder(int resId) {
        value = resId;
    }

    public static final RangeItem createOptions() {
        return EnumOption.of(SortOrder.class, values());
    }

    public static final SortOrder fromValue(int index) {
        return EnumUtil.findByOrdinalOrDefault(values(), index);
    }

    @Override
    public final int getCode() {
        return value;
    }

    public final int getIndex() {
        return ordinal();
    }
}
