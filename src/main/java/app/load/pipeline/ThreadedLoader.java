/*
 * Runs a stage job on its own thread and keeps the outcome for later reads. run calls loadResult,
 * which hands the job a caller object from getDerivative and the loader itself as input. The
 * result or an error text is then stored, a single registered callback is notified, the job is
 * cancelled, and the thread is interrupted. ThreadedLoaderGroup attaches such loaders to a
 * fragment and forwards progress listeners to the job of the current thread. ThreadedValueLoader
 * is the plain variant whose caller object is the loader itself.
 */
package app.load.pipeline;

import app.article.ParserDebug;
import app.core.events.AppException;
import app.core.events.ErrorProvider;
import app.core.events.ListenerRegistrar;
import app.core.events.ValueSupplier;
import app.task.Task;
import app.fragment.threaded.ResultFragment;
import app.util.ListenerThread;
import d.a.d.k.a0.text.TextSequence;
import app.settings.Callback;

import de.zentedor.tools.ui.fragment.DialogDelegate;

public abstract class ThreadedLoader<Output , Derivative , Reader extends Task.Job<? super Derivative, ? super Object, ? extends Output>> extends ListenerThread implements ErrorProvider, ValueSupplier<Output>, ListenerRegistrar<Callback<? super Derivative>> {
    /**
     * Holds the job. resetResult clears it, after which interruptThread returns null.
     */
    private Reader source;
    /**
     * Stays null until run finishes and also after a failed run, so only getError tells a pending
     * run from a failed one.
     */
    private Output result2 = null;
    private TextSequence error = null;
    private Callback<? super Derivative> listener = null;
    private Object pending = null;

    protected ThreadedLoader(Reader source) {
        super();
        this.source = source;
    }

    protected abstract Derivative getDerivative();
    private final Output loadResult() throws AppException, InterruptedException {
        Reader source = this.source;
        DialogDelegate.requireNonNull(source);
        // onActivityFinish is called before the job starts, not after it ends.
        onActivityFinish();
        // The loader is passed as the job's input, and the derivative is passed as its caller.
        return source.run2(getDerivative(), this);
    }

    private final void notifyListener() {
        Callback<? super Derivative> listener = this.listener;
        // The callback is cleared before the call, so it fires at most once. Its exceptions are
        // logged and do not propagate out of run.
        this.listener = null;
        if(listener != null) {
            try {
                listener.accept(this.getDerivative());
            } catch(Throwable e) {
                    ParserDebug.logError(this, e, true);
            }
        }
    }

    private final void resetResult() {
        // Called from both run and interrupt, so it must tolerate a second call. The fields are
        // nulled first, and a failure to cancel is only logged.
        this.listener = null;
        this.pending = null;

        Task.Stoppable source = this.source;
        this.source = null;
        if(source != null) {
            try {
                source.cancel2();
            } catch (Throwable t) {
                ParserDebug.logError(this, t, true);
            }
        }
    }

    public interface Listenable<Listener> {
        void addProgressListener(Listener liszt);
    }
    private final static class ThreadedLoaderImpl<Output, Listener, Reader extends Task.Job<? super ThreadedLoader<Output, ?, ?>, ? super Object, ? extends Output> & Listenable<Listener>> extends ThreadedLoader<Output, ThreadedLoader<Output, ?, ?>, Reader> implements Listenable<Listener> {
        ThreadedLoaderImpl(Reader value) {
            super(value);
        }

        @Override
        protected final ThreadedLoaderImpl<Output, Listener, Reader> getDerivative() {
            return this;
        }

