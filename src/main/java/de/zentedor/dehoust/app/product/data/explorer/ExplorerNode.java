/*
 * Parses one node of the product explorer tree from a JSON response: scalar keys, plus arrays of
 * documents, images, descriptions, names, linked products and extra sections. Nodes reach the
 * caller through the shared extractor from getFactory. It accepts only nodes that have a group id,
 * a product state and a dot-separated path. The path places the node in the tree. partitionByPath
 * uses it to keep the direct children of a parent in the given list and to hand back the parent's
 * ancestors. findByGroupId looks a node up by its group id.
 */
package de.zentedor.dehoust.app.product.data.explorer;

import de.zentedor.dehoust.app.product.data.explorer.ExplorerBaseItem.ExplorerGrouping;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerLink.ExplorerLinkIndex;
import de.zentedor.dehoust.app.catalog.product.model.ProductKind;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;

import app.article.AppContext;
import app.article.JsonParser;
import app.article.JsonParser.Bindable;
import app.article.JsonParser.Extractor;

import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-/group node for product explorer
 */
public final class ExplorerNode extends BaseResponse
    {
    /**
     * Bound from "ar"; ExplorerRequest.resolveAvailable falls back to it when the request carries
     * no explicit flag.
     */
    private boolean available;
    private ExplorerGrouping group;
    private String groupId;
    private DataGroup image;
    /**
     * Stays Integer.MIN_VALUE until a "ty" field is read.
     */
    private int type;
    private String url;
    /**
     * Descriptions from the "xd" array; only those with some text are added.
     */
    private List<ExplorerDescription> items;
    /**
     * Strings from the "xn" array, filled by parser.readStringsOpt.
     */
    private List<String> names;
    /**
     * Path segments from "xp". Its length is the node's depth, and its segments are compared
     * case-insensitively with a parent's path.
     */
    private String[] path;
    private ExplorerLinkIndex linkIndex;
    /**
     * Collector for the "xt" array, created on first use.
     */
    private Section.Collector extras;
    /**
     * Bound from "xs"; ExplorerRequest uses its isSellable and isSpare answers to decide whether a
     * variant id is carried along.
     */
    private ProductKind state;

    private ExplorerNode()
        {
        super();

        this.available=false;
        this.group=null;
        this.groupId=null;
        this.image=null;
        // Integer.MIN_VALUE is the value getType returns when no "ty" field was bound.
        this.type=Integer.MIN_VALUE;
        this.url=null;
        this.items=null;
        this.names=null;
        this.path=null;
        this.linkIndex=null;
        this.state=null;
        this.extras=null;

        return;
        }

    /**
     * Package-private because only ExplorerRequest.resolveAvailable reads it.
     */
    boolean isAvailable()
        {return(this.available);}

    /**
     * Retrieves group list
     * @return group list
     */
    public ExplorerGrouping getGroup()
        {return(this.group);}

    /**
     * Retrieves group ID
     * @return group ID
     */
    public String getGroupId()
        {return(this.groupId);}

    /**
     * Retrieves group images
     * @return image group
     */
    public DataGroup getImage()
        {return(this.image);}

    /**
     * Retrieves product status
     * @return status
     */
    public ProductKind getState()
        {return(this.state);}

    /**
     * Retrieves node type
     * @return node type
     */
    public int getType()
        {return(this.type);}

    /**
     * Retrieves node URL
     * @return URL
     */
    public String getUrl()
        {return(this.url);}

    /**
     * Retrieves metadata section
     * @return metadata section
     */
    public Section.Collector getExtras()
        {return(this.extras);}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean parseField(JsonParser parser, int event, AppContext context)
        {
        // Fields the base response consumes are never seen by the node.
        if (super.parseField(parser, event, context))
            {return(true);}
        else if (parser.isText(event))
            {
            // The path text is split on literal dots; the dot is escaped because split2 receives a
            // regular expression.
            if (parser.nameEquals("ar"))
                {this.available=parser.currentValue().asBoolean(false);}
            else if (parser.nameEquals("g"))
                {this.groupId=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("ty"))
                {this.type=parser.currentValue().asInt(this.type);}
            else if (parser.nameEquals("u"))
                {this.url=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("xp"))
                {this.path=StringUtils.split2(parser.currentValue().asString(), "\\.");}
            else if (parser.nameEquals("xs"))
                {this.state=ProductKind.fromId(parser.currentValue().asInteger());}
            else
                {return(false);}
            return(true);
            }
        else if (parser.isArrayStart(event))
            {
            Bindable writer;
            // Each array key creates its target on first sight and reuses it afterwards. "f",
            // "im", "xr" and "xt" then share the single bindObject call at the end.
            if (parser.nameEquals("f"))
                {
                if (this.group==null)
                    {this.group=new ExplorerGrouping();}
                writer=this.group;
                }
            else if (parser.nameEquals("im"))
                {
                if (this.image==null)
                    {this.image=new DataGroup();}
                writer=this.image;
                }
            else if (parser.nameEquals("xd"))
                {
                if (this.items==null)
                    {this.items=new ArrayList<>();}
                // Descriptions go through ExplorerDescription.factory, so descriptions without any
                // text are not added.
                parser.collectConverted(context, this.items, ExplorerDescription.factory());
                return(true);
                }
            else if (parser.nameEquals("xn"))
                {
                if (this.names==null)
                    {this.names=new ArrayList<>();}
                // Names are read directly into the list and return immediately, bypassing
                // bindObject.
                parser.readStringsOpt(this.names, true);
                return(true);
                }
            else if (parser.nameEquals("xr"))
                {
                if (this.linkIndex==null)
                    {this.linkIndex=new ExplorerLinkIndex();}
                writer=this.linkIndex;
                }
            else if (parser.nameEquals("xt"))
                {
                if (this.extras==null)
                    {this.extras=new Section.Collector();}
                writer=this.extras;
                }
            else
                {return(false);}

            parser.bindObject(writer);
            return(true);
            }

        // Any other event, e.g. an object start, is left to the caller.
        return(false);
        }

    /**
     * Retrieves name list
     * @return list
     */
    public List<String> getNames()
        {return(this.names);}

    /**
     * These three are the fields that the node's path and group lookups use.
     */
    private boolean isComplete()
        {return((this.groupId!=null) && (this.state!=null) && (this.path!=null));}

    /**
     * Null when no descriptions were bound or the list is empty.
     */
    public ExplorerDescription getFirstItem()
        {return(CollectionUtils.getOrNull(this.items, 0));}

    public ExplorerLinkIndex getLinkIndex()
        {return(this.linkIndex);}

    /**
     * True when this node's path is deeper than the parent's and starts with the parent's
     * segments, ignoring case. With immediateOnly it must be exactly one level deeper. Example:
     * parent [a,b] matches node [A,B,c] but not [a,b,c,d] or [a,x,c].
     */
    private boolean matchesPath(ExplorerNode parent, int parentNameCount, String[] parentNames, boolean immediateOnly)
        {
        // A node is never its own child.
        if (parent==this)
            {return(false);}

        // A missing path counts as depth 0, which can never be deeper than a parent.
        int nameCount=(this.path==null ? 0 : this.path.length);
        if ((nameCount<=parentNameCount) ||
            ((immediateOnly==true) && (parentNameCount!=(nameCount-1))))
            {return(false);}

        String name;
        // A null parent path means the root. With count 0 the loop is skipped, so every depth-1
        // node qualifies as a direct child.
        if (parentNames!=null)
            {
            for (int i=0; i<parentNameCount; i++)
                {
                name=parentNames[i];
                if (StringUtils.equalsIgnoreCase(name, this.path[i])==false)
                    {return(false);}
                }
            }

        return(true);
        }

    /**
     * True when this node's path is strictly shorter than the parent's and is a prefix of it,
     * ignoring case. Example: for parent [a,b,c], node [a,b] is an ancestor and [a,x] is not. A
     * node without a path is an ancestor of any parent with a path.
     */
    private boolean isAncestorPathOf(ExplorerNode parent, int parentNameCount, String[] parentNames)
        {
        if (parent==this)
            {return(false);}

        int myNameCount=(this.path==null ? 0 : this.path.length);
        if (myNameCount>=parentNameCount)
            {return(false);}

        String name;
        if (parentNames!=null)
            {
            // Only this node's own segments are compared; they are always fewer than the parent's
            // because of the check above.
            for (int i=0; i<myNameCount; i++)
                {
                name=parentNames[i];
                if (StringUtils.equalsIgnoreCase(name, this.path[i])==false)
                    {return(false);}
                }
            }

        return(true);
        }

    /**
     * Edits the given list in place, so it must be mutable. Afterwards it holds only the parent's
     * direct children. Every other node is removed, and ancestors of the parent are collected into
     * the returned list, which is null when there are none.
     */
    public static final List<ExplorerNode> partitionByPath(List<ExplorerNode> nodes, ExplorerNode parent)
        {
        // A null parent stands for the root, with no path and a count of zero.
        String[] parentNames=(parent==null ? null : parent.path);
        int parentNameCount=ArrayUtils.sizeOf(parentNames);
        List<ExplorerNode> children=null;
        ExplorerNode node;
        int count, i;

        // count is read once and kept in step with removals.
        for (i=0, count=nodes.size(); i<count; i++)
            {
            node=nodes.get(i);
            // Direct children are kept by skipping the removal below.
            if (node.matchesPath(parent, parentNameCount, parentNames, true)==true)
                {continue;}
            else if ((parent!=null) && (node.isAncestorPathOf(parent, parentNameCount, parentNames)))
                {
                // With a null parent no ancestors are collected; non-children are only removed.
                if (children==null)
                    {children=new ArrayList<ExplorerNode>(1);}
                children.add(node);
                }

            // Runs for ancestors and for unrelated nodes alike. Stepping i and count back keeps
            // the next element from being skipped after the shift.
            nodes.remove(i);
            i--; count--;
            }

        return(children);
        }

    /**
     * The first matching node wins; null when none matches.
     */
    public static final ExplorerNode findByGroupId(Iterable<ExplorerNode> nodes, String groupId)
        {
        for (ExplorerNode node : nodes)
            {
            // Group ids are compared with StringUtils.equalsIgnoring, passing true.
            if (StringUtils.equalsIgnoring(groupId, node.groupId, true)==true)
                {return(node);}
            }

        return(null);
        }

    /**
     * One extractor is shared by all callers once created.
     */
    private static Extractor.Identity<ExplorerNode, AppContext> nodeFactory;

    /**
     * Retrieves node extractor
     * @return extractor
     */
    public static final Extractor.Identity<ExplorerNode, AppContext> getFactory()
        {
        // Created lazily on the first call and reused afterwards.
        if (nodeFactory==null)
            {
            nodeFactory=new Extractor.Identity<ExplorerNode, AppContext>()
                {
                // Incomplete nodes are turned into null.
                @Override
                public ExplorerNode transform(ExplorerNode candidate)
                    {return(candidate.isComplete() ? candidate : null);}

                @Override
                public ExplorerNode create()
                    {return(new ExplorerNode());}
                };
            }

        return(nodeFactory);
        }
    }
