/*
 * Describes one call to the product explorer endpoint for a product id, an availability flag and
 * an optional variant id, and survives Parcel round trips. The constructor normalizes its input,
 * and the fields are written as "g", "ar" and "p" into the request body. They also make up the
 * cache file name, and each response is built by a ProductMenuBuilder tied to this request.
 * createFor derives a request for navigation to another node. It passes the current node's content
 * text as first argument and the node's group id as product id. It keeps the variant when the node
 * does not change, and also when moving from a sellable node to a spare node. fromLink builds the
 * request for a linked product.
 */
package de.zentedor.dehoust.app.product.data.explorer;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter.ObjectWriter;
import app.article.ParcelUtils;
import app.article.ResourceDimension;

import app.core.events.Factory.ConstantFactory;

import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;

import de.zentedor.dehoust.app.catalog.product.model.ProductKind;

import de.zentedor.dehoust.app.product.menu.ProductMenuBuilder;

import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;

import de.zentedor.dehoust.app.routing.ProviderFactory;

import java.io.IOException;

/**
 * Request for product explorer data
 */
public final class ExplorerRequest extends BaseWebRequest<ProductMenuBuilder> implements Parcelable, ProviderFactory
    {
    /**
     * Cache lifetime in hours comes from an integer resource resolved in cacheHours.
     */
    private static final ResourceDimension cachePolicy=new ResourceDimension(R.integer.config_dehoust_int_products_use_fallback_file_hours, 0);

    /**
     * Null when the given id cleaned to nothing; then availability and variant are null as well.
     */
    private final String productId;
    /**
     * A Boolean object so "not set" can be told apart from false. In that case resolveAvailable
     * defers to the node.
     */
    private final Boolean available;
    /**
     * Never equal, ignoring case, to productId.
     */
    private final String altId;

    /**
     * Constructor preset construct
     * @param languageTag language tag string
     * @param productId product ID
     * @param isAvailable whether product is available
     */
    public ExplorerRequest(String languageTag, String productId, boolean isAvailable)
        {this(languageTag, productId, isAvailable, null);}

    /**
     * Constructor full parameters
     * @param languageTag language tag string
     * @param productId product ID
     * @param isAvailable whether product is available
     * @param altId variant reference ID, can be <code>null</code> to ignore variant
     */
    public ExplorerRequest(String languageTag, String productId, boolean isAvailable, String altId)
        {
        super(languageTag);

        // cleanOrNull comes from the base request; its result decides whether the other two fields
        // are kept at all.
        this.productId=cleanOrNull(productId);
        // Without a product id the availability flag is dropped as well.
        this.available=(this.productId==null ? null : Boolean.valueOf(isAvailable));
        altId=(this.productId==null ? null : cleanOrNull(altId));
        // A variant that repeats the product id is dropped. For example productId "A1" with altId
        // "a1" gives a null variant.
        this.altId=((altId!=null) && (StringUtils.equalsIgnoreCase(this.productId, altId)) ? null : altId);
        return;
        }

    public static final boolean resolveAvailable(ExplorerRequest explicitRequest, ExplorerNode node)
        {
        Boolean isAvailable=explicitRequest.available;
        // An explicit flag on the request wins; otherwise the node's "ar" value is used.
        return((isAvailable!=null) ? isAvailable.booleanValue() : node.isAvailable());
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write2(ObjectWriter writer) throws IOException
        {
        // Base fields are written first, then product id, availability and variant.
        super.write2(writer);
        writer.putString("g", this.productId).putBoolean("ar", this.available).putString("p", this.altId);
        return;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ConstantFactory<? extends ProductMenuBuilder> responseFactory()
        {return(new ConstantFactory<ProductMenuBuilder>(new ProductMenuBuilder(this)));}

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
        {return(0);}

    @Override
    protected void writeFieldsToParcel(Parcel out)
        {
        // Order must match the Parcel constructor: base fields, then product id, Boolean flag,
        // variant.
        super.writeFieldsToParcel(out);

        ParcelUtils.writeStringValue(out, this.productId);
        ParcelUtils.writeBooleanObject(out, this.available);
        ParcelUtils.writeStringValue(out, this.altId);
        return;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int cacheHours(AppContext context)
        {return(cachePolicy.resolveFor(context));}

    @Override
    protected String cacheFileName()
        {
        // Builds "<id>_<0|1>_<variant>", with missing parts passed through orUnderscore. A null
        // availability counts as "0". For product "A1", available true and no variant, the name
        // starts with "A1_1_".
        return(orUnderscore(this.productId)+
            '_'+(MathUtils.booleanOrDefault(this.available, false)==true ? "1" : "0")+
            '_'+orUnderscore(this.altId));
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String endpoint()
        {return("V1/GetProductExplorer");}

    /**
     * Retrieves variant reference ID
     * @return ID
     */
    public String getVariant()
        {return(this.altId);}

    /**
     * Retrieves product ID
     * @return product identifier
     */
    public String getProductId()
        {return(this.productId);}

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
        {writeFieldsToParcel(dest);}

    /**
     * De-serializing constructor
     * @param in source
     */
    private ExplorerRequest(Parcel in)
        {
        super(in);

        // Reads the three fields after the base class has read its own, mirroring
        // writeFieldsToParcel.
        this.productId=ParcelUtils.readStringValue(in);
        this.available=ParcelUtils.readBooleanObject(in);
        this.altId=ParcelUtils.readStringValue(in);
        return;
        }

    /**
     * Cloning constructor with alternate request data
     * @param currentRequest current request
     * @param previousNode previous node
     * @param currentNode current node (new path)
     * @return new request
     */
    public static final ExplorerRequest createFor(ExplorerRequest currentRequest, ExplorerNode previousNode, ExplorerNode currentNode)
        {return(new ExplorerRequest(currentNode.getContentText(), currentNode.getGroupId(), resolveAvailable(currentRequest, currentNode),
            (previousNode==currentNode ? currentRequest.altId :
            ((previousNode==null) || (previousNode.getState()==null) || (previousNode.getState().isSellable()==false) ||
            (currentNode.getState()==null) || (currentNode.getState().isSpare()==false) ? null : currentRequest.altId))));}

    /**
     * The variant is passed on only when the linked product is a spare part. Then a non-empty
     * matchingSpareId wins, otherwise altId is used if the active kind is sellable, else null.
     */
    public static final ExplorerRequest fromLink(String contentText, boolean isAvailable, ExplorerLink reference, ProductKind activeKind, String altId, String matchingSpareId)
        {
        ProductKind linkKind=reference.getKind();
        // The link's label becomes the new product id, so the constructor's cleaning and
        // duplicate-variant rule apply to it too.
        return(new ExplorerRequest(contentText, reference.getLabel(), isAvailable, ((linkKind==null) || (linkKind.isSpare()==false)) ? null :
            (StringUtils.isNotEmpty(matchingSpareId) ? matchingSpareId :
            ((activeKind==null) || (activeKind.isSellable()==false) ? null : altId))));
        }

    /**
     * Field source creator
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ExplorerRequest> CREATOR=new Parcelable.Creator<ExplorerRequest>()
        {
        @Override
        public ExplorerRequest createFromParcel(Parcel source)
            {return(new ExplorerRequest(source));}

        @Override
        public ExplorerRequest[] newArray(int size)
            {return(new ExplorerRequest[size]);}
        };
    }
