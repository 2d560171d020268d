/*
 * Maps one variante XML element to final variant data, and visit writes the same attributes back
 * under the same names. ignNorm is stored inverted as normApplies and inverted again on write. The
 * name is also split on '+' into firstSize and secondSize, which are derived and not written back.
 */
package de.zentedor.dehoust.app.base;

import android.graphics.Point;
import android.graphics.Rect;

import app.article.XmlNodeBase;
import app.article.XmlUtils;
import app.util.ArrayUtils;
import app.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ProductVariant extends XmlNodeBase {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final String partNumber;
	protected final String name;
	protected final int power;
	protected final int electricPower;
	protected final int upValue;
	protected final int upSpecial;
	protected final boolean twoRowAligned;
	protected final boolean normRelative;
	/**
	 * True unless ignNorm is true; an absent ignNorm gives true.
	 */
	protected final boolean normApplies;
	protected final Rect frameRect;
	protected final Point frameOffset;
	protected final Rect frameInnerRect;
	protected final Point frameInnerOffset;

	/**
	 * first number of the name (before '+')
	 */
	protected final int firstSize;
	/**
	 * second number of the name (after '+')
	 */
	protected final int secondSize;
	
	// ===========================================================

	// ===========================================================
	// Constructors

	protected ProductVariant(Node node) {

		this.partNumber = XmlUtils.getStringAttr(node, "p");
		this.name = XmlUtils.getStringAttr(node, "n");
		this.power = XmlUtils.getIntAttrWithDefault(node, "hp", 0);
		this.electricPower = XmlUtils.getIntAttrWithDefault(node, "ep", 0);
		this.upValue = XmlUtils.getIntAttrWithDefault(node, "up", 0);
		this.upSpecial = XmlUtils.getIntAttrWithDefault(node, "upSonder", 0);
		this.twoRowAligned = XmlUtils.getBoolAttrWithDefault(node, "zwReihWaag", false);
		this.normRelative = XmlUtils.getBoolAttrWithDefault(node, "normRel", false);
		this.normApplies = !XmlUtils.getBoolAttrWithDefault(node, "ignNorm", false);
		// Missing frame attributes give 0, so an absent frame is an empty Rect at the origin.
		this.frameRect = new Rect();
		this.frameRect.left = XmlUtils.getIntAttrWithDefault(node, "gL", 0);
		this.frameRect.top = XmlUtils.getIntAttrWithDefault(node, "gT", 0);
		this.frameRect.right = XmlUtils.getIntAttrWithDefault(node, "gR", 0);
		this.frameRect.bottom = XmlUtils.getIntAttrWithDefault(node, "gB", 0);
		this.frameOffset = new Point();
		this.frameOffset.x = XmlUtils.getIntAttrWithDefault(node, "giX", 0);
		this.frameOffset.y = XmlUtils.getIntAttrWithDefault(node, "giY", 0);
		this.frameInnerRect = new Rect();
		this.frameInnerRect.left = XmlUtils.getIntAttrWithDefault(node, "gNiL", 0);
		this.frameInnerRect.top = XmlUtils.getIntAttrWithDefault(node, "gNiT", 0);
		this.frameInnerRect.right = XmlUtils.getIntAttrWithDefault(node, "gNiR", 0);
		this.frameInnerRect.bottom = XmlUtils.getIntAttrWithDefault(node, "gNiB", 0);
		this.frameInnerOffset = new Point();
		this.frameInnerOffset.x = XmlUtils.getIntAttrWithDefault(node, "giNiX", 0);
		this.frameInnerOffset.y = XmlUtils.getIntAttrWithDefault(node, "giNiY", 0);

		// The '+' is escaped because split takes a regular expression. E.g. name 200+150 gives
		// firstSize 200 and secondSize 150.
		String[] parts = StringUtils.splitNullSafe(this.name, "\\+");
		this.firstSize = StringUtils.parseInt(ArrayUtils.stringAt(parts, 0));
		this.secondSize = StringUtils.parseInt(ArrayUtils.stringAt(parts, 1));
		
	}

	// ===========================================================

	// ===========================================================
	// Methods

	@Override
	public final void visit(Document doc, Node node) {
		// Each attribute the constructor read is written under the same name, so reading the
		// result back gives the same field values.
		XmlUtils.setStringAttr(doc, node, "p", this.partNumber);
		XmlUtils.setStringAttr(doc, node, "n", this.name);
		XmlUtils.setIntAttr(doc, node, "hp", this.power);
		XmlUtils.setIntAttr(doc, node, "ep", this.electricPower);
		XmlUtils.setIntAttr(doc, node, "up", this.upValue);
		XmlUtils.setIntAttr(doc, node, "upSonder", this.upSpecial);
		XmlUtils.setBoolAttr(doc, node, "zwReihWaag", this.twoRowAligned);
		XmlUtils.setBoolAttr(doc, node, "normRel", this.normRelative);
		// Inverted back so ignNorm keeps its original sense; e.g. normApplies false writes ignNorm
		// true.
		XmlUtils.setBoolAttr(doc, node, "ignNorm", !this.normApplies);
		XmlUtils.setIntAttr(doc, node, "gL", this.frameRect.left);
		XmlUtils.setIntAttr(doc, node, "gT", this.frameRect.top);
		XmlUtils.setIntAttr(doc, node, "gR", this.frameRect.right);
		XmlUtils.setIntAttr(doc, node, "gB", this.frameRect.bottom);
		XmlUtils.setIntAttr(doc, node, "giX", this.frameOffset.x);
		XmlUtils.setIntAttr(doc, node, "giY", this.frameOffset.y);
		XmlUtils.setIntAttr(doc, node, "gNiL", this.frameInnerRect.left);
		XmlUtils.setIntAttr(doc, node, "gNiT", this.frameInnerRect.top);
		XmlUtils.setIntAttr(doc, node, "gNiR", this.frameInnerRect.right);
		XmlUtils.setIntAttr(doc, node, "gNiB", this.frameInnerRect.bottom);
		XmlUtils.setIntAttr(doc, node, "giNiX", this.frameInnerOffset.x);
		XmlUtils.setIntAttr(doc, node, "giNiY", this.frameInnerOffset.y);
	}

	// ===========================================================

}
