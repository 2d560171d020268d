/*
 * Shared ResourceRef constants, each wrapping one ViewIds2 request id, created once when the class
 * loads.
 */
package app.project.xml;

import app.article.ResourceRef;
import app.res.ViewIds2;

public final class ProjectDefaults {
    public static final ResourceRef newProjectRequest = new ResourceRef(ViewIds2.requestNewProject);
    public static final ResourceRef renameRequest = new ResourceRef(ViewIds2.requestRename);
    public static final ResourceRef actionsRequest = new ResourceRef(ViewIds2.requestActions);
    public static final ResourceRef sortRequest = new ResourceRef(ViewIds2.requestSort);
}
