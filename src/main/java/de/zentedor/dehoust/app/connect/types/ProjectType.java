package de.zentedor.dehoust.app.connect.types;

/**
 * The kind of a Connect project, the number in the project's typ attribute.
 */
public enum ProjectType {
	/**
	 * There is only one constant, so fromValue returns ProjectTypeDefault for every number, e.g. 0
	 * and 9 alike.
	 */
	ProjectTypeDefault;

	/** The constant of the given number (its position above); unknown numbers give the first one. */
	public static ProjectType fromValue(final int value) {
		final ProjectType[] all = values();
		return (value >= 0 && value < all.length) ? all[value] : all[0];
	}
}
