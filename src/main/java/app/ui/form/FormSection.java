/*
 * Models one wheel column: an ordered list of RangeItems whose counts add up to the column's
 * positions, plus the selected position in offset. getOffset reduces that position against the
 * total size, and findItem maps it to the RangeItem covering it, which callers then query for the
 * value. writeToParcel leads with the selectable flag. That flag picks a full form (version, fixed
 * flag, items and recurrence) or a short form (only offset and size).
 */
package app.ui.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import d.a.d.k.a0.text.TextSequence;
import app.choice.typed.StringListOption;
import d.a.d.k.a0.range.RangeItem;
import app.core.events.ParcelableItem;
import app.util.MathUtils;
import de.zentedor.tools.ui.wheel.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FormSection implements ParcelableItem {

	private static final class FormSectionCreator extends ParcelableItemCreator<FormSection> {
		@Override
		public final FormSection[] newArray(int size) {
			return new FormSection[size];
		}

		@Override
		protected final FormSection newInstance() {
			return new FormSection();
		}
	}

	public static final Parcelable.Creator<FormSection> CREATOR = new FormSectionCreator();

	public static final void setSelectableFor(FormSection section, boolean selectable) {
		section.setSelectable(selectable);
	}

	public static final FormSection readSection(Parcel source) {
		return ParcelUtils.readTypedParcelable(source, FormSection.class);
	}

	public static final void writeSection(Parcel dest, FormSection section) {
		ParcelUtils.writeParcelable(dest, section);
	}

	private final List<RangeItem> items = new ArrayList<RangeItem>();
	private TextSequence recurrence = null;
	private int offset = 0;
	private boolean fixed = false;
	private int version = 1;
	/**
	 * -1 marks the sum as stale; addItem resets it to -1.
	 */
	private int cachedSize = -1;
	private boolean selectable = true;
	private InfinitePagerAdapter changeListener = null;

	public final FormSection addItem(RangeItem item) {
		if(item != null) {
			items.add(item);
			// Null items are skipped and leave the cached size as it was.
			cachedSize = -1;
		}
		return this;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final RangeItem findItem(int required) {
		int length = items.size();
		if(length > 0) {
			int index = 0;
			boolean found = false;
			// Takes the first item whose range holds the position, so where items overlap, later
			// ones are never reached.
			while(!found && (index < length))
				if(items.get(index).isInRange(required))
					found = true;
				else
					index += 1;
			// Never returns null: when nothing matches or there are no items, a new empty
			// StringListOption comes back, so instanceof checks in callers simply fail.
			return found ? items.get(index) : new StringListOption();
		}
		else {
			return new StringListOption();
		}
	}

	public final int getTotalSize() {
		if(cachedSize < 0) {
			int result = 0;
			for(RangeItem item : items)
				result += item.getCount();
			cachedSize = result;
		}
		return cachedSize;
	}

	public final int getVersion() {
		// Values below 1 read as 1.
		return MathUtils.maxInt(version, 1);
	}

	public final TextSequence getRecurrence() {
		if(recurrence == null)
			recurrence = new TextSequence();
		return recurrence;
	}

	public final boolean isFixed() {
		return fixed;
	}

	public final void reset() {
		// Drops the listener and resets each item's offset; the section's own offset is kept.
		changeListener = null;
		for(RangeItem item : items)
			item.resetOffset();
	}

	private final void readFields(Parcel source, boolean full) {
		if(full) {
			version = ParcelUtils.readIntValue(source);
			fixed = ParcelUtils.readFlag(source);
		}
		offset = ParcelUtils.readIntValue(source);
		// Read in both forms; items and recurrence follow only in the full form, in the order
		// writeFields uses.
		cachedSize = ParcelUtils.readIntValue(source);
		if(full) {
			ParcelUtils.readParcelableCollection(source, items);
			recurrence = TextSequence.fromParcel(source);
		}
	}

	@Override
	public final void readFromParcel(Parcel source) {
		boolean full = ParcelUtils.readFlag(source);
		readFields(source, full);
	}

	public final void initItems(Context context) {
		int total = 0;
		for(RangeItem item : items) {
			item.prepare(context);
			// Gives each item its starting position in the column: counts 1 and 11 give starts 0
			// and 1. Call this after all addItem calls.
			item.setOffset(total);
			total += item.getCount();
		}
	}

	public final FormSection markFixed() {
		fixed = true;
		return this;
	}

	public final FormSection setOffset(int offset) {
		this.offset = offset;
		return this;
	}

	public final void setChangeListener(InfinitePagerAdapter changeListener) {
		this.changeListener = changeListener;
	}

	private final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public final FormSection setVersion(int version) {
		this.version = version;
		return this;
	}

	/*! @cond SUPER_INTERNAL */

	public final int getOffset() {
		// DateTimeField and FormElement.getItemValue read the position through here, not through
		// the raw field.
		return MathUtils.safeModulo(offset, getTotalSize());
	}

	private final void writeFields(Parcel dest, boolean full) {
		if(full) {
			ParcelUtils.writeIntValue(dest, version);
			ParcelUtils.writeFlag(dest, fixed);
		}
		ParcelUtils.writeIntValue(dest, offset);
		if(!full) {
			// The short form sends the computed size; the full form sends cachedSize as stored,
			// which may be -1, in which case the size is recomputed on first use after reading.
			ParcelUtils.writeIntValue(dest, getTotalSize());
		}
		else {
			ParcelUtils.writeIntValue(dest, cachedSize);
			ParcelUtils.writeParcelableItems(dest, items);
			TextSequence.toParcel(dest, recurrence);
		}
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeFlag(dest, selectable);
		// A non-selectable section is written in the short form.
		writeFields(dest, selectable);
	}

	/*! @endcond */

}
