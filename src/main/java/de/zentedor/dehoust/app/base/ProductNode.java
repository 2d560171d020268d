/*
 * Reads one produkt XML element into final tank data: article number, group name, sizes, pipe
 * start and end points for two rows, four spacing lists and extra standing heights. Numeric
 * attributes default to 0 and booleans to false when absent. The loader groups products by
 * groupName and finds them by articleNumber, and variants and accessories attach through that
 * number.
 */
package de.zentedor.dehoust.app.base;

import android.graphics.Point;

import app.article.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public abstract class ProductNode<TAdditionalHeight extends AdditionalStandingHeight> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final String articleNumber;
	protected final String groupName;
	protected final int volume;
	protected final int width;
	protected final int length;
	protected final int height;
	protected final boolean hasStandingVariation;
	protected final int extraWidth;
	protected final int extraLength;
	protected final int extraLengthCrossed;

	protected final Point pipeStart = new Point();
	protected final Point pipeEnd = new Point();
	protected final Point pipeStartRow2 = new Point();
	protected final Point pipeEndRow2 = new Point();

	/**
	 * Each spacing list gets four values in the order abstand1 to abstand4, filled once by
	 * readSpacing in the constructor.
	 */
	protected final List<Integer> spacingSingleRow = new ArrayList<Integer>();
	protected final List<Integer> spacingDoubleRow = new ArrayList<Integer>();
	protected final List<Integer> spacingDoubleRowWithSingle = new ArrayList<Integer>();
	protected final List<Integer> spacingDoubleRowNormIgnore = new ArrayList<Integer>();

	protected final List<TAdditionalHeight> additionalHeights = new ArrayList<TAdditionalHeight>();

	protected final String imageName;
	protected final String tankGraphic;
	protected final boolean facingAttachment;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected ProductNode(Node node) {
		articleNumber = XmlUtils.getStringAttr(node, "artNr");
		groupName = XmlUtils.getStringAttr(node, "warenGruppe");
		volume = XmlUtils.getIntAttrWithDefault(node, "inhalt", 0);
		width = XmlUtils.getIntAttrWithDefault(node, "breite", 0);
		length = XmlUtils.getIntAttrWithDefault(node, "laenge", 0);
		height = XmlUtils.getIntAttrWithDefault(node, "hoehe", 0);
		hasStandingVariation = XmlUtils.getBoolAttrWithDefault(node, "aufstellungsvariation", false);
		extraWidth = XmlUtils.getIntAttrWithDefault(node, "zusBreite", 0);
		extraLength = XmlUtils.getIntAttrWithDefault(node, "zusLaenge", 0);
		extraLengthCrossed = XmlUtils.getIntAttrWithDefault(node, "zusLaengeQueraufstellung", 0);
		imageName = XmlUtils.getStringAttr(node, "produktbild");
		tankGraphic = XmlUtils.getStringAttr(node, "tankgrafik");
		pipeStart.x = XmlUtils.getIntAttrWithDefault(node, "rohrStartX", 0);
		pipeEnd.y = XmlUtils.getIntAttrWithDefault(node, "rohrEndeY", 0);
		pipeEnd.x = XmlUtils.getIntAttrWithDefault(node, "rohrEndeX", 0);
		pipeStart.y = XmlUtils.getIntAttrWithDefault(node, "rohrStartY", 0);
		// Second-row pipe points reuse the first-row x values and read only their own y values;
		// e.g. rohrStartX 40 gives both pipeStart.x and pipeStartRow2.x the value 40. This must
		// come after pipeStart.x and pipeEnd.x are read.
		pipeStartRow2.x = pipeStart.x;
		pipeStartRow2.y = XmlUtils.getIntAttrWithDefault(node, "rohrStartYReihe2", 0);
		pipeEndRow2.x = pipeEnd.x;
		pipeEndRow2.y = XmlUtils.getIntAttrWithDefault(node, "rohrEndeYReihe2", 0);
		facingAttachment = XmlUtils.getBoolAttrWithDefault(node, "aufsatzGegenueber", false);

		// abstaende

		readSpacing(node, spacingSingleRow, "abstandEinreihig");
		readSpacing(node, spacingDoubleRow, "abstandZweireihig");
		readSpacing(node, spacingDoubleRowWithSingle, "abstandZweireihigMitEinzeltank");
		readSpacing(node, spacingDoubleRowNormIgnore, "abstandZweireihigNormIgnore");

		// zusHoehen -> variante*
		for (Node node1 : XmlUtils.findGrandchildren(node, "zusHoehen", "variante")) {
			// Each variante under zusHoehen goes to the subclass's createAdditionalHeight during
			// this constructor; null results are not added.
			TAdditionalHeight element2 = createAdditionalHeight(node1);
			if (element2 != null)
				this.additionalHeights.add(element2);
		}

	}

	// ===========================================================

	// ===========================================================
	// Methods

	private static final void readSpacing(Node parent, List<Integer> spacing, String elementName) {
		// Appends four values per call, each defaulting to 0, onto whatever the list already
		// holds; the lists are initialised at declaration, so they are non-null here.
		if (spacing != null) {
			Node element = XmlUtils.findChildNode(parent, elementName);
			spacing.add(XmlUtils.getIntAttrWithDefault(element, "abstand1", 0));
			spacing.add(XmlUtils.getIntAttrWithDefault(element, "abstand2", 0));
			spacing.add(XmlUtils.getIntAttrWithDefault(element, "abstand3", 0));
			spacing.add(XmlUtils.getIntAttrWithDefault(element, "abstand4", 0));
		}
	}

	/**
	 * Runs from the constructor, before any subclass fields are initialised.
	 */
	protected abstract TAdditionalHeight createAdditionalHeight(Node node);

	// ===========================================================
}
