/*
 * Represents a product that the explorer links to, bound from JSON with a label, a text, a
 * ProductKind and optional images, and it can be sent through a Parcel. The nested
 * ExplorerLinkIndex receives each JSON object of a link array and binds a new ExplorerLink. It
 * keeps only links with all three of label, text and kind, and groups them by kind. On the first
 * getGroups call the groups are sorted by kind ordinal. writeToParcel and CREATOR must read and
 * write the fields in the same order.
 */
package de.zentedor.dehoust.app.product.data.explorer;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.JsonParser;
import app.article.JsonParser.Bindable;
import app.article.ParcelUtils;

import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.catalog.product.model.ProductKind;

import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Linked product from product explorer
 */
public final class ExplorerLink implements Bindable, Parcelable
    {
    /**
     * Bound from "g"; ExplorerRequest.fromLink uses it as the product id of the next request.
     */
    private String label;
    private String text;
    /**
     * Bound from "ty"; it decides the group and the sort order in ExplorerLinkIndex.
     */
    private ProductKind kind;
    /**
     * Optional; a link is complete without images.
     */
    private DataGroup image;

    private ExplorerLink()
        {
        super();
        this.label=null;
        this.text=null;
        this.kind=null;
        this.image=null;
        return;
        }

    /**
     * Images are not required; only the three texts and the kind decide whether a link is kept.
     */
    private boolean isComplete()
        {return((this.label!=null) && (this.kind!=null) && (this.text!=null));}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean bind(JsonParser parser, int event)
        {
        if (parser.isText(event)==true)
            {
            // Keys "g", "m" and "ty" fill label, text and kind. Empty strings turn into null and
            // therefore make the link incomplete.
            if (parser.nameEquals("g")==true)
                {this.label=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("m")==true)
                {this.text=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("ty")==true)
                {this.kind=ProductKind.fromId(parser.currentValue().asInteger());}
            else
                {return(false);}
            return(true);
            }
        else if ((parser.isArrayStart(event)==true) && (parser.nameEquals("im")==true))
            {
            // An existing image group is reused, so repeated "im" arrays bind into the same
            // object.
            if (this.image==null)
                {this.image=new DataGroup();}
            parser.bindObject(this.image);
            return(true);
            }
        else
            {return(false);}
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
        {return(0);}

    /**
     * Retrieves label
     * @return label
     */
    public String getLabel()
        {return(this.label);}

    /**
     * Retrieves text
     * @return text
     */
    public String getText()
        {return(this.text);}

    /**
     * Retrieves product kind
     * @return type
     */
    public ProductKind getKind()
        {return(this.kind);}

    /**
     * Retrieves linked images
     * @return group
     */
    public DataGroup getImage()
        {return(this.image);}

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
        {
        // Order must match createFromParcel: label, text, nullable kind, image group.
        ParcelUtils.writeStringValue(dest, this.label);
        ParcelUtils.writeStringValue(dest, this.text);
        ParcelUtils.writeEnumNullable(dest, this.kind);
        DataGroup.writeGroup(dest, this.image);
        return;
        }

    /**
     * Group meta-data
     */
    public static final class ExplorerLinkGroup extends ArrayList<ExplorerLink>
        {
        /**
         * The kind shared by all links of this group, compared by reference in findGroup.
         */
        private final ProductKind kind;

        /**
         * Always built with its first link, so a group is never empty.
         */
        ExplorerLinkGroup(ExplorerLink initialItem, ProductKind kind)
            {
            super(1);

            this.kind=kind;
            super.add(initialItem);
            return;
            }

        /**
         * Retrieves group kind
         * @return kind
         */
        public ProductKind getKind()
            {return(this.kind);}
        }

    /**
     * Ordered grouping for explorer links
     */
    public static final class ExplorerLinkIndex implements Bindable, Comparator<ExplorerLinkGroup>
        {
        /**
         * Groups appear in order of first occurrence until the first getGroups call sorts them.
         */
        private final List<ExplorerLinkGroup> groups;
        /**
         * Never reset, so groups added after the first sort stay in insertion order.
         */
        private boolean sorted;

        public ExplorerLinkIndex()
            {
            super();

            this.groups=new ArrayList<ExplorerLinkGroup>();
            this.sorted=false;

            return;
            }

        private void addLink(ExplorerLink link)
            {
            // Links without a kind are never grouped.
            if (link.kind==null)
                {return;}
            ExplorerLinkGroup targetGroup=findGroup(link.kind);
            if (targetGroup!=null)
                {targetGroup.add(link);}
            else
                {this.groups.add(new ExplorerLinkGroup(link, link.kind));}
            return;
            }

        /**
         * Sorts at most once; the check is repeated inside the lock so concurrent callers do not
         * sort twice.
         */
        private void sortGroups()
            {
            if (this.sorted==false)
                {
                synchronized (this)
                    {
                    if (this.sorted!=true)
                        {
                        Collections.sort(this.groups, this);
                        this.sorted=true;
                        }
                    }
                }
            return;
            }

        /**
         * Retrieves available items sorted into groups
         * @return ordered groups
         */
        public Collection<ExplorerLinkGroup> getGroups()
            {
            // Returns the live list, which is sorted by then.
            sortGroups();
            return(this.groups);
            }

        private ExplorerLinkGroup findGroup(ProductKind key)
            {
            for (ExplorerLinkGroup group : this.groups)
                {
                // Enum constants are compared by identity.
                if (group.kind==key)
                    {return(group);}
                }

            return(null);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean bind(JsonParser parser, int event)
            {
            ExplorerLink link;
            if (parser.isObjectStart(event))
                {
                // A fresh link per JSON object. It is added only when label, text and kind are all
                // present, but the object is consumed either way.
                link=parser.bind(new ExplorerLink());
                if (link.isComplete()==true)
                    {addLink(link);}
                return(true);
                }
            else
                {return(false);}
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(ExplorerLinkGroup left, ExplorerLinkGroup right)
            {
            // Non-null groups follow the declaration order of ProductKind, e.g. ordinal 0 before
            // ordinal 2.
            if (left==null)
                {return(right==null ? 0 : -1);}
            else if (right==null)
                {return(-1);}
            else
                {return(MathUtils.compareInt(left.kind.ordinal(), right.kind.ordinal()));}
            }
        }

    /**
     * Field source creator
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ExplorerLink> CREATOR=new Parcelable.Creator<ExplorerLink>()
        {
        @Override
        public ExplorerLink createFromParcel(Parcel source)
            {
            ExplorerLink item=new ExplorerLink();

            // Reads in the same order writeToParcel writes, starting from a blank link built by
            // the private constructor.
            item.label=ParcelUtils.readStringValue(source);
            item.text=ParcelUtils.readStringValue(source);
            item.kind=ParcelUtils.readEnumNullable(source, ProductKind.class);
            item.image=DataGroup.readGroup(source);
            return(item);
            }

        @Override
        public ExplorerLink[] newArray(int size)
            {return(new ExplorerLink[size]);}
        };
    }
