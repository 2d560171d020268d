package app.core.events;

/**
 * The listener interface for receiving values.
 *
 * @param <E> the element type
 */
public interface ValueListener<E>
{
    /**
     * Called with each value; ThreadListener fixes E to Thread.
     */
    void onEvent(final E element);
}