        @Override
        public final void addProgressListener(Listener liszt) {
            // interruptThread returns the held job, which is null once the loader has finished or
            // been interrupted. In that case the listener is dropped.
            Reader reader = this.interruptThread();
            if(reader != null)
                reader.addProgressListener(liszt);
        }
    }
    public static abstract class ThreadedLoaderGroup<Output, ReaderListener, ThreadListener, Reader extends Task.Job<? super ThreadedLoader<Output, ?, ?>, ? super Object, ? extends Output> & Listenable<ReaderListener>, ThreadHolder extends ThreadedLoaderGroup<Output, ReaderListener, ThreadListener, Reader, ThreadHolder>>
                    extends ResultFragment.ActivityFragment<ThreadedLoaderImpl<Output, ReaderListener, Reader>, ThreadedLoader<Output, ?, ?>, Output, ThreadHolder>
                    implements Listenable<ThreadListener> {
        private ThreadListener threadListener = null;

        public final ThreadHolder addReader(Reader value) {
            return this.attachThread(new ThreadedLoaderImpl<Output, ReaderListener, Reader>(value));
        }
        protected synchronized ThreadListener getThreadListener() {
            // Before the fragment has started, no listener is exposed even if one was set.
            return isStarted()? threadListener : null;
        }
        protected abstract ReaderListener getReaderListener();

        @Override
        protected void onThreadReady(ThreadedLoaderImpl<Output, ReaderListener, Reader> value) {
            super.onThreadReady(value);
            // A thread attached while a listener is set gets the reader listener at once, so the
            // order of attaching and adding a listener does not matter.
            if(threadListener != null) {
                value.addProgressListener(this.getReaderListener());
            }
        }
        @Override
        protected void onUnregisterThread(ThreadedLoaderImpl<Output, ReaderListener, Reader> value) {
            // Passing null detaches the reader listener before the thread leaves the group.
            value.addProgressListener(null);
            super.onUnregisterThread(value);
        }

        @Override
        public final synchronized void addProgressListener(ThreadListener liszt) {
            this.threadListener = liszt;
            ThreadedLoaderImpl<Output, ReaderListener, Reader> thread = this.getThread();
            // A null thread listener clears the reader listener. Any other value attaches
            // getReaderListener, not the given object.
            if(thread != null)
                thread.addProgressListener(liszt == null? null : this.getReaderListener());
        }

        @Override
        protected synchronized void reset() {
            this.threadListener = null;
            super.reset();
        }
    }

    @Override
    public final Output get() {
        return result2;
    }

    @Override
    public final TextSequence getError() {
        return error;
    }

    @Override
    public final void interrupt() {
        resetResult();
        super.interrupt();
    }

    protected final Reader interruptThread() { return source; }

    @Override
    public final void run() {
        Output result;
        try {
            result = loadResult();
        } catch (AppException e) {
            // Application errors keep their own error text. Any other throwable is converted by
            // AppException.buildError.
            error = e.getError();
            if (ParserDebug.debug) ParserDebug.logError(this, e, true);
            result = null;
        } catch (Throwable t) {
            error = AppException.buildError(this, t);
            if (ParserDebug.debug) ParserDebug.logError(this, t, true);
            result = null;
        }
        // The result is stored before the callback is notified, so the callback can read get and
        // getError.
        this.result2 = result;

        notifyListener();
        resetResult();
        // Interrupting calls resetResult again, which does nothing by then because every field it
        // clears is already null.
        interrupt();
    }

    @Override
    public final void register(Callback<? super Derivative> listener) {
            // Only one callback is kept. A later registration replaces the earlier one, and one
            // made after run finishes is never called.
            this.listener = listener;
    }

    public static final class ThreadedValueLoader<Output> extends ThreadedLoader<Output, ThreadedValueLoader<Output>, Task.Job<? super ThreadedValueLoader<Output>, ? super Object, ? extends Output>> {
        @Override
        protected final ThreadedValueLoader<Output> getDerivative() {
            // The loader is its own caller object, so the job and the callbacks receive this
            // loader.
            return this;
        }
        public ThreadedValueLoader(Task.Job<? super ThreadedValueLoader<Output>, ? super Object, ? extends Output> source) {
            super(source);
        }
    }
}
