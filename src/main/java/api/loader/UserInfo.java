/*
 * Holds one user element: the string attributes id, eid, n, v, eml and rol, the integer t, and an
 * optional "prf" child with contact data. It can be loaded from a DOM node with loadFrom, or
 * filled node by node as a stream listener through onNode, and is written back with visit. The rol
 * value is split on commas by getRoles and searched by hasRole.
 */
package api.loader;

import app.article.XmlNodeBase;
import app.article.XmlParserBase;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UserInfo extends XmlItem implements XmlStreamParser.XmlStreamListener, XmlParserBase.ResettableListener {
    private ContactInfo profile = null;
    private String id = null;
    private String eid = null;
    private String name = null;
    private String version = null;
    private String email = null;
    private String role = null;
    /**
     * Cache of role split on commas; it is built on the first getRoles call and dropped only by
     * clear.
     */
    private String[] roles = null;
    private int type = 0;

    /**
     * Replaces every field from the node's attributes, with t defaulting to 0 when absent; profile
     * becomes null when there is no "prf" child.
     */
    @Override
    protected void loadFrom(Node node) {
        Node child = XmlUtils.findChildNode(node, "prf");
        if (child != null) {
            this.profile = new ContactInfo();
            this.profile.loadFrom(child);
        } else {
            this.profile = null;
        }
        this.id = XmlUtils.getStringAttr(node, "id");
        this.eid = XmlUtils.getStringAttr(node, "eid");
        this.name = XmlUtils.getStringAttr(node, "n");
        this.version = XmlUtils.getStringAttr(node, "v");
        this.email = XmlUtils.getStringAttr(node, "eml");
        this.role = XmlUtils.getStringAttr(node, "rol");
        this.type = XmlUtils.getIntAttrWithDefault(node, "t", 0);
    }

    /**
     * Uses the same attribute and child names as loadFrom and onNode, so a written node is read
     * back into the same fields.
     */
    @Override
    public void visit(Document document, Node node) {
        XmlNodeBase.writeChild(document, node, "prf", this.profile);
        XmlUtils.setStringAttr(document, node, "id", this.id);
        XmlUtils.setStringAttr(document, node, "eid", this.eid);
        XmlUtils.setStringAttrForced(document, node, "n", this.name, true);
        XmlUtils.setStringAttrForced(document, node, "v", this.version, true);
        XmlUtils.setStringAttr(document, node, "eml", this.email);
        XmlUtils.setStringAttr(document, node, "rol", this.role);
        XmlUtils.setIntAttr(document, node, "t", this.type);
    }

    /**
     * Also drops the roles cache, so the next getRoles call splits afresh.
     */
    @Override
    public void clear() {
        this.id = null;
        this.eid = null;
        this.name = null;
        this.version = null;
        this.email = null;
        this.role = null;
        this.roles = null;
        this.profile = null;
        this.type = 0;
    }

    public final String getName() {
        return this.name;
    }

    public final String[] getRoles() {
        if (this.roles == null) {
            this.roles = StringUtils.splitNullSafe(this.role, ",");
        }
        return this.roles;
    }

    /**
     * An empty or null role never matches. Matching ignores case and compares whole entries, so
     * with role "admin,editor" hasRole("EDITOR") is true while hasRole("edit") is false.
     */
    public final boolean hasRole(String role) {
        String[] roles = getRoles();
        if (StringUtils.isEmpty(role)) {
            return false;
        }
        for (String candidate : roles) {
            if (StringUtils.equalsIgnoreCase(candidate, role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stream counterpart of loadFrom. Each known attribute name sets its field, with t read
     * through the cursor's intValue, and a "prf" start node gets a new ContactInfo that consumes
     * its children. Returns false for any other attribute or node, so the parser can offer it
     * elsewhere.
     */
    @Override
    public boolean onNode(XmlStreamParser parser, int type) {
        XmlStreamParser.AttributeCursor attributes;
        if (parser.isAttributeAt(type)) {
            if (!parser.attributeNameIs("id")) {
                if (!parser.attributeNameIs("eid")) {
                    if (!parser.attributeNameIs("n")) {
                        if (!parser.attributeNameIs("v")) {
                            if (!parser.attributeNameIs("eml")) {
                                if (!parser.attributeNameIs("rol")) {
                                    if (!parser.attributeNameIs("t")) {
                                        return false;
                                    }
                                    attributes = parser.attributes();
                                    this.type = attributes.intValue();
                                    return true;
                                }
                                this.role = parser.attributes().toString();
                                return true;
                            }
                            this.email = parser.attributes().toString();
                            return true;
                        }
                        this.version = parser.attributes().toString();
                        return true;
                    }
                    this.name = parser.attributes().toString();
                    return true;
                }
                this.eid = parser.attributes().toString();
                return true;
            }
            this.id = parser.attributes().toString();
            return true;
        } else if (!parser.isNodeStartAt(type) || !parser.nodeNameIs("prf")) {
            return false;
        } else {
            this.profile = new ContactInfo();
            parser.parseNodes(this.profile);
            return true;
        }
    }

    /**
     * Fluent setters return this so calls can be chained.
     */
    public final UserInfo withName(String str) {
        this.name = str;
        return this;
    }

    public final UserInfo withVersion(String str) {
        this.version = str;
        return this;
    }
}
