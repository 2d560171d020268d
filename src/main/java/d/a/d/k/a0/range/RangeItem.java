/*
 * Base for a block of consecutive positions, which it maps to local indexes that subclasses use to
 * build labels. A caller sets the offset so that positions offset through offset+count-1 belong to
 * this item. textAt and toLocalIndex translate those positions, and describe wraps the label in
 * optional primary and secondary text. Only the count, the spacing flag and both text sequences
 * are parceled. The offset is not written, and readFromParcel leaves it as it was.
 */
package d.a.d.k.a0.range;

import android.content.Context;
import android.os.Parcel;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import app.util.MathUtils;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;

public abstract class RangeItem implements ParcelableItem {
    private int count = 0;
    private boolean spaceBefore = true;
    // lazy initialized
    private TextSequence primaryText = null;
    // lazy initialized
    private TextSequence secondaryText = null;
    private int offset = 0;

    protected abstract String loadText(Context context, int i);

    /**
     * With offset 10 and count 3, position 12 gives local index 2 and position 13 gives -1.
     */
    protected final int toLocalIndex(int i) {
        if (!isInRange(i)) {
            return -1;
        }
        return i - this.offset;
    }

    public final TextSequence getPrimaryText() {
        if (this.primaryText == null) {
            this.primaryText = new TextSequence();
        }
        return this.primaryText;
    }

    // Joins primary text, the text at the position and the secondary text
    public final String describe(Context context, int i) {
        String text = getPrimaryText().getText(context);
        String textAt = textAt(context, i);
        String text2 = getSecondaryText().getText(context);
        String delimiter = this.spaceBefore ? " " : "";
        // With primary text "Every", label "5" and secondary text "min", this yields "Every 5
        // min", or "Every 5min" when spaceBefore is false.
        String joinWithDelimiter = text2 != null ? StringUtils.joinWithDelimiter(delimiter, textAt, text2) : textAt;
        return StringUtils.joinWithDelimiter(" ", text, joinWithDelimiter);
    }

    public final int getCount() {
        return this.count;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final TextSequence getSecondaryText() {
        if (this.secondaryText == null) {
            this.secondaryText = new TextSequence();
        }
        return this.secondaryText;
    }

    public final String textAt(Context context, int i) {
        if (!isInRange(i)) {
            return null;
        }
        return loadText(context, i - this.offset);
    }

    public final boolean isInRange(int i) {
        return MathUtils.inRange(i, this.offset, ((this.offset + this.count) - 1) + 0);
    }

    public void prepare(Context context) {
    }

    public void resetOffset() {
        this.offset = 0;
    }

    protected final void setCount(int i) {
        this.count = i;
    }

    public final void setOffset(int i) {
        this.offset = i;
    }

    @Override // app.core.events.ParcelableItem
    public void readFromParcel(Parcel parcel) {
        this.count = ParcelUtils.readIntValue(parcel);
        this.spaceBefore = ParcelUtils.readFlag(parcel);
        // writeToParcel passes the lazy fields even while they are still null, and the getters
        // create fresh sequences whenever the fields are null.
        this.primaryText = TextSequence.fromParcel(parcel);
        this.secondaryText = TextSequence.fromParcel(parcel);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeIntValue(parcel, this.count);
        ParcelUtils.writeFlag(parcel, this.spaceBefore);
        TextSequence.toParcel(parcel, this.primaryText);
        TextSequence.toParcel(parcel, this.secondaryText);
    }
}
