package de.zentedor.dehoust.app.base;

import de.zentedor.dehoust.app.pipes.Page;
import de.zentedor.dehoust.app.pipes.TankInfo;

/**
 * Ties an accessory to its group key and primary/secondary flags. All four fields are fixed once
 * constructed.
 */
public abstract class AccessoryItem {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final TankInfo accessory;
	protected final Page groupKey;
	protected final boolean primary;
	protected final boolean secondary;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected AccessoryItem(TankInfo accessory, Page groupKey, boolean isPrimary, boolean isSecondary) {
		this.accessory = accessory;
		this.groupKey = groupKey;
		this.primary = isPrimary;
		this.secondary = isSecondary;
	}

	// ===========================================================

}
