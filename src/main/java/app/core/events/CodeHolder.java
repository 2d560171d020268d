package app.core.events;

/**
 * The Interface CodeHolder.
 */
public interface CodeHolder
{
    /**
     * Gets the code.
     * 
     * @return the code.
     */
    int getCode();
}
