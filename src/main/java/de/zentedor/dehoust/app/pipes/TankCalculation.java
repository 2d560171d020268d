/*
 * Pairs a TankInfo accessory with a Page group and derives a numeric volume from that page,
 * depending on the tank's article number. It also exposes the base item's accessory and its two
 * flags as enabled and visible.
 */
package de.zentedor.dehoust.app.pipes;

import app.util.StringUtils;

import de.zentedor.dehoust.app.base.AccessoryItem;

public final class TankCalculation extends
        AccessoryItem<TankInfo, Page> {

    TankCalculation(TankInfo data, Page groupData, boolean value, boolean display) {
        super(data, groupData, value, display);
    }

    public final int getVolume() {
        final TankInfo info = accessory;
        // Returns 1 when either the page or the tank info is missing, which is the same neutral
        // value as an unmatched id.
        if (groupKey == null || info == null)
            return 1;
        // Wert abhängig von der Artikelnummer
        final String id = info.getTankId();
        // Matching ignores case. Each id, or pair of ids, reads a different page value. For
        // example, "952402" returns groupKey.getHeight(), and any other id falls through to 1.
        if (StringUtils.equalsIgnoreCase(id, "952400")) {
            return groupKey.getPageCount();
        }
        if (StringUtils.equalsIgnoreCase(id, "952402") ||
                StringUtils.equalsIgnoreCase(id, "952403"))
            return groupKey.getHeight();
        if (StringUtils.equalsIgnoreCase(id, "952405") ||
                StringUtils.equalsIgnoreCase(id, "952406")) {
            return groupKey.getCellWidth();
        }
        if (StringUtils.equalsIgnoreCase(id, "952407")) {
            return groupKey.getCellHeight();
        }
        return 1;
    }

    public final TankInfo getInfo() {
        return this.accessory;
    }

    public final boolean isEnabled() {
        return this.primary;
    }

    public final boolean isVisible() {
        return this.secondary;
    }
}
