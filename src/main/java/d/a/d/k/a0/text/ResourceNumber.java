/*
 * Holds an int that is either fixed or looked up from a resource id. The value is resolved lazily
 * on the first getValue and cached after that. setResId switches to resource mode and drops the
 * cached value. The parcel form is a flag followed by one int: the id in resource mode and the
 * plain value otherwise.
 */
package d.a.d.k.a0.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import de.zentedor.tools.ui.ViewUtils;

public final class ResourceNumber implements ParcelableItem {
    public static final Parcelable.Creator<ResourceNumber> CREATOR = new ParcelableItem.ParcelableItemCreator<ResourceNumber>() {
        @Override
        public final ResourceNumber[] newArray(int i) {
            return new ResourceNumber[i];
        }

        @Override // ParcelableItem.ParcelableItemCreator
        protected final ResourceNumber newInstance() {
            return new ResourceNumber();
        }
    };
    private boolean hasResId = false;
    private boolean isResolved = false;
    private int resId = 0;
    private int resolved = 0;

    public static final ResourceNumber fromParcel(Parcel parcel) {
        return ParcelUtils.readTypedParcelable(parcel, ResourceNumber.class);
    }

    public static final void toParcel(Parcel parcel, ResourceNumber resourceNumber) {
        ParcelUtils.writeParcelable(parcel, resourceNumber);
    }

    public final int getValue(Context context) {
        if (!this.isResolved) {
            this.isResolved = true;
            if (this.hasResId) {
                // The lookup goes through ViewUtils.getColor with the supplied Context; without a
                // resource id, the stored value is returned unchanged.
                this.resolved = ViewUtils.getColor(context, this.resId);
            }
        }
        return this.resolved;
    }

    public final void setResId(int i) {
        this.resId = i;
        this.hasResId = true;
        // Both resets force the next getValue to look up the new id instead of returning the old
        // result.
        this.resolved = 0;
        this.isResolved = false;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // app.core.events.ParcelableItem
    public final void readFromParcel(Parcel parcel) {
        this.hasResId = ParcelUtils.readFlag(parcel);
        int readIntValue = ParcelUtils.readIntValue(parcel);
        if (this.hasResId) {
            this.resId = readIntValue;
        } else {
            this.resolved = readIntValue;
        }
        // Cleared so that a restored resource id is looked up again on the next getValue, using
        // the Context passed at that time.
        this.isResolved = false;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeFlag(parcel, this.hasResId);
        ParcelUtils.writeIntValue(parcel, this.hasResId ? this.resId : this.resolved);
    }
}
