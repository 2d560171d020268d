/*
 * Runs an inner job and returns its output unchanged. If anything in the run throws, the error is
 * logged and a value from fallback is returned instead. SourcedFallbackStage takes that value from
 * a Producer. The producer is still available when needed, because run2 calls cancel2 only after
 * runWith returns.
 */
package app.load.pipeline;

import app.article.ParserDebug;
import app.core.events.AppException;
import app.core.events.Factory;
import app.task.Producer;
import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

public abstract class FallbackStage<CallerType extends Interruptible, Input, Output> extends ReaderBackedStage<CallerType, Input, Output, Output> {
    protected FallbackStage(Job<? super CallerType, ? super Input, ? extends Output> stage2) {
        super(stage2);
    }

    @Override
    protected final Output runWith(CallerType caller, Input param) throws AppException, InterruptedException {
        final Output result;
        try {
            // deliver runs inside super.runWith, so the listener sees a value only when the inner
            // job succeeds. A fallback value is returned without being delivered.
            result = super.runWith(caller, param);
        } catch(Exception e) {
            // InterruptedException is also an Exception, so an interrupted run ends in the
            // fallback as well.
            ParserDebug.logError(this, e, true);
            return fallback(caller);
        }
        return result;
    }

    @Override
    protected final Output transform(CallerType caller, Input desc, Output s2) {
        return s2;
    }

    protected abstract Output fallback(CallerType caller) throws AppException, InterruptedException;

    public static final class SourcedFallbackStage<CallerType extends Interruptible, Input, Output> extends FallbackStage<CallerType, Input, Output> {
        private Producer<? super CallerType, ? extends Output> fallback;

        public SourcedFallbackStage(Job<? super CallerType, ? super Input, ? extends Output> stage2, Producer<? super CallerType, ? extends Output> fallback) {
            super(stage2);
            this.fallback = fallback;
        }
        public SourcedFallbackStage(Job<? super CallerType, ? super Input, ? extends Output> stage2, Factory.ConstantFactory<? extends Output> fallback) {
            // The constant factory is turned into a producer through LoaderAdapter, whose produce
            // builds the value from the factory.
            this(stage2, new LoaderStage.GenericLoaderStage.LoaderAdapter<Output>(fallback));
        }

        @Override
        protected final void reset() {
            Producer<? super CallerType, ? extends Output> fallback = this.fallback;
            this.fallback = null;
            // The producer is cancelled only when it is also Stoppable, as the LoaderAdapter used
            // above is.
            releaseIfStoppable(fallback);
            super.reset();
        }
        private final static void releaseIfStoppable(Producer<?, ?> fallback) {
            if(fallback instanceof Stoppable)
                ((Stoppable) fallback).cancel2();
        }

        @Override
        protected final Output fallback(CallerType caller) throws AppException, InterruptedException {
            Producer<? super CallerType, ? extends Output> fallback = this.fallback;
            // The producer is null after reset, so the fallback works only while the stage has not
            // been torn down.
            DialogDelegate.requireNonNull(fallback);
            return fallback.produce(caller);
        }
    }
}
