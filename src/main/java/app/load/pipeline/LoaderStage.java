/*
 * Stages that build their output from a held loader object instead of from their input. reset
 * clears and releases the loader before the base teardown. The generic variant creates its value
 * by passing caller-derived data to a Factory and rejects a null outcome.
 */
package app.load.pipeline;

import app.core.events.Factory;
import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

public abstract class LoaderStage<CallerType extends Interruptible, Output, Loader> extends ValueStage<CallerType, Output> {
    private Loader loader;

    LoaderStage(Loader loader) {
        super();
        this.loader = loader;
    }

    @Override
    protected final void reset() {
        Loader loader = this.loader;
        // The loader is cleared before closing, so closeLoader runs at most once per stage even if
        // reset is reached again.
        this.loader = null;
        if(loader != null)
            closeLoader(loader);
        super.reset();
    }

    protected abstract void closeLoader(Loader loader);
    protected final Loader getLoader() {
        return loader;
    }

    public static abstract class GenericLoaderStage<CallerType extends Interruptible, Output, GenericData> extends LoaderStage<CallerType, Output, Factory<? extends Output, ? super GenericData>> {
        GenericLoaderStage(Factory<? extends Output, ? super GenericData> loader) {
            super(loader);
        }

        protected abstract GenericData extractData(CallerType caller);
        private final Output load(GenericData data) {
            Factory<? extends Output, ? super GenericData> loader = this.getLoader();
            // After reset the loader is gone and null is returned, which compute then rejects.
            return loader == null? null : loader.create(data);
        }
        @Override
        protected final Output compute(CallerType caller) {
            Output data = this.load(this.extractData(caller));
            // A factory that returns null fails the stage here, so callers never receive null
            // output.
            DialogDelegate.requireNonNull(data);
            return data;
        }

        @Override
        protected void closeLoader(Factory<? extends Output, ? super GenericData> loader) { }

        public final static class LoaderAdapter<Output> extends GenericLoaderStage<Interruptible, Output, Object> {
            public LoaderAdapter(Factory.ConstantFactory<? extends Output> loader) {
                // The raw cast lets a constant factory serve where a factory accepting any Object
                // is expected.
                this((Factory) loader);
            }
            public LoaderAdapter(Factory<? extends Output, ? super Object> loader) { super(loader); }

            @Override
            protected final Object extractData(Interruptible caller) {
                // The adapter passes itself as the factory argument, so the factory receives this
                // stage, not the caller.
                return this;
            }
        }
    }


}
