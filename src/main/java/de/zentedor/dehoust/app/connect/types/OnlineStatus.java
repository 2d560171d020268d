package de.zentedor.dehoust.app.connect.types;

/**
 * The online state of a Connect station or device, the number in its sta attribute.
 */
public enum OnlineStatus {
	/**
	 * The numbers are ordinals: e.g. 3 gives DcOnlineStatusOffline4Ever. An unknown number such as
	 * 7 or -1 reads as DcOnlineStatusOnline.
	 */
	DcOnlineStatusOnline, DcOnlineStatusOffline, DcOnlineStatusAlarm, DcOnlineStatusOffline4Ever, DcOnlineStatusHinweis;

	/** The constant of the given number (its position above); unknown numbers give the first one. */
	public static OnlineStatus fromValue(final int value) {
		final OnlineStatus[] all = values();
		return (value >= 0 && value < all.length) ? all[value] : all[0];
	}
}
