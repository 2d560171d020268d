package de.zentedor.dehoust.app.connect.types;

/**
 * The kind of a setting's option: a choice, a numeric scale, or a plus/minus stepper.
 */
public enum OptionType {
	/**
	 * The three option kinds; the enum has no number lookup of its own.
	 */
	otRadio, otSkala, otPlusMinus
}
