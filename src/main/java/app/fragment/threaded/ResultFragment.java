/*
 * Connects a fragment to a thread that reports a result object: once the thread is ready the
 * fragment registers itself as the thread's callback, and accept copies the result's value into
 * the stored result and hands the fragment to each UI listener. getSelf supplies the concrete
 * subclass so listeners receive their own type. ActivityFragment adds an error text taken from the
 * same result object, plus helpers that either return the data or show that error as a toast.
 */
package app.fragment.threaded;

import android.app.Activity;
import android.widget.Toast;

import app.core.events.ErrorProvider;
import app.core.events.ListenerRegistrar;
import app.core.events.ValueSupplier;
import app.settings.Callback;
import app.util.ListenerThread;
import d.a.d.k.a0.text.TextSequence;

import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public abstract class ResultFragment<ThreadType extends ListenerThread & ListenerRegistrar<Callback<? super ResultType>>, ResultType extends ValueSupplier<? extends Data>, Data, ThreadHolder extends ResultFragment<ThreadType, ResultType, Data, ThreadHolder>> extends DataFragment<ThreadType, Callback<? super ThreadHolder>, Data> implements Callback<ResultType> {


    /**
     * The implementations in this package return this, typed as the concrete class that listeners
     * receive.
     */
    protected abstract ThreadHolder getSelf();

    public final ThreadHolder attachThread(ThreadType thread) {
        super.withThread(thread);
        return getSelf();
    }

    @Override
    public void accept(ResultType t) {
        Data result = t.get();
        setResult(result);
        // Listeners run while the fragment's lock is held; getListeners returns null unless start2
        // has run, so a result arriving earlier only updates the stored value.
        synchronized (this) {
            List<Callback<? super ThreadHolder>> listeners = getListeners();
            if (listeners != null) {
                for (Callback<? super ThreadHolder> listener : listeners) {
                    listener.accept(getSelf());
                }
            }
        }
    }

    @Override
    protected Runnable createRunnable(final Callback<? super ThreadHolder> listener) {
        return new Runnable() {
            @Override
            public final void run() {
                listener.accept(getSelf());
            }
        };
    }

    public final void notifyListener(Callback<? super ThreadHolder> listener) {
        synchronized (this) {
            listener.accept(getSelf());
        }
    }

    @Override
    protected void onThreadReady(ThreadType thread) {
        thread.register(this);
    }

    @Override
    protected void onUnregisterThread(ThreadType thread) {
        // Registering null removes this fragment as the callback of the thread being dropped.
        thread.register(null);
        super.onUnregisterThread(thread);
    }

    public static abstract class ActivityFragment<ThreadType extends ListenerThread & ListenerRegistrar<Callback<? super ResultType>>, ResultType extends ListenerThread & ValueSupplier<? extends Data> & ErrorProvider, Data, ThreadHolder extends ActivityFragment<ThreadType, ResultType, Data, ThreadHolder>> extends ResultFragment<ThreadType, ResultType, Data, ThreadHolder> implements ErrorProvider {

        private TextSequence cachedHandle = null;

        @Override
        public void accept(ResultType t) {
            // The error is stored before super.accept so that listeners notified there already see
            // it through getError.
            synchronized (this) {
                cachedHandle = t.getError();
            }
            super.accept(t);
        }

        public final Data getOrShowError(Activity activity) {
            return getOrShowErrorWithFlag(activity, Toast.LENGTH_LONG);
        }

        /**
         * A null result is taken as failure: the error text, if there is one, is shown as a toast
         * of toastLength, and null is returned.
         */
        public final Data getOrShowErrorWithFlag(Activity activity, int toastLength) {
            Data result = get();
            if (result == null) {
                showError(activity, toastLength);
            }
            return result;
        }

        public final void showError(Activity activity, int toastLength) {
            TextSequence handle = getError();
            if (handle != null) {
                ViewUtils.showToastText(activity, handle.getText(activity), toastLength);
            }
        }

        @Override
        public final synchronized TextSequence getError() {
            return cachedHandle;
        }

        @Override
        protected synchronized void resetResult() {
            super.resetResult();
            cachedHandle = null;
        }
    }

}
