package app.core.events;

import android.content.Context;

/**
 * The Interface ContextHolder.
 */
public interface ContextHolder
{
    /**
     * Gets the context.
     * 
     * @return the context.
     */
    Context getContext();
}
