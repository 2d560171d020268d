package app.core.events;

/**
 * The interface that provides a value if asked.
 *
 * @param <Type>
 *        the generic type of value to retrieve
 */
public interface ValueSupplier<Type>
{
    /**
     * Returns the value this interface supplies.
     *
     * @return
     *        the value
     */
    Type get();
}
