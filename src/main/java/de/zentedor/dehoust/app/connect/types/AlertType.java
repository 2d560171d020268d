package de.zentedor.dehoust.app.connect.types;

/**
 * The kind of a device alarm.
 */
public enum AlertType {
	/**
	 * The single constant is the only alarm kind there is.
	 */
	DCAlertTypAlert
}
