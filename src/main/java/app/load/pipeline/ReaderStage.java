/*
 * Converts the input into another form and runs the inner job on the converted value. process
 * calls wrapInput, reports the converted value through onInputChanged, checks for interruption,
 * runs the inner job, and then reports null. reset cancels the inner job, runs the base teardown,
 * and reports null with aborting set. WrappingStage gets the conversion from a Task, and
 * withCharset builds one that wraps an InputStream in a Reader with a given charset.
 */
package app.load.pipeline;

import app.core.events.AppException;
import app.task.Task;
import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class ReaderStage<CallerType extends Interruptible, Input, WrappedInput, Output> extends BaseStage<CallerType, Input, Output> {
    private Job<? super CallerType, ? super WrappedInput, ? extends Output> stage2;

    protected ReaderStage(Job<? super CallerType, ? super WrappedInput, ? extends Output> stage2) {
        super();
        this.stage2 = stage2;
    }

    @Override
    protected final Output process(CallerType caller, Input desc) throws AppException, InterruptedException {
        final Output result;

        WrappedInput contextParam = wrapInput(caller, desc);
        // The value is reported before the interruption check, so a subclass holding it can
        // release it if the check throws and reset follows.
        onInputChanged(contextParam, false);

        Interruptible.Checks.throwIfInterrupted(caller);

        Job<? super CallerType, ? super WrappedInput, ? extends Output> stage2 = this.stage2;
        DialogDelegate.requireNonNull(stage2);
        result = stage2.run2(caller, contextParam);
        // This call is skipped when the inner job throws, which leaves the value for the aborting
        // call made from reset.
        onInputChanged(null, false);
        return result;
    }

    protected abstract WrappedInput wrapInput(CallerType caller, Input desc) throws AppException, InterruptedException;
    protected void onInputChanged(WrappedInput param, boolean aborting) { }

    @Override
    protected void reset() {
        Job<? super CallerType, ? super WrappedInput, ? extends Output> value = this.stage2;
        this.stage2 = null;
        // The inner job is cancelled before the base teardown, which is the reverse of the order
        // in ReaderBackedStage.reset.
        if(value != null)
            value.cancel2();

        super.reset();
        // Called last, so subclasses see the abort only after the listener and the inner job have
        // been dropped.
        onInputChanged(null, true);
    }

    public static final class WrappingStage<CallerType extends Interruptible, Input, WrappedInput, Output> extends ReaderStage<CallerType, Input, WrappedInput, Output> {
        private Task<? super CallerType, ? super Input, ? extends WrappedInput> converter;

        public WrappingStage(Job<? super CallerType, ? super WrappedInput, ? extends Output> stage, Task<? super CallerType, ? super Input, ? extends WrappedInput> converter) {
            super(stage);
            this.converter = converter;
        }

        private final static void releaseIfClosable(Task<?, ?, ?> taskLike) {
            // Only converters that are also Stoppable are cancelled; plain Tasks are just dropped.
            if(taskLike instanceof Stoppable)
                ((Stoppable) taskLike).cancel2();
        }
        @Override
        protected final void reset() {
            Task<? super CallerType, ? super Input, ? extends WrappedInput> converter = this.converter;
            this.converter = null;
            releaseIfClosable(converter);
            super.reset();
        }

        @Override
        protected final WrappedInput wrapInput(CallerType caller, Input desc) throws AppException, InterruptedException {
            Task<? super CallerType, ? super Input, ? extends WrappedInput> converter = this.converter;
            // The converter is null after reset, so wrapping fails once the stage is torn down.
            DialogDelegate.requireNonNull(converter);
            WrappedInput param = converter.run2(caller, desc);
            return param;
        }
    }

    public static final <CallerType extends Interruptible, Output> Job<CallerType, InputStream, Output> withCharset(Job<CallerType, ? super InputStreamReader, ? extends Output> stage, final Charset charset) {
        return new WrappingStage<>(stage, new Task<CallerType, InputStream, InputStreamReader>() {
            @Override
            public final InputStreamReader run2(CallerType caller, InputStream inputStream) {
                // Each call wraps the given stream in a new reader that decodes with the fixed
                // charset, and the stream itself is not closed here.
                return new InputStreamReader(inputStream, charset);
            }
        });
    }
}
