/*
 * Parses one product-group line, split on three pipe characters, into a name and a number.
 * ProductLoader builds one entry per line of its group list and matches entries by name, ignoring
 * case, to get the number for a new ProductGroup.
 */
package de.zentedor.dehoust.app.base;

import app.util.ArrayUtils;
import app.util.StringUtils;

public final class GroupEntry {

	// ===========================================================

	// ===========================================================
	// Properties

	private final String name;
	private final String number;

	// ===========================================================

	// ===========================================================
	// Constructors

	GroupEntry(String foregroundColorString) {

		// Absent fields become null, so a line without any separator gives a name and a null
		// number.
		String[] tokens = StringUtils.splitNullSafe(foregroundColorString, "\\|\\|\\|");

		this.name = ArrayUtils.getOrNull(tokens, 0);
		this.number = ArrayUtils.getOrNull(tokens, 1);
	}

	// ===========================================================

	// ===========================================================
	// Methods

	protected final String getNumber() {
		return number;
	}

	protected final String getName() {
		return name;
	}

	// ===========================================================

}
