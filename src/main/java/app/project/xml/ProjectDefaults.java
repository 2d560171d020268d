package app.project.xml;

import app.article.ResourceRef;
import app.res.ViewIds2;

/**
 * Shared ResourceRef constants, each built from one ViewIds2 identifier.
 */
public final class ProjectDefaults {
    public static final ResourceRef first = new ResourceRef(ViewIds2.idQuestion);
    public static final ResourceRef second = new ResourceRef(ViewIds2.idAnswer);
    public static final ResourceRef third = new ResourceRef(ViewIds2.idPage);
    public static final ResourceRef fourth = new ResourceRef(ViewIds2.idFooter);
}
