package app.core.events;

/**
 * The Interface ThreadRegistrar.
 */
public interface ThreadRegistrar
{
    /**
     * Register the thread.
     * 
     * @param thread
     *        the thread
     */
    void register(final Thread thread);
}
