/*
 * Reader stages that need no input of their own. produce feeds the caller in as the input. The
 * closing variant holds the wrapped Closeable and closes it only when the stage is torn down while
 * still holding it.
 */
package app.load.pipeline;

import app.article.StreamUtils;
import app.core.events.AppException;
import app.task.Producer;
import app.task.Task;
import app.fragment.threaded.Interruptible;

import java.io.Closeable;

public abstract class CloseableReaderStage<CallerType extends Interruptible, Input, Output> extends ReaderStage<CallerType, Object, Input, Output> implements Producer.ProducerJob<CallerType, Output> {
    protected CloseableReaderStage(Task.Job<? super CallerType, ? super Input, ? extends Output> stage) {
        super(stage);
    }

    @Override
    public final Output produce(CallerType caller) throws AppException, InterruptedException {
        // The caller doubles as the input, which the Object input type permits.
        return run2(caller, caller);
    }

    public static abstract class ClosingReaderStage<CallerType extends Interruptible, Input extends Closeable, Output> extends CloseableReaderStage<CallerType, Input, Output> {
        private Closeable closeable = null;

        protected ClosingReaderStage(Task.Job<? super CallerType, ? super Input, ? extends Output> stage) {
            super(stage);
        }

        @Override
        protected void onInputChanged(Input param, boolean aborting) {
            // Closing happens only on abort. After a normal run, process replaces the held value
            // with null without closing it, so only a wrapped input left behind by a failed or
            // cancelled run is closed when reset reports aborting as true.
            Closeable closeable = this.closeable;
            this.closeable = param;
            if(aborting && closeable != null)
                StreamUtils.closeSafely(closeable, false);
            super.onInputChanged(param, aborting);
        }
    }
}
