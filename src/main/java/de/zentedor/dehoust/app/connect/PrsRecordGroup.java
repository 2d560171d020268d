/*
 * A project list under the "prs" and "pre" element names, creating an empty Project for each entry
 * read.
 */
package de.zentedor.dehoust.app.connect;

import api.loader.XmlList;
import de.zentedor.dehoust.app.question.Project;

public final class PrsRecordGroup extends XmlList<Project> {
	
	public PrsRecordGroup()	{
		super("prs", "pre");
	}

	@Override
	protected Project newItem() {
		return new Project();
	}
}
