package app.core.events;

/**
 * The Interface Receiver.
 */
public interface Receiver
{
    /**
     * Deliver.
     * 
     * @param message
     *        the message
     */
    void deliver(final Object message);
}
