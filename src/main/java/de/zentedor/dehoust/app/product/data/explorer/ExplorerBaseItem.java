/*
 * Holds one explorer document entry that is bound from JSON or restored from a Parcel, and turns
 * it into a display name, a file name and an open action. The nested ExplorerGrouping receives
 * each JSON object of a document array and binds it into a new ExplorerItem. It keeps only items
 * that pass hasUsableSource and have a category, and buckets them into ExplorerGroup lists keyed
 * by DocumentCategory. Groups are sorted by category index on the first getGroups call. After that
 * the list is handed out as is. writeToParcel and the Parcel constructor must keep the same field
 * order, and the image group is not part of the parcel.
 */
package de.zentedor.dehoust.app.product.data.explorer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.JsonParser;
import app.article.JsonParser.Bindable;
import app.article.ParcelUtils;

import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.catalog.product.model.DocumentCategory;
import de.zentedor.dehoust.app.catalog.product.model.DocumentType;

import de.zentedor.dehoust.app.product.menu.ExplorerItem;

import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;

import de.zentedor.dehoust.app.routing.UrlRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Document base information from product explorer
 */
public abstract class ExplorerBaseItem implements Bindable, Parcelable
    {
    private static final String[] keys=new String[] {"c", "d", "ed", "i" };

    /**
     * Bound from the "ar" key; hasUsableSource accepts an item only while this is false.
     */
    private boolean enabled;
    protected String title;
    private DocumentType kind;
    private String source;
    private String identifier;
    protected DataGroup image=null;

    /**
     * Every field starts unset, so a JSON object missing a key leaves that value null, or false
     * for the flag.
     */
    protected ExplorerBaseItem()
        {
        super();
        this.enabled=false;
        this.title=null;
        this.kind=null;
        this.source=null;
        this.identifier=null;
        return;
        }

    /**
     * De-serializing constructor
     * @param in input parcel
     */
    protected ExplorerBaseItem(Parcel in)
        {
        super();

        // Reads in the exact order writeToParcel writes: flag, title, presence flag plus enum
        // ordinal for kind, source, identifier. A changed order on either side shifts every later
        // value.
        this.enabled=ParcelUtils.readFlag(in);
        this.title=ParcelUtils.readStringValue(in);
        this.kind=(ParcelUtils.readFlag(in)==false ? null : ParcelUtils.readEnumByOrdinal(in, DocumentType.values()));
        this.source=ParcelUtils.readStringValue(in);
        this.identifier=ParcelUtils.readStringValue(in);

        return;
        }

    /**
     * Resolves file name from given context
     * @param context context
     * @return file name
     */
    protected final String resolveFileName(Context context)
        {
        // A missing source means there is nothing to name, so null is returned before any URL is
        // built.
        String fileName=this.source;
        if (fileName==null)
            {return(null);}

        // Prefers the URL built from the source. It falls back to the raw source's last path
        // segment only when that URL is empty or is an app URL according to UrlRouter.
        fileName=resolveLocal(context);
        if ((StringUtils.isNotEmpty(fileName)==false) || (UrlRouter.isDehoustUrl(fileName)==true))
            {
            // Examples for source "docs/manual.pdf": gives "manual.pdf". For "manual.pdf", with no
            // slash, the whole source is used. For "docs/", with a trailing slash, the result is
            // null.
            int sepIndex=this.source.lastIndexOf('/');
            if (sepIndex<0)
                {fileName=this.source;}
            else if (sepIndex<(this.source.length()-1))
                {fileName=this.source.substring(sepIndex+1);}
            else
                {fileName=null;}
            }
        return(fileName);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int describeContents()
        {return(0);}

    /**
     * Retrieves localized document type name
     * @param context context
     * @return name
     */
    protected final String getName(Context context)
        {
        // An explicit title wins; otherwise the singular resource string of the type's category is
        // used, and null when neither is known.
        String name=this.title;
        if (name!=null)
            {return(name);}
        else if (this.kind!=null)
            {return(StringUtils.getResourceString(context, this.kind.getCategory().singularRes));}
        else
            {return(null);}
        }

    /**
     * Fetches linked file
     * @param context context
     */
    protected final void fetchFile(Context context)
        {
        // Without a document type there is no opener, so the call does nothing. Otherwise the type
        // opens the built URL together with the "mi" identifier.
        if (this.kind!=null)
            {this.kind.open(context, resolveLocal(context), this.identifier);}
        return;
        }

    /**
     * Delegates to BaseWebRequest.buildUrl, which receives the raw source and the context.
     */
    private String resolveLocal(Context context)
        {return(BaseWebRequest.buildUrl(context, this.source));}

    /**
     * True only when the ar flag is false and both a type and a source were bound;
     * ExplorerGrouping drops items that fail this.
     */
    private boolean hasUsableSource()
        {return((this.enabled==false) && (this.kind!=null) && (this.source!=null));}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean bind(JsonParser parser, int event)
        {
        // Scalar keys: "ar" flag, "m" title, "ty" type id, "u" source, "mi" identifier. Empty
        // strings are stored as null so later null checks cover both cases.
        if (parser.isText(event)==true)
            {
            if (parser.nameEquals("ar")==true)
                {this.enabled=parser.currentValue().asBoolean(true);}
            else if (parser.nameEquals("m")==true)
                {this.title=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("ty")==true)
                {this.kind=DocumentType.fromId(parser.currentValue().asInteger());}
            else if (parser.nameEquals("u")==true)
                {this.source=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("mi")==true)
                {this.identifier=StringUtils.emptyToNull(parser.currentValue().asString());}
            else
                {return(false);}
            // Returning true tells the parser the field was consumed; unknown keys return false so
            // the parser can handle them elsewhere.
            return(true);
            }
        else if ((parser.isArrayStart(event)==true) && (parser.nameEquals("im")==true))
            {
            // An existing image group is reused rather than replaced, so a second "im" array binds
            // into the same group.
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
    public void writeToParcel(Parcel dest, int flags)
        {
        // Order must mirror the Parcel constructor. Kind is preceded by a presence flag because a
        // null enum has no ordinal.
        ParcelUtils.writeFlag(dest, this.enabled);
        ParcelUtils.writeStringValue(dest, this.title);
        if (this.kind==null)
            {ParcelUtils.writeFlag(dest, false);}
        else
            {
            ParcelUtils.writeFlag(dest, true);
            ParcelUtils.writeEnumOrdinal(dest, this.kind);
            }
        ParcelUtils.writeStringValue(dest, this.source);
        ParcelUtils.writeStringValue(dest, this.identifier);
        return;
        }

    /**
     * Group meta-data
     */
    public static final class ExplorerGroup extends ArrayList<ExplorerItem>
        {
        /**
         * The category shared by every item in this list; it is used both for lookup and for sort
         * order.
         */
        private final DocumentCategory key;

        /**
         * A group is only ever created around its first item, so no group is empty.
         */
        ExplorerGroup(DocumentCategory key, ExplorerItem initialItem)
            {
            super(1);

            this.key=key;
            add(initialItem);
            return;
            }

        /**
         * Retrieves group key
         * @return key
         */
        public DocumentCategory getKey()
            {return(this.key);}
        }

    /**
     * Ordered grouping for explorer items
     */
    public static final class ExplorerGrouping implements Bindable, Comparator<ExplorerGroup>
        {
        /**
         * Insertion order follows first appearance of each category until the first getGroups call
         * sorts it.
         */
        private final ArrayList<ExplorerGroup> groups;
        /**
         * Never reset, so groups added after the first getGroups call are not re-sorted.
         */
        private boolean sorted;

        public ExplorerGrouping()
            {
            super();

            this.groups=new ArrayList<ExplorerGroup>();
            this.sorted=false;

            return;
            }

        /**
         * The cast reaches the private kind field of the base class; items without a type or
         * category are silently skipped.
         */
        private void addItem(ExplorerItem item)
            {
            DocumentCategory key=(((ExplorerBaseItem) item).kind==null ? null : ((ExplorerBaseItem) item).kind.getCategory());
            if (key==null)
                {return;}

            // Categories are matched by reference in findGroup. An item of a known category joins
            // that list, and a new category opens a new group.
            ExplorerGroup targetGroup=findGroup(key);
            if (targetGroup!=null)
                {targetGroup.add(item);}
            else
                {this.groups.add(new ExplorerGroup(key, item));}
            return;
            }

        private void sortGroups()
            {
            if (this.sorted==false)
                {
                synchronized (this)
                    {
                    // Checked again under the lock so two threads that both saw false sort only
                    // once.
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
        public ArrayList<ExplorerGroup> getGroups()
            {
            // Returns the live internal list, not a copy.
            sortGroups();
            return(this.groups);
            }

        private ExplorerGroup findGroup(DocumentCategory key)
            {
            for (ExplorerGroup group : this.groups)
                {
                // Categories are compared by reference, not with equals.
                if (group.key==key)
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
            ExplorerItem item;
            if (parser.isObjectStart(event))
                {
                // Each object in the array becomes a fresh ExplorerItem filled by the parser
                // through ExplorerBaseItem.bind.
                item=parser.bind(new ExplorerItem());
                if (((ExplorerBaseItem) item).hasUsableSource()==true)
                    {addItem(item);}
                // True even when the item was dropped, so the object counts as consumed either
                // way.
                return(true);
                }
            else
                {return(false);}
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(ExplorerGroup left, ExplorerGroup right)
            {
            // Non-null groups are ordered by ascending category index, e.g. index 1 before index
            // 3.
            if (left==null)
                {return(right==null ? 0 : -1);}
            else if (right==null)
                {return(-1);}
            else
                {return(MathUtils.compareInt(left.key.index(), right.key.index()));}
            }
        }
    }
