/*
 * Puts an explorer document entry into the menu. It supplies its text, a secondary description, an
 * image bucket, and an open action when attached. The description and image are each computed once
 * and then cached. The name comes from ExplorerBaseItem.getName and the file name from
 * resolveFileName. isValid always answers false. Instances are created empty for JSON binding or
 * restored from a Parcel through CREATOR.
 */
package de.zentedor.dehoust.app.product.menu;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.StringUtils;

import de.zentedor.dehoust.app.product.data.explorer.ExplorerBaseItem;

import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataSource;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.SortedBucket;

import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Submenu item for product explorer
 */
public final class ExplorerItem extends ExplorerBaseItem implements Wrapper.ResourceTitled, Wrapper.TextProvider.ContextualText, DataSource
    {
    /**
     * Null means not computed yet. The wrapper lets a computed null description be cached too, so
     * the lookup runs only once.
     */
    private AtomicReference<String> cachedDescription=null;
    /**
     * Null until getData first runs, then holds the ref from DataGroup.createRef.
     */
    private AtomicReference<SortedBucket> cachedImage=null;

    /**
     * Public, with no arguments, because ExplorerGrouping creates one per JSON object and the
     * parser fills it.
     */
    public ExplorerItem() { super(); }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
        {return(false);}

    /**
     * Shows the document's file name as secondary text, unless it merely repeats the title.
     */
    @Override
    public String getDescription(Context context)
        {
        // Computed once; later calls return the cached value, so a later change of the title or
        // source is not reflected.
        if (this.cachedDescription==null)
            {
            String fileName=resolveFileName(context);
            // Hidden when the file name equals the title by StringUtils.equalsIgnoring, so the
            // same text does not appear twice.
            if ((fileName!=null) && (StringUtils.equalsIgnoring(fileName, this.title, true)))
                {fileName=null;}
            this.cachedDescription=new AtomicReference<>(fileName);
            }
        return(this.cachedDescription.get());
        }

    @Override
    public void onAttached(Context context)
        {
        // Attaching the item opens its document through its type; nothing happens when the type is
        // unknown.
        fetchFile(context);
        return;
        }

    @Override
    public SortedBucket getData()
        {
        // Built from the bound image group the first time and reused afterwards.
        if (this.cachedImage==null)
            {this.cachedImage=DataGroup.createRef(this.image, 1);}
        return(this.cachedImage.get());
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Context context)
        {return(getName(context));}

    /**
     * Parcel creator
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ExplorerItem> CREATOR=new Parcelable.Creator<ExplorerItem>()
        {
        // Restores fields through the base class's Parcel constructor.
        @Override
        public ExplorerItem createFromParcel(Parcel in) {return(new ExplorerItem(in));}

        @Override
        public ExplorerItem[] newArray(int size) {return(new ExplorerItem[size]);}
        };

    /**
     * De-serializing constructor
     * @param in input parcel
     */
    private ExplorerItem(Parcel in)
        {
        // All fields live in the base class, which reads them in writeToParcel order; the caches
        // start empty again.
        super(in);
        return;
        }

    }
