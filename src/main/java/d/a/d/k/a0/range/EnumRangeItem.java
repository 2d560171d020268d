/*
 * Supplies range labels from a fixed set of enum constants and leaves the wording of each constant
 * to labelFor in a subclass. Values set in code are kept as an array, and values restored from a
 * parcel come back as a list. For that reason lookups check the list first and fall back to the
 * array. The enum class name is stored with the values so that the parcel reader can rebuild the
 * list by name.
 */
package d.a.d.k.a0.range;

import android.content.Context;
import android.os.Parcel;

import app.article.AndroidAppUtils;
import app.article.ParcelUtils;
import app.util.ArrayUtils;
import app.util.CollectionUtils;

import java.util.List;

public abstract class EnumRangeItem extends RangeItem {
    private List<Enum<?>> enumList = null;
    private Enum<?>[] enumArray = null;
    private String enumName = null;

    /**
     * An index past either end yields null through getOrNull, and loadText passes that null on as
     * the label.
     */
    private Enum<?> enumAt(int i) {
        List<Enum<?>> list = this.enumList;
        return list != null ? (Enum) CollectionUtils.getOrNull(list, i) : (Enum) ArrayUtils.getOrNull(this.enumArray, i);
    }

    protected abstract String labelFor(Context context, Enum<?> value);

    @Override // RangeItem
    protected final String loadText(Context context, int i) {
        Enum<?> enumAt = enumAt(i);
        if (enumAt == null) {
            return null;
        }
        return labelFor(context, enumAt);
    }

    protected final <E extends Enum<E>> void setEnumValues(Class<E> cls, E[] values) {
        this.enumName = AndroidAppUtils.getClassName(cls);
        this.enumList = null;
        this.enumArray = values;
        // The count follows the array length, so RangeItem's range covers exactly these values.
        super.setCount(ArrayUtils.sizeOf(values));
    }

    @Override // RangeItem
    public final void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        String readStringValue = ParcelUtils.readStringValue(parcel);
        this.enumName = readStringValue;
        this.enumArray = null;
        // The element count is restored by super.readFromParcel, not taken from the list; a null
        // name means that no values were written.
        this.enumList = readStringValue != null ? ParcelUtils.readEnumListByName(parcel, readStringValue) : null;
    }

    @Override // RangeItem
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelUtils.writeStringValue(parcel, this.enumName);
        // Values follow only when a name exists, which matches the reader, since it reads the list
        // only for a non-null name.
        if (this.enumName != null) {
            if (this.enumList != null) {
                ParcelUtils.writeEnumList(parcel, this.enumList);
            } else {
                ParcelUtils.writeEnumArray(parcel, this.enumArray);
            }
        }
    }
}
