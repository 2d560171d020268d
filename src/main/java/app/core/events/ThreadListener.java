package app.core.events;

/**
 * The Interface ThreadListener.
 */
public interface ThreadListener
    extends
    ValueListener<Thread>
{
}
