package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a single key-to-value mapping with two data items.
 * <p/>
 * The key is set on construction and cannot be modified.
 * @param <KeyType> The type of key to be stored in the mapping data bean.
 * @param <ValueType> The type of value which is conveyed by the element key.
 */
public final class KeyValue<KeyType, ValueType>
    {
    /**
     * Holds the key of this element.
     */
    private final KeyType key;

    /**
     * Holds the value of this element.
     */
    private ValueType value;

    /**
     * Creates a new mapping bean with the provided key and value.
     * @param inKey The key to select this bean by.
     * @param inValue The corresponding value.
     */
    public KeyValue(final KeyType inKey, final ValueType inValue)
        {
        this.key = inKey;
        this.value = inValue;
        }

    /**
     * Gets the key of this bean.
     * @return The key.
     */
    public final KeyType getKey()
        {
        return key;
        }

    /**
     * Gets the current value of this bean.
     * @return The value.
     */
    public final ValueType getValue()
        {
        return value;
        }

    /**
     * Determines whether the provided object equals this one or its key.
     * @param inPartnerObject Another object to test for equality.
     * @return <code>true</code> if the <code>inPartnerObject</code> equals this one or its key, <code>false</code> otherwise.
     * @see Object#equals(Object)
     */
    public final boolean equals(final Object inPartnerObject)
        {
        // True for the same instance or when the argument equals this key, so
        // kv.equals(kv.getKey()) holds. The key must be non-null whenever the identity test fails.
        return super.equals(inPartnerObject) || this.key.equals(inPartnerObject);
        }

    /**
     * Forms a string representation of this bean containing its current key and value.
     * @return Human-readable representation of this mapping element.
     */
    public final String toString()
        {
        // Example: key 7 with value abc gives 7 = "abc"; a null value prints as "null" inside the
        // quotes.
        return this.key + " = \"" + this.value + "\"";
        }

    /**
     * A list of key-value items which can be written to or read from a {@linkplain Parcel parcel}.
     * @param <KeyType> The type of key of the items.
     * @param <ValueType> The type of value of the items.
     */
    public abstract static class ParcelableKeyValueList<KeyType, ValueType> extends KeyValueList<KeyType, ValueType> implements Parcelable
        {
        /**
         * Creates a new item list which can be appended with new elements.
         */
        protected ParcelableKeyValueList()
            {
            }

        /**
         * Reads a new item list from the provided {@link Parcel} data container.
         * @param inParcel The parcel to read from.
         */
        protected ParcelableKeyValueList(final Parcel inParcel)
            {
            // writeToParcel writes the item count first, so it is read before any item.
            this(ParcelUtils.readIntValue(inParcel), inParcel);
            }

        /**
         * Reads a new item list from the provided {@link Parcel} data container.
         * @param inNumberOfItemsInParcel The number of items to read from the parcel.
         * @param inParcel The parcel to read from.
         */
        private ParcelableKeyValueList(final int inNumberOfItemsInParcel, final Parcel inParcel)
            {
            // The count only sets the initial list capacity; the loop below does the actual
            // reading.
            super(inNumberOfItemsInParcel);
            for (int itemCounter = 0; itemCounter < inNumberOfItemsInParcel; itemCounter++)
                {
                // readItem runs while this constructor executes, before a subclass's own field
                // initializers and constructor body. Implementations must not depend on subclass
                // instance fields.
                this.items.add(this.readItem(inParcel));
                }
            }

        /**
         * Reads a single item from the provided <code>inParcel</code>.
         * @param inParcel The data container to read this information from.
         * @return The item read.
         * @see #writeItem(Parcel, KeyValue)
         */
        protected abstract KeyValue<KeyType, ValueType> readItem(final Parcel inParcel);

        /**
         * Zero means the written data holds no file descriptors.
         */
        public final int describeContents()
            {
            return 0;
            }

        public final void writeToParcel(final Parcel inParcel, final int inFlags)
            {
            // Count first, then each item in list order; the parcel constructor relies on this
            // layout.
            ParcelUtils.writeIntValue(inParcel, this.items.size());
            for (final KeyValue<KeyType, ValueType> item : this.items)
                {
                // writeItem and readItem must handle the same fields in the same order.
                writeItem(inParcel, item);
                }
            }

        /**
         * Writes a single item to the provided <code>inParcel</code> instance.
         * @param inParcel The parcel to write the data into.
         * @param inItem The {@link KeyValue} to write to the <code>inParcel</code>.
         * @see #readItem(Parcel)
         */
        protected abstract void writeItem(Parcel inParcel, KeyValue<KeyType, ValueType> inItem);
        }

    /**
     * Holds a list of {@link KeyValue} items.
     */
    public static class KeyValueList<KeyType, ValueType>
        {
        /**
         * Holds the items handled by this object.
         */
        final List<KeyValue<KeyType, ValueType>> items;

        /**
         * Creates a new item list which can be appended with new elements.
         */
        public KeyValueList()
            {
            this.items = new ArrayList<KeyValue<KeyType, ValueType>>();
            }

        /**
         * Creates a new item list with enough room for the specified number of items.
         * @param inNumberOfElements The initial capacity of the list.
         */
        public KeyValueList(final int inNumberOfElements)
            {
            this.items = new ArrayList<KeyValue<KeyType, ValueType>>(inNumberOfElements);
            }

        /**
         * Gets the current list of items.
         * @return The list of items.
         */
        public final List<KeyValue<KeyType, ValueType>> getItems()
            {
            // Returns the live list, so changes made through it change this object.
            return this.items;
            }
        }
    }
