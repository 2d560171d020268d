/*
 * Holds the shared state of a validation run for subclasses. The state is a list of error texts,
 * an errorsVisible flag fixed at construction, many boolean switches, and three element slots of
 * the first type parameter. It also has a type mode, a target, float limits, margins, extents, a
 * scale and a text. The constructor is the only code here that touches these fields, so what they
 * mean and when they are set is up to the subclasses.
 */
package de.zentedor.dehoust.app.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Input and error state of a design run: the entered dimensions, the element positions, and the
 * flags that decide which error messages are collected.
 */
public abstract class AbstractValidator<TState, TType, TTarget> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final List<String> errors = new ArrayList<String>();
	/**
	 * The only field the constructor sets; it cannot change after construction.
	 */
	protected final boolean errorsVisible;
	protected boolean heatingRoom;
	protected boolean emptyField;
	protected boolean showMessage;
	protected boolean limitReduced;
	protected boolean limitMinimal;
	protected boolean additionalCheck;
	protected boolean overlapCheck;
	protected boolean reportCorner;
	protected boolean reportHeatingRoom;
	protected boolean reportProduct;
	protected boolean reportExternalDimensions;
	protected boolean clearReport;
	/**
	 * The three element slots, like typeMode and validationTarget, are null until a subclass fills
	 * them.
	 */
	protected TState primaryElement;
	protected TState secondaryElement;
	protected TState tertiaryElement;
	protected TType typeMode;
	protected TTarget validationTarget;
	/**
	 * Every float below starts at 0 until a subclass assigns it.
	 */
	protected float heightLimit;
	protected float widthLimit;
	protected float leftMargin;
	protected float rightMargin;
	protected float topMargin;
	protected float bottomMargin;
	protected float firstExtent;
	protected float secondExtent;
	protected float thirdExtent;
	protected float scale;
	protected String text;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected AbstractValidator(boolean errorsVisible) {
		this.errorsVisible = errorsVisible;
	}

	// ===========================================================

}
