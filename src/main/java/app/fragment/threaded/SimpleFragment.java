/*
 * Ready-made fragments for threads that are their own result object, so ThreadType fills both the
 * thread and the result slot. Builder adds the error handling of ActivityFragment, and create
 * builds one and attaches the thread in a single call.
 */
package app.fragment.threaded;

import app.core.events.ErrorProvider;
import app.core.events.ListenerRegistrar;
import app.core.events.ValueSupplier;
import app.settings.Callback;
import app.util.ListenerThread;

public final class SimpleFragment<ThreadType extends ListenerThread & ListenerRegistrar<Callback<? super ThreadType>> & ValueSupplier<? extends Data>, Data> extends ResultFragment<ThreadType, ThreadType, Data, SimpleFragment<ThreadType, Data>> {

    @Override
    protected final SimpleFragment<ThreadType, Data> getSelf() {
        return this;
    }

    public static final class Builder<ThreadType extends ListenerThread & ListenerRegistrar<Callback<? super ThreadType>> & ValueSupplier<? extends Data> & ErrorProvider, Data> extends ActivityFragment<ThreadType, ThreadType, Data, Builder<ThreadType, Data>> {

        @Override
        protected final Builder<ThreadType, Data> getSelf() {
            return this;
        }

        /**
         * attachThread resets the stored result and registers the new fragment as the thread's
         * callback before returning it.
         */
        public static final <ThreadType extends ListenerThread & ListenerRegistrar<Callback<? super ThreadType>> & ValueSupplier<? extends Data> & ErrorProvider, Data> Builder<ThreadType, Data> create(Class<Data> dataType, ThreadType thread) {
            return new Builder<ThreadType, Data>().attachThread(thread);
        }

    }

}
