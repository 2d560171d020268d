/*
 * Base for objects that write themselves into a DOM tree through XmlVisitor. Its helpers create an
 * element under a parent and let a child fill it.
 */
package app.article;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.core.events.XmlVisitor;

public abstract class XmlNodeBase implements XmlVisitor {

    protected XmlNodeBase() {}

    /**
     * A null child writes nothing, not even an empty element.
     */
    public static final void writeChild(Document owner, Node parent, String name, XmlVisitor child) {
        if (child != null)
            child.visit(owner, XmlUtils.createElement(owner, parent, name));
    }

    /**
     * A null list writes no list element, while an empty list writes an empty one.
     */
    public static final <E extends XmlVisitor> void writeChildList(Document owner, Node parent, List<E> children, String listName, String childName) {
        if (children != null) {
            final Node listNode = XmlUtils.createElement(owner, parent, listName);
            for (E child : children)
                child.visit(owner, XmlUtils.createElement(owner, listNode, childName));
        }
    }
}
