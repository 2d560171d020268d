/*
 * Describes one entry parsed from a JSON object and groups such entries for lookup. DataGroup
 * binds each object of an array to a new QrDataSet, keeps only the complete ones, and files them
 * first by index into a KeyedList, then by type into a SortedBucket. A SortedBucket sorts its
 * entries on first use and resolves the first entry whose URL yields a ParcelItem, optionally
 * limited by a maximum version. KeyedList and SortedBucket each write a size, a key and then their
 * children, and their reading constructors expect that same order.
 */
package de.zentedor.dehoust.app.qrdata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.util.CollectionUtils;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.StorageLocation;
import app.article.JsonParser;
import app.article.ParcelItem;
import app.article.ParcelUtils;

import de.zentedor.dehoust.app.enums.ImageFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class QrDataSet implements JsonParser.Bindable, Parcelable {
	private static final String[] keys = {"c", "m", "mi"};
	public static final Parcelable.Creator<QrDataSet> CREATOR = new Parcelable.Creator<QrDataSet>() {
		@Override
		public QrDataSet createFromParcel(Parcel source) {
			return new QrDataSet(source);
		}

		@Override
		public QrDataSet[] newArray(int size) {
			return new QrDataSet[size];
		}
	};

	/**
	 * JSON "i"; it serves as the SortedBucket key inside a KeyedList.
	 */
	private Integer type = null;
	private String value = null;
	/**
	 * JSON "ty"; it serves as the KeyedList key inside a DataGroup.
	 */
	private Integer index = null;
	private ImageFormat codeType = null;
	/**
	 * JSON "xs". A null limit sorts after all limited entries and passes every version filter.
	 */
	private Integer maxVersion = null;

	/**
	 * Holds the resolved item once computed, including a null result, so later calls reuse it
	 * instead of building it again; it is not parcelled.
	 */
	private AtomicReference<ParcelItem> cache = null;

	public interface DataSource {
		SortedBucket getData();

		boolean isValid();
	}

	public static final class DataGroup implements JsonParser.Bindable, Parcelable {
		/**
		 * Wraps the first SortedBucket, in insertion order, of the KeyedList for index; the
		 * reference holds null when the group is null or has no list for that index.
		 */
		public static final AtomicReference<SortedBucket> createRef(DataGroup g, int index) {
			return new AtomicReference<>(findFirstData(g, index));
		}

		private static final KeyedList findBucket(DataGroup group, int index) {
			return (group == null) ? (null) : (group.getBucket(index));
		}

		private static final SortedBucket findFirstData(DataGroup group, int index) {
			final KeyedList r = findBucket(group, index);

			return (r == null) ? (null) : (r.first());
		}

		public static final DataGroup readGroup(Parcel source) {
			return ParcelUtils.readTypedParcelable(source, DataGroup.class);
		}

		public static final void writeGroup(Parcel dest, DataGroup source) {
			ParcelUtils.writeParcelable(dest, source);
		}

		public static final Parcelable.Creator<DataGroup> CREATOR = new Parcelable.Creator<DataGroup>() {
			@Override
			public DataGroup createFromParcel(Parcel source) {
				return new DataGroup(source);
			}

			@Override
			public DataGroup[] newArray(int size) {
				return new DataGroup[size];
			}
		};

		private final List<KeyedList> buckets;

		public DataGroup() {
			buckets = new ArrayList<>();
		}

		DataGroup(Parcel in) {
			buckets = ParcelUtils.readTypedArrayListOrEmpty(in, KeyedList.CREATOR);
		}

		private final void addEntry(QrDataSet dataSet) {
			if ((dataSet.index != null) && (dataSet.type != null)) {
				final KeyedList r = getBucket(dataSet.index);

				if (r != null) {
					r.insertInto(dataSet, dataSet.type);
				} else {
					buckets.add(new KeyedList(dataSet, dataSet.index, dataSet.type));
				}
			}
		}

		@Override
		public boolean bind(JsonParser parser, int nameTokenType) {
			// Every object is consumed and true is returned, but incomplete entries (missing type,
			// value, code type or index) are dropped.
			if (parser.isObjectStart(nameTokenType)) {
				final QrDataSet r = parser.bind(new QrDataSet());

				if (r.isComplete()) {
					addEntry(r);
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Linear search; returns the first list whose key equals index, or null.
		 */
		public final KeyedList getBucket(int index) {
			for (KeyedList i : buckets) {
				if (i.key == index) {
					return i;
				}
			}
			return null;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeTypedList(dest, buckets);
		}
	}

	public static final class KeyedList extends ArrayList<SortedBucket> implements Parcelable {
		public static final Parcelable.Creator<KeyedList> CREATOR = new Parcelable.Creator<KeyedList>() {
			@Override
			public KeyedList createFromParcel(Parcel source) {
				return new KeyedList(source);
			}

			@Override
			public KeyedList[] newArray(int size) {
				return new KeyedList[size];
			}
		};

		private final int key;

		KeyedList(Parcel in) {
			// The size written first only sets the initial capacity; the key and the buckets
			// follow, matching writeToParcel.
			super(ParcelUtils.readIntValue(in));
			key = ParcelUtils.readIntValue(in);
			ParcelUtils.readTypedList(in, this, SortedBucket.CREATOR);
		}

		KeyedList(QrDataSet dataSet, int index, Integer type) {
			super(1);
			key = index;
			super.add(new SortedBucket(dataSet, type));
		}

		private final SortedBucket findByKey(int rank) {
			for (SortedBucket i : this) {
				if (i.key == rank) {
					return i;
				}
			}
			return null;
		}

		final SortedBucket first() {
			return CollectionUtils.getOrNull(this, 0);
		}

		/**
		 * Entries with the same rank share one SortedBucket. A new rank adds a bucket at the end,
		 * so first() returns the bucket of the earliest inserted rank.
		 */
		final void insertInto(QrDataSet dataSet, Integer rank) {
			final SortedBucket r = findByKey(rank);

			if (r != null) {
				r.add(dataSet);
			} else {
				add(new SortedBucket(dataSet, rank));
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeIntValue(dest, size());
			ParcelUtils.writeIntValue(dest, key);
			ParcelUtils.writeTypedList(dest, this);
		}
	}

	public static final class SortedBucket extends ArrayList<QrDataSet> implements Comparator<QrDataSet>, Parcelable {
		public static final Parcelable.Creator<SortedBucket> CREATOR = new Parcelable.Creator<SortedBucket>() {
			@Override
			public SortedBucket createFromParcel(Parcel source) {
				return new SortedBucket(source);
			}

			@Override
			public SortedBucket[] newArray(int size) {
				return new SortedBucket[size];
			}
		};

		/**
		 * Set after the first sort; ensureSorted checks it both before and inside the lock, so
		 * concurrent first calls sort only once.
		 */
		private boolean sorted = false;
		private final int key;
		/**
		 * Holds the last resolve result, keyed by the requested maxVersion; a null result is
		 * cached as well.
		 */
		private Pair<Integer, ParcelItem> cachedResult = null;

		SortedBucket(Parcel in) {
			super(ParcelUtils.readIntValue(in));
			key = ParcelUtils.readIntValue(in);
			ParcelUtils.readTypedList(in, this, QrDataSet.CREATOR);
		}

		SortedBucket(QrDataSet item, Integer rank) {
			super(1);
			key = rank;
			super.add(item);
		}

		private final void ensureSorted() {
			if (!sorted) {
				synchronized (this) {
					if (!sorted) {
						Collections.sort(this, this);
						sorted = true;
					}
				}
			}
		}

		/**
		 * Walks the sorted entries, so the lowest passing version limit is tried first; an entry
		 * whose URL does not resolve is skipped and the next one is tried.
		 */
		private final ParcelItem resolveFirst(Context context, Integer maxVersion) {
			for (QrDataSet i : this) {
				// entries whose version limit lies above the requested one are skipped
				if ((maxVersion == null) || (i.maxVersion == null) || (maxVersion >= i.maxVersion)) {
					final ParcelItem r = i.resolveCache(context);

					if (r != null) {
						return r;
					}
				}
			}
			return null;
		}

		@Override
		public int compare(QrDataSet a, QrDataSet b) {
			if (a == null) {
				return (b == null) ? (0) : (-1);
			} else if (b == null) {
				return -1;
			}
			// Complete entries sort before incomplete ones, and two incomplete entries compare
			// equal.
			final boolean aC = a.isComplete();
			final boolean bC = b.isComplete();

			if (aC && bC) {
				int r;

				// Limits compare ascending, with a missing limit last: limits 5, null and 2 end up
				// ordered as 2, 5, null.
				if (a.maxVersion == null) {
					r = (b.maxVersion == null) ? (0) : (1);
				} else {
					r = (b.maxVersion == null) ? (-1) : (MathUtils.compareInt(a.maxVersion, b.maxVersion));
				}
				// Code types decide only when limits are equal, first by weight and then by rank;
				// the value text is the last tie-breaker.
				if ((r == 0) && (a.codeType != b.codeType)) {
					r = MathUtils.compareInt(a.codeType.getWeight(), b.codeType.getWeight());

					if (r == 0) {
						r = MathUtils.compareInt(a.codeType.getRank(), b.codeType.getRank());
					}
				}
				if (r == 0) {
					r = StringUtils.compareStrings(a.value, b.value, true);
				}
				return r;
			} else if (aC) {
				return -1;
			} else if (bC) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public final ParcelItem resolve(Context context, Integer maxVersion, Integer minVersion) {
			ensureSorted();
			final Pair<Integer, ParcelItem> p = cachedResult;

			// A repeat call with the same maxVersion returns the cached item without resolving
			// again; a different maxVersion replaces the cache.
			if ((p != null) && (MathUtils.compareNullable(maxVersion, p.first, true) == 0)) {
				return p.second;
			}
			ParcelItem r = resolveFirst(context, maxVersion);

			// Example with limits 3 and 7: maxVersion 5 tries 3 and skips 7. maxVersion 2 passes
			// neither, so an unfiltered pass tries 3 and then 7.
			if ((r == null) && (maxVersion != null)) {
				r = resolveFirst(context, null);
			}
			cachedResult = new Pair<>(maxVersion, r);
			return r;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeIntValue(dest, size());
			ParcelUtils.writeIntValue(dest, key);
			ParcelUtils.writeTypedList(dest, this);
		}
	}

	private QrDataSet() {
	}

	/**
	 * Reads in the order writeToParcel writes: type, value, index, code type, max version. The
	 * cache starts as null, so items are resolved again after unparcelling.
	 */
	private QrDataSet(Parcel in) {
		type = ParcelUtils.readIntegerNullable(in);
		value = ParcelUtils.readStringValue(in);
		index = ParcelUtils.readIntegerNullable(in);
		codeType = ParcelUtils.readEnumNullable(in, ImageFormat.class);
		maxVersion = ParcelUtils.readIntegerNullable(in);
	}

	private final ParcelItem resolveCache(Context context) {
		if (cache == null) {
			// An incomplete entry caches null without building a URL.
			cache = new AtomicReference<>((isComplete()) ? (createCacheEntry(context)) : (null));
		}
		return cache.get();
	}

	private final boolean isComplete() {
		return (type != null) && (value != null) && (codeType != null) && (index != null);
	}

	private final ParcelItem createCacheEntry(Context context) {
		final String url = BaseWebRequest.buildUrl(context, value);

		// A value that buildUrl rejects gives null. Otherwise the item is keyed from the URL in
		// the cache storage location with the code type's file extension.
		return (url == null) ? (null) : (new ParcelItem().parseKeyShort(url, StorageLocation.stCache, true, codeType.getExtension()));
	}

	@Override
	public boolean bind(JsonParser parser, int nameTokenType) {
		// Non-text tokens and unknown names return false, leaving them to the parser.
		if (parser.isText(nameTokenType)) {
			if (parser.nameEquals("i")) {
				type = parser.currentValue().asInteger();
			} else if (parser.nameEquals("u")) {
				value = StringUtils.emptyToNull(parser.currentValue().asString());
			} else if (parser.nameEquals("ty")) {
				index = parser.currentValue().asInteger();
			} else if (parser.nameEquals("xt")) {
				codeType = ImageFormat.fromValue(parser.currentValue().asInteger());
			} else if (parser.nameEquals("xs")) {
				final Integer v = parser.currentValue().asInteger();

				// only positive values and -1 are kept
				maxVersion = ((v == null) || (v < 1) && (v != -1)) ? (null) : (v);
			} else {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeIntegerNullable(dest, type);
		ParcelUtils.writeStringValue(dest, value);
		ParcelUtils.writeIntegerNullable(dest, index);
		ParcelUtils.writeEnumNullable(dest, codeType);
		ParcelUtils.writeIntegerNullable(dest, maxVersion);
	}
}
