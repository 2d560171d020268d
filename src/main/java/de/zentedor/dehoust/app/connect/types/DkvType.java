package de.zentedor.dehoust.app.connect.types;

/**
 * The kind of a Connect station, the number in the station's dkv attribute.
 */
public enum DkvType {
	/**
	 * The numbers are ordinals, so reordering the constants changes their meaning; e.g. 2 gives
	 * DCDKVTrennstationRegenwassertank and 5 falls back to DCDKVTrennstation.
	 */
	DCDKVTrennstation, DCDKVTrennstationBehaelterleerung, DCDKVTrennstationRegenwassertank, DCDKVGraywaterSystem, DCDKVRainManagerCClass;

	/** The constant of the given number (its position above); unknown numbers give the first one. */
	public static DkvType fromValue(final int value) {
		final DkvType[] all = values();
		return (value >= 0 && value < all.length) ? all[value] : all[0];
	}
}
