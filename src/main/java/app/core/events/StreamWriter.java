package app.core.events;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Interface StreamWriter.
 * 
 * @param <T>
 *        the generic type of the output stream
 */
public interface StreamWriter<T extends OutputStream>
{
    /**
     * Write to output stream.
     *
     * @param output the output stream to write to
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    void writeTo(T output)
                    throws IOException;
}
