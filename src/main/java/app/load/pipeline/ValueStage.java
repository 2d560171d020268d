/*
 * Stage that ignores its input and computes its output from the caller alone. produce runs it
 * through run2 with the caller as input, so the interruption checks, delivery and teardown of
 * BaseStage still apply.
 */
package app.load.pipeline;

import app.core.events.AppException;
import app.task.Producer;
import app.fragment.threaded.Interruptible;

public abstract class ValueStage<CallerType extends Interruptible, Output> extends BaseStage<CallerType, Object, Output> implements Producer.ProducerJob<CallerType, Output> {
    @Override
    public final Output produce(CallerType caller) throws AppException, InterruptedException {
        return run2(caller, caller);
    }

    @Override
    protected final Output process(CallerType caller, Object param) {
        return compute(caller);
    }
    protected abstract Output compute(CallerType caller);
}
