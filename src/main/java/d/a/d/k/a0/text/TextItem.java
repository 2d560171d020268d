/*
 * Base for text pieces that have a raw identifying form, available without a Context, and a
 * displayed form that needs one. The static helpers write and read a list of items for
 * TextSequence's parcel form.
 */
package d.a.d.k.a0.text;

import android.content.Context;
import android.os.Parcel;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import app.util.StringUtils;

import java.util.List;

public abstract class TextItem implements ParcelableItem {
    public static final void writeItemList(Parcel parcel, List<TextItem> list) {
        ParcelUtils.writeParcelableItems(parcel, list);
    }

    public static final void readItems(Parcel parcel, List<TextItem> list) {
        ParcelUtils.readParcelableCollection(parcel, list);
    }

    public abstract String getRawText();

    public abstract String getText(Context context);

    public final String getTrimmedText(Context context) {
        // A null display text comes back as an empty string through StringUtils.nullToEmpty.
        return StringUtils.nullToEmpty(getText(context));
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }
}
