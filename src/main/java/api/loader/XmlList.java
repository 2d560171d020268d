/*
 * Keeps a list of child items stored as childTag elements under a single parentTag element.
 * loadFrom fills the list from a DOM node, onNode fills it from a streaming parser, and visit
 * writes it back. In both load paths newItem makes each child and accept decides whether it is
 * kept.
 */
package api.loader;

import app.article.XmlNodeBase;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlList<Child extends XmlItem>
  extends XmlItem
{
  private final List<Child> items = new ArrayList<>();
  private final String parentTag;
  private final String childTag;

  protected XmlList(
    String parentTag,
    String childTag)
  {
    this.parentTag = parentTag;
    this.childTag = childTag;
  }

  /**
   * Listener for the nodes inside the parent element: each childTag start becomes a new item that
   * parses its own subtree, and other nodes return false.
   */
  private final XmlStreamParser.XmlStreamListener childParser()
  {
    return new XmlStreamParser.XmlStreamListener()
    {
      @Override
      public final boolean onNode(XmlStreamParser streamParser, int event)
      {
        if (streamParser.isNodeStartAt(event))
          if (streamParser.nodeNameIs(childTag))
          {
            final Child item = newItem();
            streamParser.parseNodes(item);
            if (accept(item))
              items.add(item);
            return true;
          }
        return false;
      }
    };
  }

  /**
   * Clears the list first, so earlier items are replaced; stream parsing through onNode appends
   * instead.
   */
  @Override
  public final void loadFrom(Node node)
  {
    final List<Node> grandChildren = XmlUtils.findGrandchildren(node, parentTag, childTag);
    items.clear();
    for (Node child: grandChildren)
    {
      final Child item = newItem();
      item.loadFrom(child);
      if (accept(item))
        items.add(item);
    }
  }

	@Override
  public final void visit(Document doc, Node node)
  {
    // An empty list writes no parent element at all.
    if (CollectionUtils.sizeOrZero(items) > 0)
      XmlNodeBase.writeChildList(doc, node, items, parentTag, childTag);
  }

  @Override
  public final void clear()
  {
    items.clear();
  }

  /**
   * Null is ignored, and accept is not applied here.
   */
  public final XmlList<Child> add(Child item)
  {
    if (item != null)
      items.add(item);
    return this;
  }

  protected boolean accept(Child item)
  {
    return true;
  }

  protected abstract Child newItem();

  /**
   * Returns the live list, so changes made by callers affect what visit writes.
   */
  public final List<Child> getItems()
  {
    return items;
  }

  @Override
  public final boolean onNode(XmlStreamParser streamParser, int event)
  {
    if (streamParser.isNodeStartAt(event))
      return parseChildren(streamParser);
    return false;
  }

  /**
   * Handles only a node named parentTag and returns false for any other, so the caller can try
   * something else.
   */
  public final boolean parseChildren(XmlStreamParser streamParser)
  {
    if (streamParser.nodeNameIs(parentTag))
    {
      streamParser.parseNodes(childParser());
      return true;
    }
    return false;
  }
}
