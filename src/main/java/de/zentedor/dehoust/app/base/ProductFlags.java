/*
 * Carries a primary and a secondary flag, set by the constructor and left mutable for subclasses.
 */
package de.zentedor.dehoust.app.base;

public abstract class ProductFlags {

	// ===========================================================

	// ===========================================================
	// Properties

	protected boolean primaryFlag;
	protected boolean secondaryFlag;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected ProductFlags(boolean primary, boolean secondary) {
		this.primaryFlag = primary;
		this.secondaryFlag = secondary;
	}

	// ===========================================================

}
