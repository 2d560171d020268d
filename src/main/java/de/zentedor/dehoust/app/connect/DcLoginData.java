/*
 * Adds an auto-logout flag to the stored user record, read from and written to the "alo" attribute
 * after the base fields, and checks whether the user holds the craftsman connect role.
 */
package de.zentedor.dehoust.app.connect;

import api.loader.UserInfo;
import app.article.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DcLoginData extends UserInfo {
	private boolean autoLogout = false;
	
	@Override
	public final void loadFrom(Node node) {
		super.loadFrom(node);
		// A missing attribute leaves the flag false.
		autoLogout = XmlUtils.getBoolAttrWithDefault(node, "alo", false);		
	}
	
	@Override
	public final void visit(Document xml, Node parent) {
		super.visit(xml, parent);
		XmlUtils.setBoolAttr(xml, parent, "alo", autoLogout);
	}
	
	final boolean isAutoLogout() {
		return autoLogout;
	}
	
	public final boolean isCraftsmanConnect() {
		return hasRole("Syr-Craftsman-Connect");
	}
}
