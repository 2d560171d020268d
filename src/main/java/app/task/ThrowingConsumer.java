/*
 * Consumer of an event whose accept may throw AppException.
 */
package app.task;

import app.core.events.AppException;

public interface ThrowingConsumer<E> {
    void accept(E event) throws AppException;
}
