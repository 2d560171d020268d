/*
 * Base for project documents that reads the project name, id, edit flag, file name and creation
 * and edit dates from the root attributes of the loaded XML. visit writes the same attributes
 * back. The attribute names in the constructor and in visit must match, or values are lost on a
 * load and save cycle.
 */
package app.project.xml;

import android.content.Context;

import app.article.DeliveryInfo;
import app.article.DocumentFile;
import app.article.XmlUtils;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Basis fuer Projekte. */
public abstract class ProjectBase extends DocumentFile {
    private String projectFileName;
    // Der Nutzer hat projektrelevante Aenderungen vorgenommen
    protected boolean edited = false;
    protected Date editDate;
    protected String projectName;
    protected String projectGuid;
    protected Date createDate;

    protected ProjectBase(Context context, DeliveryInfo deliveryInfo) {
        super(deliveryInfo);
        // load runs during construction, before any subclass field initialisers, so subclass state
        // is not yet set here.
        Node root = XmlUtils.getRootNode(load(context));
        projectName = XmlUtils.getStringAttr(root, "projectname");
        projectGuid = XmlUtils.getStringAttr(root, "projectguid");
        edited = XmlUtils.getBoolAttr(root, "projectisedited");
        projectFileName = XmlUtils.getStringAttr(root, "projectfilename");
        createDate = XmlUtils.getDateAttr(root, "projectcreate");
        editDate = XmlUtils.getDateAttr(root, "projecteditHc");
        // A missing creation date becomes the current time and is written on the next visit;
        // editDate may stay null.
        if (createDate == null)
            createDate = new Date();
    }

    @Override
    public void visit(Document document, Node root) {
        XmlUtils.setStringAttr(document, root, "projectname", projectName);
        XmlUtils.setStringAttr(document, root, "projectguid", projectGuid);
        XmlUtils.setBoolAttr(document, root, "projectisedited", edited);
        XmlUtils.setStringAttr(document, root, "projectfilename", projectFileName);
        XmlUtils.setDateAttr(document, root, "projectcreate", createDate);
        XmlUtils.setDateAttr(document, root, "projecteditHc", editDate);
    }
}
