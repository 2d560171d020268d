package app.article;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import net.jalvovia.body.FormBody;

/**
 * Describes a resource dimension value which can be parceled and written to a {@link TextWriter}.
 */
public final class ResourceDimension implements Parcelable, FormBody.Writable
    {
    /**
     * The <code>Parcelable.Creator</code> object required to parcel this class.
     */
    public static final Parcelable.Creator<ResourceDimension> CREATOR = new Parcelable.Creator<ResourceDimension>() {

        /**
         * Creates a new <code>Parcelable</code> instance by reading its state from the given
         * <code>Parcel</code>.
         * 
         * @param in The <code>Parcel</code> containing the object's state.
         * 
         * @return A new ResourceDimension instance containing the state read.
         */
        @Override
        public final ResourceDimension createFromParcel(final Parcel in)
            {
            return new ResourceDimension(in);
            }

        /**
         * Creates a typed new array with the specified number of items.
         * 
         * @param inArraySize The array size required.
         * 
         * @return A new array with enough space for the specified number of items.
         */
        @Override
        public final ResourceDimension[] newArray(final int inArraySize)
            {
            return new ResourceDimension[inArraySize];
            }
    };

    /**
     * Holds the integer resource ID to fetch values from a context's resources.
     */
    private final int resId;
    /**
     * Holds this resource-bean's default value, used when no context is available.
     */
    private final int defaultValue;
    /**
     * Holds the value resolved via {@link #resId} or <code>null</code> before that value is
     * resolved the first time.
     */
    private Integer cachedValue = null;

    /**
     * Creates a new {@link ResourceDimension} instance.
     * @param inResId The resource id to fetch the value of this object from.
     * @param inDefaultValue The default value.
     *
     * @see FormBody.Writable
     */
    public ResourceDimension(final int inResId, final int inDefaultValue)
        {
        this.resId = inResId;
        this.defaultValue = inDefaultValue;
        }

    /**
     * Reads the dimension from a parcel.
     * <p/>
     * The parcel is assumed to be written using the
     * {@link #writeToParcel(android.os.Parcel, int)} method.
     *
     * @param inParcel The parcel to restore this item's data from.
     *
     * @see #writeToParcel(android.os.Parcel, int)
     */
    private ResourceDimension(final Parcel inParcel)
        {
        // Order must match writeToParcel: resource id, then default value. The cache starts empty
        // again after unparceling.
        this.resId = ParcelUtils.readIntValue(inParcel);
        this.defaultValue = ParcelUtils.readIntValue(inParcel);
        }

    /**
     * Writes the resolved value of this dimension to the given writer.
     *
     * @param inContext The context used to resolve the value.
     * @param inWriter The writer to append the value to.
     *
     * @see #resolveFor(AppContext)
     */
    @Override
    public final void write(final AppContext inContext, final TextWriter inWriter) throws IOException
        {
        // Writing resolves the value, so this also fills the cache.
        inWriter.appendInt(this.resolveFor(inContext));
        }

    /**
     * Fetches the value of this resource field into an integer field.
     * <p/>
     * Values once resolved are kept in this object.
     *
     * @param inContext The context with the resources which can be used to fetch this object's dimension.
     * Can be <code>null</code> to get the default value.
     *
     * @return The cached value, the value resolved from the resources or this object's default value
     * if <code>inContext</code> is <code>null</code>.
     *
     * @see #resolveFor(AppContext)
     */
    public final int resolve(final Context inContext)
        {
        // A resolved value is reused on every later call, even one made with a different context.
        if (this.cachedValue != null)
            return this.cachedValue;
        // The default is returned but not cached, so a later call with a context still resolves
        // the resource.
        if (inContext == null)
            return this.defaultValue;
        // The result is cached before it is returned, so the resource is read at most once per
        // instance.
        return this.cachedValue = AndroidAppUtils.getIntResource(inContext, resId, this.defaultValue);
        }

    /**
     * Fetches the value of this resource field using the context of the given application state.
     *
     * @param inContext The state whose context is used to fetch this object's dimension.
     *
     * @return The value as returned by {@link #resolve(Context)}.
     *
     * @see #resolve(Context)
     */
    public final int resolveFor(final AppContext inContext)
        {
        // inContext itself must not be null. A null context from getAppContext is allowed and
        // yields the default.
        return this.resolve(inContext.getAppContext());
        }

    /**
     * Returns the integer code 0 to indicate that this object does not contain any
     * special objects.
     */
    @Override
    public final int describeContents()
        {
        return 0;
        }

    /**
     * Writes this object's fields to a {@link android.os.Parcel Parcel}.
     * <p/>
     * The resource id and the default value are written; the resolved value is not.
     *
     * @param inParcel The {@link android.os.Parcel Parcel} object to which 
     * the fields must be written.
     * @param inFlags The flags used to write the fields.
     */
    @Override
    public final void writeToParcel(final Parcel inParcel, final int inFlags)
        {
        // The cached value is not written; the receiving side resolves again from the resource id.
        ParcelUtils.writeIntValue(inParcel, this.resId);
        ParcelUtils.writeIntValue(inParcel, this.defaultValue);
        }
    }
