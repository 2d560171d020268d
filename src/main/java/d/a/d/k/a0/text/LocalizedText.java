/*
 * Holds one piece of text given either as a plain string or as an Android string resource id. The
 * text is resolved lazily and passed once through the overridable decorate hook. Two flags drive
 * getText: loaded means the resource has been fetched, and resolved means decorate has run. Each
 * setter clears the flags it invalidates. Resource text built in code reloads when the default
 * locale changes, while text restored from a parcel does not track the locale.
 */
package d.a.d.k.a0.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import app.util.MathUtils;
import app.util.StringUtils;

import java.util.Locale;

public class LocalizedText extends TextItem {
    public static final Parcelable.Creator<LocalizedText> CREATOR = new ParcelableItem.ParcelableItemCreator<LocalizedText>() {
        @Override
        public final LocalizedText[] newArray(int i) {
            return new LocalizedText[i];
        }

        @Override // ParcelableItem.ParcelableItemCreator
        protected final LocalizedText newInstance() {
            return new LocalizedText();
        }
    };
    private boolean isResource = false;
    private boolean loaded = false;
    private Locale locale = null;
    private boolean localized = true;
    private String text = null;
    private int resIdValue = 0;
    private boolean resolved = false;

    @Override // TextItem
    public final String getRawText() {
        // The raw form identifies the item without a Context, so a resource item reports its id as
        // text; TextSequence uses this to build keys.
        return this.isResource ? MathUtils.intToString(this.resIdValue) : this.text;
    }

    @Override // TextItem
    public final String getText(Context context) {
        // Clearing both flags makes the next two steps fetch the resource again in the new locale
        // and decorate it anew.
        if (this.localized && this.isResource) {
            Locale locale2 = Locale.getDefault();
            Locale locale3 = this.locale;
            if (locale3 == null || !locale3.equals(locale2)) {
                this.locale = locale2;
                this.loaded = false;
                this.resolved = false;
            }
        }
        if (!this.loaded) {
            this.loaded = true;
            if (this.isResource) {
                // A missing resource gives the null fallback, and decorate then receives that
                // null.
                this.text = StringUtils.getStringResourceOrFallback(context, this.resIdValue, null);
            }
        }
        if (!this.resolved) {
            // The flag keeps decorate from running again on its own output.
            this.text = decorate(this.text);
            this.resolved = true;
        }
        return this.text;
    }

    protected String decorate(String str) {
        return str;
    }

    public final LocalizedText setResId(int i) {
        this.resIdValue = i;
        this.isResource = true;
        this.text = null;
        this.loaded = false;
        this.resolved = false;
        return this;
    }

    public final LocalizedText setText(String str) {
        this.text = str;
        this.isResource = false;
        this.resIdValue = 0;
        this.resolved = false;
        return this;
    }

    @Override // app.core.events.ParcelableItem
    public void readFromParcel(Parcel parcel) {
        // Restored items stop tracking the locale, but a resource id is still loaded once because
        // loaded is cleared below.
        this.localized = false;
        boolean readFlag = ParcelUtils.readFlag(parcel);
        this.isResource = readFlag;
        if (readFlag) {
            this.resIdValue = ParcelUtils.readIntValue(parcel);
            this.resolved = false;
        } else {
            this.text = ParcelUtils.readStringValue(parcel);
            this.resolved = ParcelUtils.readFlag(parcel);
        }
        this.loaded = false;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeFlag(parcel, this.isResource);
        if (this.isResource) {
            ParcelUtils.writeIntValue(parcel, this.resIdValue);
            return;
        }
        ParcelUtils.writeStringValue(parcel, this.text);
        // The resolved flag travels with the text so that an already decorated string is not
        // decorated again after it is restored.
        ParcelUtils.writeFlag(parcel, this.resolved);
    }
}
