/*
 * Handles a project response. Each node read is loaded into a project group, and the resulting
 * list replaces the projects held by the station manager. writeNode writes the same group back.
 */
package de.zentedor.dehoust.app.connect.sync;

import app.article.AppContext;
import app.article.XmlStreamParser;
import api.loader.ApiXmlResponse;

import de.zentedor.dehoust.app.connect.PrsRecordGroup;
import de.zentedor.dehoust.app.question.StationManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class PrsSyncService extends ApiXmlResponse {
	private static PrsSyncService instance;
	private final PrsRecordGroup prsGroup = new PrsRecordGroup();
	
	/**
	 * Lazy accessor. onReadNode also sets instance to whichever object read last, so this can
	 * return an object that was built elsewhere.
	 */
	public final static PrsSyncService getInstance() {
		if (instance == null) {
			instance = new PrsSyncService();
		}
		return instance;
	}
	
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
		prsGroup.loadFrom(item);
		// Replaces the manager's projects with the list parsed from this node.
		StationManager.getInstance().setProjects(prsGroup.getItems());
	}

	@Override
	protected boolean readElement(XmlStreamParser reader) {
		return false;
	}
	
	@Override
	protected final void writeNode(Document xml, Node tag) {
		prsGroup.visit(xml, tag);
	}
}
