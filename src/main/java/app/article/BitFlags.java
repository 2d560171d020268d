/*
 * Bit-mask tests on int flags: whether any masked bit is set, or every masked bit is.
 */
package app.article;

public final class BitFlags
{
    public static final boolean anyBitSet(int flags, int mask)
    {
        return (flags & mask) != 0;
    }

    public static final boolean allBitsSet(int flags, int mask)
    {
        return (flags & mask) == mask;
    }
}
