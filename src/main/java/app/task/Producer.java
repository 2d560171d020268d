/*
 * Describes work that makes an Output for an interruptible caller, and ProducerJob, a cancelable
 * form that also counts as a Task with Object input.
 */
package app.task;

import app.core.events.AppException;
import app.fragment.threaded.Interruptible;

public interface Producer<CallerType extends Interruptible, Output> {
    Output produce(CallerType caller) throws AppException, InterruptedException;

    interface ProducerJob<CallerType extends Interruptible, Output> extends Producer<CallerType, Output>, Task.Job<CallerType, Object, Output> {}
}
