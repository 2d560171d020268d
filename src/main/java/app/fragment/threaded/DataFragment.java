/*
 * Keeps the result of a background thread in a fragment, read and written under the fragment's own
 * lock, and exposes it as a ValueSupplier through get; resetResult clears it when a thread is
 * installed.
 */
package app.fragment.threaded;

import app.core.events.ValueSupplier;
import app.util.ListenerThread;

public abstract class DataFragment<ThreadType extends ListenerThread, UiListener, Data> extends ThreadedFragment<ThreadType, UiListener> implements ValueSupplier<Data> {

    private Data result = null;

    public DataFragment() {
        super();
    }

    @Override
    public final Data get() {
        return getResult();
    }

    @Override
    protected synchronized void resetResult() {
        result = null;
    }

    public final synchronized Data getResult() {
        return result;
    }

    protected final synchronized void setResult(Data result) {
        this.result = result;
    }
}
