package app.core.events;

/**
 * The interface to register a listener.
 *
 * @param <Listener> the type of the listener
 */
public interface ListenerRegistrar<Listener>
{
    /**
     * Registers the listener.
     *
     * @param listener the listener
     */
    void register(final Listener listener);
}
