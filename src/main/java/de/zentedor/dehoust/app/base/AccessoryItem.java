/*
 * Pairs an accessory with a product variant and two flags, all set once in the constructor and
 * final afterwards.
 */
package de.zentedor.dehoust.app.base;

public abstract class AccessoryItem<TAccessory extends Accessory, TVariant extends ProductVariant> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final TAccessory accessory;
	/**
	 * Holds a TVariant instance, typed by the class's second parameter, not a string key like the
	 * one in Accessory.
	 */
	protected final TVariant groupKey;
	protected final boolean primary;
	protected final boolean secondary;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected AccessoryItem(TAccessory accessory, TVariant groupKey, boolean isPrimary, boolean isSecondary) {
		this.accessory = accessory;
		this.groupKey = groupKey;
		this.primary = isPrimary;
		this.secondary = isSecondary;
	}

	// ===========================================================

}
