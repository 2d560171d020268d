package app.util;

import java.util.Collection;
import java.util.List;

/**
 * Utility class for collections.
 * */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue", "StaticInitializerReferencesSubClass"})
public final class CollectionUtils {

    /**
     * Returns a new String Array with given values.
     * Useful for Collection - Conversion.
     * */
    public final static String[] toArray(Collection<String> collection) {
        // The empty array only carries the element type; toArray allocates one of the right size.
        // A null collection throws NullPointerException here.
        return collection.toArray(new String[] {});
    }

    /**
     * Returns a new String Array with given values,
     * if Collection is NOT NULL, otherwise NULL.
     * */
    public final static String[] toStringArrayOrNull(Collection<String> collection) {
        // A null collection gives null, while an empty collection gives an empty array, so callers
        // can tell the two apart.
        return (collection != null) ? CollectionUtils.toArray(collection) : null;
    }

    /**
     * Returns a new int-Array with the List Values.
     * @return null, if list is null, otherwise never return null.
     * */
    public final static int[] toIntArray(List<Integer> list) {

        int[] res = null;
        if (list != null) {
            // The size is read once, so the list must not change while it is copied.
            int In = list.size();
            res = new int[In];

            for (int i = 0; i < In; i++) {
                // Each element is unboxed, so a null element throws NullPointerException.
                res[i] = list.get(i);
            }
        }

        return res;
    }

    /**
     * Alias for toStringArrayOrNull(List<String>)
     * */
    public final static String[] toStringArray(List<String> list) {
        return CollectionUtils.toStringArrayOrNull(list);
    }

    /**
     * Return Size of Collection, null-save.
     * @return List size, or 0 (zero), if collection is null.
     * */
    public final static int sizeOrZero(List<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * Remove Item at given index.
     * @return Removed Element, or null, if can't remove not exists.
     * */
    public final static <E> E removeAtOrNull(List<E> list, int index) {
        // Only an index from 0 to size - 1 removes anything. A null result is also what a stored
        // null element returns, so null alone does not mean nothing was removed.
        if (list != null && CollectionUtils.hasIndex(list, index)) {
            return list.remove(index);
        }

        return null;
    }

    /**
     * Copies elements from a list to an array, beginning at destination-offset.<br>
     * WARNING: No range checks are made, be sure about the array size!
     * */
    public final static <T> void copyTo(List<? extends T> list, T[] array, int startIndexDestination) {
        // The array length must be at least startIndexDestination + list.size(). For example, 3
        // elements at offset 2 need length 5, otherwise ArrayIndexOutOfBoundsException is thrown
        // after the earlier slots are already written.
        int In = list.size();
        for (int i = 0; i < In; i++) {
            array[startIndexDestination + i] = list.get(i);
        }
    }

    /**
     * Checks for an Index.
     * @return true, if collection is NOT null and index is in range.
     * */
    public final static boolean hasIndex(Collection<?> collection, int index) {
        return (collection != null) && CollectionUtils.inRange(collection, index);
    }

    /**
     * Checks for Index values in range 0 <= Index < Collection.Size
     * @return true, if index is in values Range, otherwise false.
     * */
    public final static boolean inRange(Collection<?> collection, int index) {
        // The collection must not be null here; hasIndex checks that first. A negative index is
        // always out of range.
        return index >= 0 && index < collection.size();
    }

    /**
     * Checks for a Collection, whether is NULL or EMPTY.
     * */
    public final static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns a Value if Index is in range,
     * or a Default-Value, if Index is invalid.
     * @return the default value, if index is invalid, otherwise Item-Reference from List.
     * @see CollectionUtils#getOrNull(List, int)
     * */
    public final static <T> T getOrDefault(List<T> list, int index, T d) {
        // The default is also returned for a null list, and the element is returned as is, even
        // when it is null.
        return (hasIndex(list, index)) ? list.get(index) : d;
    }

    /**
     * Returns a Value if Index is in range,
     * else returns null.
     * @return <b>null</b>, if index is invalid, otherwise the Item-Reference from List.
     * */
    public final static <T> T getOrNull(List<T> list, int index) {
        return CollectionUtils.getOrDefault(list, index, null);
    }

    /**
     * Gets a index position to define if list contains value.
     * @return Index Position if exists, otherwise -1.
     * */
    public final static <E> int indexOf(List<? extends E> list, E elementToFind) {
        // The search uses the list's own indexOf, so elements are matched with equals, not by
        // identity.
        return list != null ? list.indexOf(elementToFind) : -1;
    }

    /**
     * Adds an Array of elements to specified List.
     * @param list The list to add items.
     * @param source The Source Array containing items to move into specified List.
     * @param allowNullValues If you want to add null values to list.
     * */
    public final static <E> void addAll(List<E> list, E[] source, boolean allowNullValues) {

        if (list == null || source == null) {
            return;
        }

        for (E e : source) {
            // Null elements are skipped unless allowNullValues is set, so the list may grow by
            // fewer than source.length.
            if (allowNullValues || e != null) {
                list.add(e);
            }
        }
    }

    /**
     * See {@link java.util.List#indexOf(Object)} for more info.
     * @param list List to find value.
     * @param elementToFind Find Item.
     * @param startIndex Search starts at this value.
     * @return Index of found Value, otherwise -1.
     * */
    public final static <E> int indexOfFrom(List<E> list, E elementToFind, int startIndex) {
        // list and elementToFind must not be null, and startIndex must not be negative, or
        // get/equals throws. A start at or past the size returns -1.
        for (int i = startIndex, size = list.size(); i < size; i++) {
            if (elementToFind.equals(list.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @return null if list is null or empty, otherwise the list.
     * */
    public final static <E, F extends List<E>> F nullIfEmpty(F list) {
        // The same list instance is returned, not a copy.
        return (list == null || list.isEmpty()) ? null : list;
    }
}
