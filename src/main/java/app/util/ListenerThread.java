/*
 * Thread base that treats cancellation as interruption. The first interrupt marks the thread
 * cancelled and calls register(this) once on each listener added through addListener, and only
 * then interrupts the thread. isInterrupted reports true for either cause. The chunked sleep
 * helpers check it between chunks, so a long wait ends soon after a cancel. ListenerHolderThread
 * adds one listener slot that the running code can take once.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import app.article.ParserDebug;
import app.core.events.ListenerRegistrar;
import app.core.events.ThreadRegistrar;
import app.fragment.threaded.Interruptible;

public abstract class ListenerThread extends Thread implements Interruptible {
    
    private boolean cancelled = false;
    
    private List<ThreadRegistrar> listeners2 = null;
    
    /** Notifies the registered listeners once; listeners are called outside the lock. */
    private final void cancel2() {
        // The first block detaches the list while cancelled is still false, so listeners added
        // during that notification are still accepted. The second block then sets cancelled and
        // notifies those late arrivals. Listeners run outside the lock and are removed from the
        // front as they are called.
        List<ThreadRegistrar> l1, l2 = null;
        synchronized (this) {
            l1 = cancelled ? null : listeners2;
            if (!cancelled) this.listeners2 = null;
        }
        if (l1 != null) {
            while (l1.size() > 0) l1.remove(0).register(this);
        }
        synchronized (this) {
            if (!cancelled) {
                cancelled = true;
                l2 = listeners2;
                listeners2 = null;
            }
        }
        if (l2 != null) {
            while (l2.size() > 0) l2.remove(0).register(this);
        }
    }
    
    /**
     * For example, timeout 1000 with chunk 300 sleeps three chunks, checking for interruption
     * after each, then 100 ms unchecked. A timeout no longer than the chunk, or a chunk of 0 or
     * less, means one plain sleep. A timeout of 0 or less, or an already interrupted thread, means
     * no sleep at all.
     */
    public static final void sleepInChunks(Thread thread, long timeout, long sleepChunkSize) {
        if (timeout > 0 && !thread.isInterrupted()) {
            if (timeout > sleepChunkSize && sleepChunkSize > 0) {
                long rem = timeout % sleepChunkSize;
                long reps = timeout / sleepChunkSize;
                while (reps > 0) {
                    sleepQuietly(sleepChunkSize);
                    reps--;
                    if (thread.isInterrupted()) return;
                }
                if (rem > 0) sleepQuietly(rem);
            } else {
                sleepQuietly(timeout);
            }
        }
    }
    
    public final void sleepChunked(long timeout, long sleepChunkSize) {
        sleepInChunks(this, timeout, sleepChunkSize);
    }
    
    public final void sleepFor(long timeout) {
        sleepChunked(timeout, 300);
    }
    
    /**
     * An InterruptedException is logged, not rethrown, so the sleep simply ends early.
     */
    protected static final void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            ParserDebug.logError(ListenerThread.class, e, false);
        }
    }
    
    public final synchronized void addListener(ThreadRegistrar listener) {
        // Ignored once cancelled; a listener already in the list, compared by equals, is not added
        // twice.
        if (!cancelled) {
            if (listeners2 == null) listeners2 = new ArrayList<ThreadRegistrar>();
            if (!listeners2.contains(listener)) listeners2.add(listener);
        }
    }
    
    public final synchronized void removeListener(ThreadRegistrar listener) {
        if (listeners2 != null) listeners2.remove(listener);
    }
    
    public final void onActivityFinish() throws InterruptedException {
        Interruptible.Checks.throwIfInterrupted(this);
    }
    
    @Override
    public boolean isInterrupted() {
        return super.isInterrupted() || cancelled;
    }
    
    @Override
    public void interrupt() {
        // Does nothing if the thread already reports interrupted; otherwise listeners are notified
        // before the platform interrupt.
        if (!isInterrupted()) {
            cancel2();
            super.interrupt();
        }
    }
    
    public final void cancel() {
        try {
            interrupt();
        } catch (Exception e) {
            ParserDebug.logError(this, e, true);
        }
    }
    
    public static abstract class ListenerHolderThread<ListenerType> extends ListenerThread implements ListenerRegistrar<ListenerType> {
        
        private ListenerType listener = null;
        
        protected ListenerHolderThread() {
            super();
        }
        
        /**
         * Clearing the slot hands each registered listener out at most once.
         */
        protected final ListenerType takeListener() {
            ListenerType result = listener;
            listener = null;
            return result;
        }
        
        @Override public final void register(ListenerType listener) {
            this.listener = listener;
        }
        
        /**
         * Clears the slot first, so code that takes the listener after a cancel gets null.
         */
        @Override public void interrupt() {
            listener = null;
            super.interrupt();
        }
        
    }
    
}
