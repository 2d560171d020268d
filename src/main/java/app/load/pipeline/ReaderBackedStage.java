/*
 * Chains an inner job before a transform step. process runs the inner job on the input, then
 * transform combines the input and the inner result into the output. CloseableStage treats the
 * input as a Closeable, tracks it during apply, and closes it right afterwards or at reset.
 * ReaderTransformStage fixes that input to a Reader.
 */
package app.load.pipeline;

import app.article.StreamUtils;
import app.core.events.AppException;
import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.io.Closeable;
import java.io.Reader;

public abstract class ReaderBackedStage<CallerType extends Interruptible, Input, WrappedOutput, Output> extends BaseStage<CallerType, Input, Output> {
    private Job<? super CallerType, ? super Input, ? extends WrappedOutput> stage2;

    protected ReaderBackedStage(Job<? super CallerType, ? super Input, ? extends WrappedOutput> stage2) {
        super();
        this.stage2 = stage2;
    }

    @Override
    protected final Output process(CallerType caller, Input desc) throws AppException, InterruptedException {
        Job<? super CallerType, ? super Input, ? extends WrappedOutput> stage2 = this.stage2;
        // The inner job is cleared on reset, so a run on a torn-down stage fails here.
        DialogDelegate.requireNonNull(stage2);
        WrappedOutput result = stage2.run2(caller, desc);
        return transform(caller, desc, result);
    }

    protected abstract Output transform(CallerType caller, Input desc, WrappedOutput s2) throws AppException, InterruptedException;

    @Override
    protected void reset() {
        Stoppable stage = this.stage2;
        this.stage2 = null;
        // The base teardown, which drops the listener and any cancel handle, runs before the inner
        // job is cancelled.
        super.reset();
        if(stage != null)
            stage.cancel2();
    }

    public static abstract class CloseableStage<CallerType extends Interruptible, InputType extends Closeable, Output> extends ReaderBackedStage<CallerType, InputType, Output, Output> {
        private Closeable closeable = null;

        protected CloseableStage(Job<? super CallerType, ? super InputType, ? extends Output> stage2) {
            super(stage2);
        }

        @Override
        protected void reset() {
            // The tracked input is closed before the inner job is cancelled, so it never outlives
            // teardown.
            closeCurrent();
            super.reset();
        }

        private final void closeCurrent() {
            Closeable closeable = this.closeable;
            this.closeable = null;
            StreamUtils.closeSafely(closeable, false);
        }

        protected abstract Output apply(CallerType caller, InputType desc, Output sVal);

        @Override
        protected final Output transform(CallerType caller, InputType desc, Output sVal) {
            // Closes any input left by an earlier failed apply before tracking the new one.
            closeCurrent();
            this.closeable = desc;
            Output value = apply(caller, desc, sVal);
            // If apply throws, this close is skipped and the input stays tracked until reset
            // closes it through the cancel2 call in run2.
            closeCurrent();
            return value;
        }
    }
    public static abstract class ReaderTransformStage<CallerType extends Interruptible, Output> extends CloseableStage<CallerType, Reader, Output> {
        protected ReaderTransformStage(Job<? super CallerType, ? super Reader, ? extends Output> stage2) {
            super(stage2);
        }
    }
}
