/*
 * Joins an ordered list of text items into one string and caches the result until an item is added
 * or the default locale changes. Items are appended through add, addText or addResource, while
 * setText and setResource replace the whole list with a single item. A sequence read from a parcel
 * stops tracking the locale, so its cached text is kept across locale changes. getKey summarizes
 * the items by their raw forms without needing a Context.
 */
package d.a.d.k.a0.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import app.util.MathUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class TextSequence implements ParcelableItem {
    public static final Parcelable.Creator<TextSequence> CREATOR = new ParcelableItem.ParcelableItemCreator<TextSequence>() {
        @Override
        public final TextSequence[] newArray(int i) {
            return new TextSequence[i];
        }

        @Override // ParcelableItem.ParcelableItemCreator
        protected final TextSequence newInstance() {
            return new TextSequence();
        }
    };
    private boolean localeSensitive = true;
    private Locale cachedLocale = null;
    // lazy initialized
    private AtomicReference<String> cachedText = null;
    private final ArrayList<TextItem> items = new ArrayList<>();

    private final void invalidateCache() {
        this.cachedText = null;
    }

    public static final TextSequence fromParcel(Parcel parcel) {
        return ParcelUtils.readTypedParcelable(parcel, TextSequence.class);
    }

    public static final void toParcel(Parcel parcel, TextSequence textSequence) {
        ParcelUtils.writeParcelable(parcel, textSequence);
    }

    public final TextSequence addResource(int i) {
        return add(new LocalizedText().setResId(i));
    }

    public final TextSequence add(TextItem textItem) {
        this.items.add(textItem);
        invalidateCache();
        return this;
    }

    public final TextSequence addText(String str) {
        return add(new LocalizedText().setText(str));
    }

    public final String getKey() {
        StringBuilder sb = new StringBuilder();
        // For two text items "a" and "b", the key is the item count followed by ",a,b"; the
        // leading count keeps keys of different lengths apart.
        sb.append(MathUtils.intToString(this.items.size()));
        if (!this.items.isEmpty()) {
            Iterator<TextItem> it = this.items.iterator();
            while (it.hasNext()) {
                TextItem next = it.next();
                sb.append(',');
                sb.append(next.getRawText());
            }
        }
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final String getText(Context context) {
        if (this.items.isEmpty()) {
            // An empty sequence always gives null, and that null is never cached.
            return null;
        }
        AtomicReference<String> atomicReference = this.cachedText;
        if (this.localeSensitive) {
            Locale locale = Locale.getDefault();
            Locale locale2 = this.cachedLocale;
            // cachedText is also cleared so that the result computed below is stored for the new
            // locale.
            if (locale2 == null || !locale2.equals(locale)) {
                this.cachedLocale = locale;
                this.cachedText = null;
                atomicReference = null;
            }
        }
        if (atomicReference != null) {
            return atomicReference.get();
        }
        StringBuilder sb = null;
        Iterator<TextItem> it = this.items.iterator();
        while (it.hasNext()) {
            // Items that return null are skipped; if all of them do, the result is null and that
            // null is cached.
            String text = it.next().getText(context);
            if (text != null) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(text);
            }
        }
        AtomicReference<String> atomicReference2 = new AtomicReference<>(sb != null ? sb.toString() : null);
        this.cachedText = atomicReference2;
        return atomicReference2.get();
    }

    public final String getTrimmedText(Context context) {
        return StringUtils.nullToEmpty(getText(context));
    }

    public final void setResource(int i) {
        // No cache reset is needed here because addResource goes through add, which clears the
        // cache.
        this.items.clear();
        addResource(i);
    }

    public final void setText(String str) {
        this.items.clear();
        addText(str);
    }

    @Override // app.core.events.ParcelableItem
    public final void readFromParcel(Parcel parcel) {
        // Restored sequences build their text once and keep it, whatever the default locale does
        // later.
        this.localeSensitive = false;
        TextItem.readItems(parcel, this.items);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        TextItem.writeItemList(parcel, this.items);
    }
}
