/*
 * Planning-list entry that routes via two string ids and returns its icon drawable id from
 * getCount.
 */
package de.zentedor.dehoust.app.tools.planning.list;

import de.zentedor.dehoust.app.routing.Wrapper;

/**
 * Eintrag der Planungshilfen mit Text, URL und Icon
 * 
 */
class PlanningServiceItem extends Wrapper.RouteAction
        implements Wrapper.TextProvider.CountedText {

    private final int iconId;

    PlanningServiceItem(int strResId, int strResId2,
            int iconResId) {
        super(strResId, strResId2);
        iconId = iconResId;
    }

    @Override
    public int getCount() {
        // Returns the icon drawable id, not a number of items.
        return iconId;
    }
}
