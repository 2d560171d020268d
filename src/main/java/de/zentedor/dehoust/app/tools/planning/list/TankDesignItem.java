/*
 * Planning-list entry for tank design: it passes its title and icon to the base and opens
 * TankDesignSubpage when attached.
 */
package de.zentedor.dehoust.app.tools.planning.list;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.tankdesign.result.TankDesignSubpage;

/**
 * Tankauslegung
 * 
 */
class TankDesignItem extends PlanningServiceBase {

    TankDesignItem() {
        super(R.string.tank_design, R.drawable.ico_tools_tankauslegung);
    }

    @Override
    public void onAttached(final Context compatCtx) {
        // Opens the sub-page with the context it is handed.
        TankDesignSubpage.open(compatCtx);
    }
}
