package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import app.settings.StorageLocation;
import app.util.StringUtils;

/**
 * Holds a {@link StorageLocation} with a title and a subtitle.
 */
public final class DeliveryInfo implements Parcelable
    {
    /**
     * The <code>Parcelable.Creator</code> object required to parcel this class.
     */
    public static final Parcelable.Creator<DeliveryInfo> CREATOR = new Parcelable.Creator<DeliveryInfo>() {

        /**
         * Creates a new <code>Parcelable</code> instance by reading its state from the given
         * <code>Parcel</code>.
         * 
         * @param in The <code>Parcel</code> containing the object's state.
         * 
         * @return A new DeliveryInfo instance containing the state read.
         */
        @Override
        public DeliveryInfo createFromParcel(final Parcel in)
            {
            // Reads back what writeToParcel wrote, in the same order.
            return new DeliveryInfo(in);
            }
        
        /**
         * Creates a typed new array with the specified number of items.
         * 
         * @param inArraySize The array size required.
         * 
         * @return A new array with enough space for the specified number of items.
         */
        @Override
        public final DeliveryInfo[] newArray(final int inArraySize)
            {
            return new DeliveryInfo[inArraySize];
            }
    };
    
    /**
     * Holds the storage location of this info.
     */
    private StorageLocation kind = null;
    /**
     * Holds the title text.
     */
    private String title = null;
    /**
     * Holds the subtitle text.
     */
    private String subtitle = null;

    /**
     * Creates a new {@link DeliveryInfo} instance which has no values assigned.
     */
    public DeliveryInfo()
        {
        }

    /**
     * Reads the values of this info from the provided parcel.
     *
     * @param inParcel A valid {@link Parcel container}.
     */
    public DeliveryInfo(final Parcel inParcel)
        {
        // Order must match writeToParcel: location id, title, subtitle. The location travels as
        // its integer id and is mapped back through fromId.
        this.kind = StorageLocation.fromId(inParcel.readInt());
        this.title = inParcel.readString();
        this.subtitle = inParcel.readString();
        }

    /**
     * Gets the subtitle, which can be empty or <code>null</code>.
     * @return The subtitle.
     */
    public final String getSubtitle()
        {
        return this.subtitle;
        }

    /**
     * Gets the title.
     * @return The title.
     */
    public final String getTitle()
        {
        return this.title;
        }

    /**
     * Gets the permissions of the assigned storage location.
     *
     * @param permissiveFlag The flag passed to the storage location.
     * @return The permissions or <code>null</code> if no storage location is assigned.
     * @see PermissionUtils.Permission
     */
    public final PermissionUtils.Permission[] getSegments(final boolean permissiveFlag)
        {
        // Without a storage location there are no permissions to report, so callers must handle a
        // null result.
        if (null == this.kind)
        return null;
        return kind.getPermissionsFor(permissiveFlag);
        }

    /**
     * Gets the storage location of this info bean.
     * @return The storage location.
     */
    public final StorageLocation getKind()
        {
        return kind;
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
     * Determines whether a subtitle is assigned.
     * @return <code>true</code> if the subtitle is not empty, <code>false</code> otherwise.
     */
    public final boolean hasSubtitle()
        {
        // A null subtitle and an empty one both count as absent.
        return StringUtils.isNotEmpty(this.subtitle);
        }

    /**
     * Compares this object against another one of its kind.
     *
     * @param inOtherInstance Another object instance to compare this one against.
     *
     * @return <code>true</code> if both objects contain the same data values, <code>false</code>
     * otherwise.
     *
     * @see StringUtils#equalsNullSafe(String, String)
     * @see #getKind()
     * @see #getTitle()
     * @see #getSubtitle()
     */
    public final boolean sameAs(final DeliveryInfo inOtherInstance)
        {
        // The storage location is compared by reference; the title and subtitle are compared
        // through equalsNullSafe.
        return (inOtherInstance != null) &&
               (inOtherInstance.kind == this.kind) &&
               StringUtils.equalsNullSafe(inOtherInstance.title, this.title) &&
               StringUtils.equalsNullSafe(inOtherInstance.subtitle, this.subtitle);
        }

    /**
     * Updates the current object's information with new values.
     *
     * @param inSendingMedium The new storage location.
     * @param inDeliveringCompany The new title.
     * @param inDeliveringCompanySubject The new subtitle.
     *
     * @return The updated DeliveryInfo instance for call-chaining.
     *
     * @see StorageLocation
     */
    public final DeliveryInfo update(final StorageLocation inSendingMedium, final String inDeliveringCompany, final String inDeliveringCompanySubject)
        {
        // All three values are replaced together. Null is accepted for each and is written to the
        // parcel as is, since Parcel.writeString accepts null.
        this.kind = inSendingMedium;
        this.title = inDeliveringCompany;
        this.subtitle = inDeliveringCompanySubject;
        return this;
        }

    /**
     * Writes this object's fields to a {@link android.os.Parcel Parcel}.
     * 
     * The fields are written in a specific order, which is read back by the 
     * parcel constructor.
     *
     * @param inParcel The {@link android.os.Parcel Parcel} object to which 
     * the fields must be written.
     * @param inFlags The flags used to write the fields.
     */
    @Override
    public final void writeToParcel(final Parcel inParcel, final int inFlags)
        {
        // kind may be null here, as in a freshly constructed instance; idOf receives it unchanged.
        inParcel.writeInt(StorageLocation.idOf(kind));
        inParcel.writeString(this.title);
        inParcel.writeString(this.subtitle);
        }
    }
