package app.core.events;

import d.a.d.k.a0.text.TextSequence;

/**
 * The Interface ErrorProvider.
 */
public interface ErrorProvider
{
    /**
     * Gets a sequence that describes the error.
     * 
     * @return the error text sequence
     */
    TextSequence getError();
}
