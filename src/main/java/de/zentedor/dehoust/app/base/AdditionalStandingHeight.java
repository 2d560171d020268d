/*
 * Reads the anzahl and hoehe attributes of one XML node into the final count and height fields.
 * ProductNode passes each variante node under zusHoehen to createAdditionalHeight, whose result
 * has this type.
 */
package de.zentedor.dehoust.app.base;

import app.article.XmlUtils;

import org.w3c.dom.Node;

public abstract class AdditionalStandingHeight {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final int count;
	protected final int height;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected AdditionalStandingHeight(Node node) {
		// A missing attribute yields 0 rather than an error.
		count = XmlUtils.getIntAttrWithDefault(node, "anzahl", 0);
		height = XmlUtils.getIntAttrWithDefault(node, "hoehe", 0);
	}

	// ===========================================================

}
