/*
 * Base for planning-list entries that have a title string and a second resource id, which is
 * returned through getCount.
 */
package de.zentedor.dehoust.app.tools.planning.list;

import de.zentedor.dehoust.app.routing.Wrapper;

/**
 * Basis für Einträge der Planungshilfen
 * 
 */
abstract class PlanningServiceBase extends Wrapper.TextProvider.ResTextProvider implements
        Wrapper.TextProvider.CountedText, Wrapper.ResourceTitled {

    private final int count;

    PlanningServiceBase(int strResId, int countResId) {
        super(strResId);
        // Holds whatever second id the subclass passes; TankDesignItem passes a drawable id here.
        count = countResId;
    }

    @Override
    public int getCount() {
        return this.count;
    }
    
}
