package app.core.events;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The Interface XmlVisitor.
 */
public interface XmlVisitor
{
    /**
     * Visited.
     * 
     * @param document
     *        the document
     * @param node
     *        the node
     */
    void visit(final Document document,
               final Node node);
}
