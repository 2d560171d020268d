/*
 * Turns option positions into display text through getLabel. NumericOption prints the position as
 * a plain integer, and BooleanOption passes it to StringUtils.formatIntFull along with its enabled
 * flag. BaseOption.create chooses between these two classes. Both are Parcelable, but BaseOption
 * writes nothing itself, so only BooleanOption's flag goes into the parcel, and its Parcel
 * constructor reads it back in the same order.
 */
package app.choice.option;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.util.StringUtils;

/** Contract for objects that can expose human-readable option labels. */
public interface OptionLabel {
	/** Parcelable base class for boolean-backed and numeric option labels. */
	public abstract static class BaseOption implements OptionLabel, Parcelable {
		protected BaseOption() {}
		protected BaseOption(Parcel p) {}
		/**
		 * A true argument yields a BooleanOption whose own flag starts as true, and false yields a
		 * NumericOption; the argument is not stored as the BooleanOption's flag.
		 */
		public static final BaseOption create(boolean is_enabled) {
			if (is_enabled) return new BooleanOption(); else return new NumericOption();
		}
		@Override
		public final int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest,  int x) {}
	}
	
	/** Numeric label option that renders the position as an integer string. */
	public static class NumericOption extends BaseOption {
		public NumericOption() {
			super();
		}
		
		protected NumericOption(Parcel p) {
			super(p);
		}
		@Override
		public final String getLabel(Context context,  int pos) {
			// Position 42 gives "42"; the context is ignored.
			return Integer.toString(pos);
		}
		public static final Parcelable.Creator<NumericOption> CREATOR = 
		new Parcelable.Creator<NumericOption>() {
			@Override
			public final NumericOption[] newArray(int x) {
				return new NumericOption[x];
			}
			@Override
			public final NumericOption createFromParcel(Parcel parcel) {
				return new NumericOption(parcel);
			}
		};
	}
	
	/** Boolean-aware label option that delegates formatting to {@link StringUtils#formatIntFull(int, boolean)}. */
	public static class BooleanOption extends BaseOption {
		protected boolean enabled = true;
		
		public BooleanOption() {
			super();
		}
		
		protected BooleanOption(Parcel p) {
			super(p);
			// The flag is read after super(p), matching writeToParcel, which writes it after the
			// base class has written nothing.
			enabled = ParcelUtils.readFlag(p);
		}
		@Override
		public final String getLabel(Context context,  int pos) {
			return StringUtils.formatIntFull( pos, enabled);
		}
		
		@Override
		public void writeToParcel(Parcel dest,  int x) {
			super.writeToParcel( dest, x);
			ParcelUtils.writeFlag( dest, enabled);
		}
		
		public static final Parcelable.Creator<BooleanOption> CREATOR = 
		new Parcelable.Creator<BooleanOption>() {
			@Override
			public final BooleanOption[] newArray(int x) {
				return new BooleanOption[x];
			}
			@Override
			public final BooleanOption createFromParcel(Parcel parcel) {
				return new BooleanOption(parcel);
			}
		};
	}
	
	public String getLabel(Context context,  int pos);
}
