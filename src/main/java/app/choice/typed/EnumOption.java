/*
 * An enum-backed range item whose labels come from string resources. of() stores the enum class
 * and its values in EnumRangeItem, and labelFor looks up each constant's CodeHolder code through
 * StringUtils.getResourceString.
 */
package app.choice.typed;

import android.content.Context;
import android.os.Parcelable;

import d.a.d.k.a0.range.EnumRangeItem;
import app.core.events.CodeHolder;
import app.core.events.ParcelableItem;
import app.util.StringUtils;

public final class EnumOption extends EnumRangeItem {
	public static final Parcelable.Creator<EnumOption> CREATOR = new ParcelableItem.ParcelableItemCreator<EnumOption>() {
		@Override
		protected final EnumOption newInstance() {
			return new EnumOption();
		}
		
		@Override
		public final EnumOption[] newArray(int x) {
			return new EnumOption[x];
		}
	};

	/** Creates an enum-backed range item from the supplied enum values. */
	public static final <E extends Enum<E> & CodeHolder> EnumOption of(Class<E> target, E[] values) {
		final EnumOption o = new EnumOption();
		o.setEnumValues(target, values);
		return o;
	}

	@Override
	protected final String labelFor(Context context, Enum<?> item) {
		// Constants that do not implement CodeHolder get null instead of a label.
		return item instanceof CodeHolder ? StringUtils.getResourceString( context, ((CodeHolder) item).getCode()) : null;
	}
}
