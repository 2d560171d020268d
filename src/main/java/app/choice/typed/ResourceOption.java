package app.choice.typed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import d.a.d.k.a0.range.RangeItem;
import app.core.events.ParcelableItem;
import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ResourceOption extends RangeItem {
	/**
	 * The holder keeps one of two sources: resource ids read from a parcel (ArrayValues) or a
	 * string-array resource id (ResourceValues).
	 */
	private final ResourceHolder holder = new ResourceHolder();
	public static final Parcelable.Creator<ResourceOption> CREATOR = new ParcelableItem.ParcelableItemCreator<ResourceOption>() {
		@Override
		protected final ResourceOption newInstance() {
			return new ResourceOption();
		}
		
		@Override
		public final ResourceOption[] newArray(int x) {
			return new ResourceOption[x];
		}
	};

	/** Creates a resource-backed range item for a string-array resource. */
	public static final ResourceOption of(int resId) {
		final ResourceOption o = new ResourceOption();
		o.setResource( resId);
		return o;
	}

	/** Stores the resource id and resets dependent holder state. */
	private final void setResource(int resId) {
		// Drops any array source and sets the count to 0 until prepare resolves the resource.
		holder.applyResource( this, resId);
	}

	/** Resolves the text at a logical range position from the configured source. */
	@Override
	protected final String loadText(Context context,  int pos) {
		return holder.textAt( context, pos);
	}

	/** Clears the cached resource strings. */
	@Override
	public final void resetOffset() {
		super.resetOffset();
		// Only the resource cache is cleared; strings cached by ArrayValues stay.
		holder.reset();
		
	}

	/** Sets the range size from the backing resource. */
	@Override
	public final void prepare(Context c) {
		super.prepare(c);
		// The count is set only for a resource source; an array source leaves it unchanged.
		holder.initFrom( c, this);
	}

	/** Restores the parcel-backed backing state. */
	@Override
	public final void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		holder.readFrom(in);
	}

	/** Writes the active backing state to a parcel. */
	@Override
	public final void writeToParcel(Parcel out,  int flags) {
		super.writeToParcel(out, flags);
		holder.writeTo(out);
	}

	/** Holder for either the array or resource delegate. */
	private static final class ResourceHolder {
		private ArrayValues arrayValues = null;
		private ResourceValues resourceValues = null;

		final String textAt(Context context, int index) {
			if (arrayValues != null) return arrayValues.textAt(context, index);
			if (resourceValues != null) return resourceValues.textAt(context, index);
			return null;
		}

		final void reset() {
			if (resourceValues != null) resourceValues.reset();
		}

		final void initFrom(Context context, ResourceOption parent) {
			if (resourceValues != null) resourceValues.initCount( context, parent);
		}

		/** Restores one of the serialized backing-source variants. */
		public final void readFrom(Parcel inParcel) {
			// Tag 0 is the id array, 1 the string-array resource, and anything else clears both.
			// It must match writeTo, which writes -1 when there is no source.
			switch (ParcelUtils.readIntValue(inParcel)) {
			case 0:
				resourceValues = null;
				// In this class ArrayValues is only ever created here, from a parcel.
				final ArrayValues av = arrayValues = new ArrayValues(); av.readFrom(inParcel);
				break;
			case 1:
				arrayValues = null;
				final ResourceValues rv = resourceValues = new ResourceValues(); rv.readFrom(inParcel);
				break;
			default:
				resourceValues = null;
				arrayValues = null;
				break;
			}
		}

		/** Switches the holder to a resource-id source or updates the existing one. */
		final void applyResource(ResourceOption parent, final int res) {
			arrayValues = null;
			
			if (resourceValues == null) {
				resourceValues = new ResourceValues();
			}
			
			resourceValues.applyTo( parent, res);
		}

		/** Writes the active backing-source variant, if any. */
		public final void writeTo(Parcel outParcel) {
			if (arrayValues != null) {
				ParcelUtils.writeIntValue( outParcel, 0);
				arrayValues.writeTo(outParcel);
			}
			else if (resourceValues != null) {
				ParcelUtils.writeIntValue( outParcel, 1);
				resourceValues.writeTo(outParcel);
			}
			else {
				ParcelUtils.writeIntValue( outParcel, -1);
			}
		}
	};

	/** Materializes values from a resource-backed string-array resource. */
	private static final class ResourceValues {
		private int resId = 0;
		private String[] cache = null;

		/** Resolves and caches the underlying string-array resource. */
		private final String[] resolveArray(Context context) {
			if (cache == null) {
				cache = StringUtils.getStringArrayResource( context, resId);
			}
			return cache;
		}

		final String textAt(Context context, int index) {
			return ArrayUtils.getOrNull( resolveArray(context), index);
		}

		final void reset() {
			cache = null;
		}

		final void initCount(Context context, ResourceOption parent) {
			// Resolving the array here also fills the cache that textAt reuses.
			parent.setCount( ArrayUtils.sizeOf( resolveArray(context)));
		}

		/** Restores the resource-backed source state from a parcel. */
		public final void readFrom(Parcel inParcel) {
			resId = ParcelUtils.readIntValue(inParcel);
			cache = null;
		}

		/** Selects a new resource id and resets dependent range state. */
		final void applyTo(ResourceOption parent, int value) {
			// The count resets to 0 so a size from an earlier resource isn't used before initCount
			// runs.
			parent.setCount(0);
			resId = value;
			cache = null;
		}

		/** Writes the resource-backed source state to a parcel. */
		public final void writeTo(Parcel outParcel) {
			ParcelUtils.writeIntValue( outParcel, resId);
		}
	};

	/** Materializes values from an array-or-list backing store of string resource ids. */
	private static final class ArrayValues {
		private int[] array = null;
		private List<Integer> list = null;
		private List<String> cache = null;

		final String textAt(Context context, int index) {
			// The cache is a list of null slots sized to the id source on first read; each slot is
			// filled on its first request.
			if (cache == null) {
				cache = new ArrayList<String>();
				int listSize = array != null ? array.length : list != null ? list.size() : 0;
				
				for (int i = 0; i < listSize; ++i) {
					cache.add(null);
				}
			}
			
			// Indices outside the cache give null rather than an exception.
			if (CollectionUtils.hasIndex( cache, index)) {
				String text = cache.get(index);
				
				if (text == null) {
					int resId = array != null ? array[index] : list != null ? list.get(index) : 0;
					text = StringUtils.getResourceString( context, resId);
					cache.set( index, text);
				}
				
				return text;
			}
			return null;
		}

		/** Restores the array-backed source state from a parcel. */
		public final void readFrom(Parcel inParcel) {
			array = ParcelUtils.readIntArray(inParcel);
			list = null;
			cache = null;
		}

		/** Writes the active parcel representation of the backing numeric ids. */
		public final void writeTo(Parcel outParcel) {
			// A list is converted to an int array in place and dropped, so the parcel always
			// carries an array.
			if (array == null) {
				array = CollectionUtils.toIntArray(list);
				list = null;
			}
			ParcelUtils.writeIntArray( outParcel, array);
		}
		
	};
}
