/*
 * Base for a one-shot pipeline stage. run2 checks for interruption around process, hands the
 * result to an optional listener, and then tears the stage down through cancel2, whether the run
 * succeeded or threw. Teardown happens at most once per instance, because the done flag is never
 * cleared. The subclasses shown extend reset to release their own resources and chain to
 * super.reset.
 */
package app.load.pipeline;

import app.core.events.AppException;
import app.task.Task;
import app.task.ThrowingConsumer;
import app.fragment.threaded.Interruptible;

public abstract class BaseStage<CallerType extends Interruptible, Input, Output> implements Task.Job<CallerType, Input, Output> {
    private ThrowingConsumer<? super Output> listener;
    private Task.Stoppable cancelHandle;
    private boolean done;

    @Override
    public final Output run2(CallerType caller, Input param) throws AppException, InterruptedException {
        // Exceptions are rethrown unchanged after cleanup, and the precise rethrow keeps the
        // checked types to AppException and InterruptedException.
        try {
            Output result = runWith(caller, param);
            // Clearing the handle on success keeps reset from cancelling it after a completed run.
            cancelHandle = null;
            cancel2();
            return result;
        } catch (Exception e) {
            cancel2();
            throw e;
        }
    }
    @Override
    public final void cancel2() {
        // Guards reset so that repeated cancel2 calls, including the one run2 makes after an
        // explicit cancel, release resources only once.
        if(!done) {
            done = true;
            reset();
        }
    }

    protected Output runWith(CallerType caller, Input param) throws AppException, InterruptedException {
        Interruptible.Checks.throwIfInterrupted(caller);
        Output result = process(caller, param);
        Interruptible.Checks.throwIfInterrupted(caller);
        deliver(result);
        return result;
    }

    protected abstract Output process(CallerType caller, Input param) throws AppException, InterruptedException;
    protected void reset() {
        this.listener = null;
        Task.Stoppable cancelHandle = this.cancelHandle;
        this.cancelHandle = null;
        if(cancelHandle != null)
            cancelHandle.cancel2();
    }

    protected void deliver(Output result) throws AppException {
        // The listener is cleared before it is called, so it fires at most once even if accept
        // throws.
        ThrowingConsumer<? super Output> listener = this.listener;
        if(listener != null) {
            this.listener = null;
            listener.accept(result);
        }
    }

    public BaseStage<CallerType, Input, Output> setListener(ThrowingConsumer<? super Output> listener) {
        this.listener = listener;
        return this;
    }
}
