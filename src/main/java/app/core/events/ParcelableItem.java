package app.core.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Interface ParcelableItem.
 */
public interface ParcelableItem
    extends
    Parcelable
{
    /**
     * The Class ParcelableItemCreator.
     * 
     * @param <T>
     *        the generic type
     */
    public static abstract class ParcelableItemCreator<T extends ParcelableItem>
        implements
        Parcelable.Creator<T>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public final T createFromParcel(final Parcel source)
        {
            // Subclasses must return a fresh, empty object each time; the parcel then fills it.
            final T item = newInstance();

            // readFromParcel must read fields in the same order writeToParcel wrote them.
            item.readFromParcel(source);

            return item;
        }


        /**
         * New instance.
         * 
         * @return a new instance
         */
        protected abstract T newInstance();
    }


    /**
     * {@link #readFromParcel}.
     * 
     * @param in
     *        the in
     */
    void readFromParcel(final Parcel in);
}
