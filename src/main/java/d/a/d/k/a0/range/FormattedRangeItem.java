/*
 * Maps each local index of a range to an evenly spaced integer and formats it with an OptionLabel.
 * The count lives in RangeItem. Base, step and formatter are written after the parent's fields, in
 * the same order the reader reads them.
 */
package d.a.d.k.a0.range;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.choice.option.OptionLabel;

public abstract class FormattedRangeItem extends RangeItem {
    private int base = 0;
    private OptionLabel formatter;
    private int step = 1;

    @Override // RangeItem
    protected final String loadText(Context context, int i) {
        OptionLabel optionLabel = this.formatter;
        // With no formatter configured, every label is null.
        if (optionLabel == null) {
            return null;
        }
        return optionLabel.getLabel(context, valueAt(i));
    }

    /**
     * For example, base 5 and step 5 map index 0 to 5 and index 3 to 20.
     */
    public int valueAt(int i) {
        return this.base + (this.step * i);
    }

    public final int valueForPosition(int i) {
        return valueAt(toLocalIndex(i));
    }

    /**
     * The formatter must also be Parcelable because writeToParcel casts it to Parcelable when
     * writing.
     */
    protected final <F extends OptionLabel & Parcelable> void configure(int base, int step, int count, F formatter) {
        super.setCount(count);
        this.base = base;
        this.step = step;
        this.formatter = formatter;
    }

    protected final void configureSimple(int base, int step, int count, boolean flag) {
        configure(base, step, count, OptionLabel.BaseOption.create(flag));
    }

    @Override // RangeItem
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.base = ParcelUtils.readIntValue(parcel);
        this.step = ParcelUtils.readIntValue(parcel);
        // The read order must mirror writeToParcel: parent fields, then base, step and the
        // formatter.
        this.formatter = (OptionLabel) ParcelUtils.readNamedParcelable(parcel);
    }

    @Override // RangeItem
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelUtils.writeIntValue(parcel, this.base);
        ParcelUtils.writeIntValue(parcel, this.step);
        ParcelUtils.writeNullableParcelable(parcel, (Parcelable) this.formatter);
    }
}
