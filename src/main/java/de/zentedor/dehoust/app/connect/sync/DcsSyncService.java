/*
 * Handles a station response. Each node read is loaded into a filtered station group, and the
 * group's stations are set on the currently selected project. writeNode writes the same group
 * back.
 */
package de.zentedor.dehoust.app.connect.sync;

import app.article.AppContext;
import app.article.XmlStreamParser;
import api.loader.ApiXmlResponse;

import de.zentedor.dehoust.app.connect.DcsRecordGroup;
import de.zentedor.dehoust.app.question.Project;
import de.zentedor.dehoust.app.question.StationManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DcsSyncService extends ApiXmlResponse {
	private static DcsSyncService instance;
	private final DcsRecordGroup dcsGroup = new DcsRecordGroup();
	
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
		// The group filters graywater stations as it loads, so they never reach the project.
		dcsGroup.loadFrom(item);
		Project p = StationManager.getInstance().getSelectedProject();
		// With no project selected, the parsed stations stay only in this group and are still
		// written by writeNode.
		if (p != null) {
			p.setStations(dcsGroup.getItems());
		}
	}

	@Override
	protected boolean readElement(XmlStreamParser reader) {
		return false;
	}
	
	@Override
	protected final void writeNode(Document xml, Node tag) {
		dcsGroup.visit(xml, tag);
	}
}
