/*
 * Handles a login response. For each node the base reader passes in, it looks for a "usr" child
 * and loads it into a new DcLoginData, or uses null when there is none. It then sets that user on
 * the login manager and persists it. writeNode writes the user back only if the last read found
 * one.
 */
package de.zentedor.dehoust.app.connect.sync;

import app.article.AppContext;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import api.loader.ApiXmlResponse;

import de.zentedor.dehoust.app.connect.DcLoginData;
import de.zentedor.dehoust.app.connect.DcLoginManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DcLoginSyncService extends ApiXmlResponse {
	private static DcLoginSyncService instance;
	
	private DcLoginData userData;
	
	@Override
	protected void onClear() {
	}
	
	@Override
	public final void readXml(AppContext appContext, Document xml) {
		super.readXml(appContext, xml);
	}
	
	@Override
	protected final void onReadNode(AppContext appContext, final Node item) {
		instance = this;
		final Node user = XmlUtils.findChildNode(item, "usr");
		if (user != null) {
			userData = new DcLoginData();
			userData.loadFrom(user);
		} else {
			// A response without a user still reaches the manager, and the null user is persisted.
			userData = null;
		}
		// The first getInstance call also loads the stored account before it is replaced.
		final DcLoginManager m = DcLoginManager.getInstance(appContext.getAppContext());
		m.setUser(userData).persist(appContext.getAppContext());
	}
	
	@Override
	protected boolean readElement(XmlStreamParser reader) {
		return false;
	}
	
	@Override
	protected void writeNode(Document xml, Node tag) {
		// Writes the user only when an earlier read found one; otherwise nothing is written.
		if (userData != null) {
			userData.visit(xml, tag);
		}
	}
}
