/*
 * Base for items read from a DOM node via loadFrom or from parser events, and written through
 * visit.
 */
package api.loader;

import app.article.XmlParserBase;
import app.article.XmlStreamParser;
import app.core.events.XmlVisitor;

import org.w3c.dom.Node;

public abstract class XmlItem
  implements XmlVisitor, XmlStreamParser.XmlStreamListener, XmlParserBase.ResettableListener
{
  protected XmlItem()
  {
  }

  protected abstract void loadFrom(Node node);
}
