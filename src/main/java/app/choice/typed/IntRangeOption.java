package app.choice.typed;

import android.os.Parcelable;

import d.a.d.k.a0.range.FormattedRangeItem;
import app.core.events.ParcelableItem;

public final class IntRangeOption extends FormattedRangeItem {

	public static final Parcelable.Creator<IntRangeOption> CREATOR = new ParcelableItem.ParcelableItemCreator<IntRangeOption>() {
		@Override
		protected final IntRangeOption newInstance() {
			return new IntRangeOption();
		}
		
		@Override
		public final IntRangeOption[] newArray(int x) {
			return new IntRangeOption[x];
		}
	};

	/** Creates a simple ranged option with the flag set to {@code true}. */
	public static final IntRangeOption of(int start,  int end,  int step) {
		// Shorthand for ofRange with fill set to true.
		return ofRange( start, end, step, true);
	}

	/** Creates a simple ranged option with the given flag. */
	public static final IntRangeOption ofRange(int start,  int end,  int step, boolean fill) {
		final IntRangeOption o = new IntRangeOption();
		// start, end and step are passed on unchanged; configureSimple decides how they form the
		// range.
		o.configureSimple( start, end, step, fill);
		return o;
	}
}
