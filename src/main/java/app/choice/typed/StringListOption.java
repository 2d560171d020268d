package app.choice.typed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import d.a.d.k.a0.range.RangeItem;
import app.core.events.ParcelableItem;
import app.util.ArrayUtils;
import app.util.CollectionUtils;

import java.util.List;

public final class StringListOption extends RangeItem {
	private final ListValues values = new ListValues();
	public static final Parcelable.Creator<StringListOption> CREATOR = new ParcelableItem.ParcelableItemCreator<StringListOption>() {
		@Override
		protected final StringListOption newInstance() {
			return new StringListOption();
		}
		
		@Override
		public final StringListOption[] newArray(int x) {
			return new StringListOption[x];
		}
	};

	/** Creates a list-backed range item from a {@link java.util.List}. */
	public static final StringListOption of(List<String> values) {
		final StringListOption o = new StringListOption();
		o.applyList(values);
		return o;
	}

	/** Creates a list-backed range item from a direct array source. */
	public static final StringListOption ofArray(String... values) {
		final StringListOption o = new StringListOption();
		o.applyArray(values);
		return o;
	}

	/** Stores the backing list and derives the range size. */
	private final void applyList(List<String> values) {
		// The range count follows the source size, so the count and the store are set together
		// here.
		super.setCount( CollectionUtils.sizeOrZero(values));
		this.values.setList(values);
	}

	/** Stores the backing array and derives the range size. */
	private final void applyArray(String[] values) {
		super.setCount( ArrayUtils.sizeOf(values));
		this.values.setArray(values);
	}

	/** Resolves the text at a logical range position from the configured source. */
	@Override
	protected final String loadText(Context context,  int pos) {
		return values.valueAt(pos);
	}

	/** Restores the parcel-backed source selection and delegates range hydration to the superclass. */
	@Override
	public final void readFromParcel(Parcel inParcel) {
		// Superclass state comes first on both read and write; swapping the order would misalign
		// the parcel.
		super.readFromParcel(inParcel);
		values.readValues(inParcel);
	}

	/** Writes the inherited range state and then the backing values. */
	@Override
	public final void writeToParcel(Parcel outParcel, int flags) {
		super.writeToParcel(outParcel, flags);
		values.writeValues(outParcel);
	}

	/** Shared holder for the backing list-or-array data. */
	private static final class ListValues {
		private List<String> list = null;
		private String[] array = null;

		/** Returns the value for an index from whichever backing source is active. */
		final String valueAt(final int index) {
			// The setters and readValues leave at most one of array and list non-null. An index
			// outside the source gives null.
			if (array != null) {
				return ArrayUtils.getOrDefault(array, index, null);
			}
			if (list != null) {
				return CollectionUtils.getOrDefault(list, index, null);
			}
			return null;
		}

		/** Restores the parcel-backed array representation. */
		public final void readValues(Parcel p) {
			// A parcel always restores the array form, whichever form was set before writing.
			array = ParcelUtils.readStringArray(p);
			list = null;
		}

		/** Selects the active backing store as a list and clears any array alias. */
		final void setList(final List<String>  list) {
			array = null;
			this.list = list;
		}

		/** Selects the active backing store as an array and clears any list alias. */
		final void setArray(final String[] array) {
			list = null;
			this.array = array;
		}

		/** Materializes the active backing store and writes it to a parcel. */
		public final void writeValues(Parcel p) {
			// A list is converted to an array in place and then dropped, so later reads go through
			// the array.
			if (array == null) {
				array = CollectionUtils.toStringArrayOrNull(list);
				list = null;
			}
			ParcelUtils.writeStringArray(p, array);
		}
	};
}
