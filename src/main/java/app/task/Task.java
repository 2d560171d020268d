/*
 * Task contracts for an interruptible caller: run2 turns an input into an output and may throw
 * AppException or InterruptedException, ContextTask adds a context argument, and Job pairs a task
 * with cancel2 from Stoppable.
 */
package app.task;

import app.core.events.AppException;
import app.fragment.threaded.Interruptible;

public interface Task<CallerType extends Interruptible, Input, Output> {

    Output run2(CallerType caller, Input data) throws AppException, InterruptedException;

    interface ContextTask<CallerType extends Interruptible, Input, Output, GenericData> {

        Output run(CallerType caller, Input data, GenericData context);

        interface ContextCallback<GenericData> {
            void accept(GenericData data);
        }

    }

    interface Stoppable {
        void cancel2();
    }

    interface Job<CallerType extends Interruptible, Input, Output> extends Task<CallerType, Input, Output>, Stoppable {}

}
