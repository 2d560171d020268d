package app.article;

/**
 * Generic representation of a 2-tuple container item.
 *
 * @param <F> This pair's first element's type.
 * @param <S> This pair's second element's type.
 */
public final class FirstSecondPair<F, S>
    {
    /**
     * This pair's first element's value.
     */
    public final F first;
    /**
     * This pair's second element's value.
     */
    public final S second;

    public FirstSecondPair(final F inFirst, final S inSecond)
        {
        this.first = inFirst;
        this.second = inSecond;
        }

    /**
     * Determines whether this object is equal to a provided object: it is if the other
     * object is a pair too and both of its elements equal the elements of this pair.
     * @param inObject The other object to test for equality against this one.
     * @return <code>true</code> if this object and <code>inObject</code> are equal, <code>false</code> otherwise.
     */
    public final boolean equals(final Object inObject)
        {
        // Generic types are erased at runtime, so pairs with different declared types but equal
        // elements compare equal. Null is rejected here.
        if (!(inObject instanceof FirstSecondPair))
            {
            return false;
            }
        final FirstSecondPair tmp = (FirstSecondPair) inObject;
        return (androidx.core.util.ObjectsCompat.equals(tmp.first, first) && androidx.core.util.ObjectsCompat.equals(tmp.second, second));
        }

    /**
     * Calculates a hash code for this combination of two items.
     * @return An integer hash for this item.
     */
    public final int hashCode()
        {
        // A null element hashes to 0. XOR is symmetric, so (a, b) and (b, a) hash alike, and a
        // pair of two equal elements hashes to 0.
        return androidx.core.util.ObjectsCompat.hashCode(first) ^ androidx.core.util.ObjectsCompat.hashCode(second);
        }

    /**
     * Returns a value that contains the class name of the pair plus its element values:
     * <code>name{first second}</code>
     * @return A human-readable string representation of this instance.
     */
    public final String toString()
        {
        // Example: a pair of 1 and "x" prints as the class name followed by {1 x}.
        return AndroidAppUtils.getObjectClassName(this) +
                "{" + first + " " + second + "}";
        }
    }
