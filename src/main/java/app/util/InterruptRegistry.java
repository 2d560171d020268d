package app.util;

import app.article.AndroidAppUtils;
import app.article.ParserDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to register threads together with a listener object,
 * so that they get interrupted when they are unregistered.
 * */
public final class InterruptRegistry {

    /**
     * Helper Class.
     * The class is immutable.
     * */
    private final static class Registration {

        /**
         * The reference to the thread, that is add, so that
         * it can get interrupted.
         * */
        private final Thread thread;

        /**
         * The reference to the {@link Object}, that is used to
         * remove the thread from the {@link InterruptRegistry}-List, if needed.
         * */
        private final Object listener;

        /**
         * Creates a new Instance of {@link Registration}.
         * @param thread The reference to the {@link Thread}.
         * @param listener The reference to the {@link Object},
         * that is used to handle Thread.
         * */
        private Registration(Thread thread, Object listener) {
            this.thread = thread;
            this.listener = listener;
        }

        @Override
        public final String toString() {
            String t = AndroidAppUtils.getObjectClassName(this.thread),
                    l = AndroidAppUtils.getObjectClassName(this.listener);
            return "Thread: " + t + " / Listener: " + l;
        }
    }

    /**
     * Stores collected threads, that should get interrupted.
     * */
    private final static List<Registration>
            registrations = new ArrayList<>();

    /**
     * Adds a new Entry to this {@link InterruptRegistry}, if it doesn't contain
     * yet.
     *
     * @param thread The thread, that should get interrupted.
     * @param listener The listener, that should trigger interrupt.
     * */
    public final static synchronized void
            register(Thread thread, Object listener) {

        // Nulls are never stored, so the equals calls in the loops below always have a non-null
        // receiver.
        if (listener == null
                || thread == null) {
            // Nothing to register.
            return;
        }

        int size = registrations.size();
        boolean exists = false;

        // The same pair is stored only once, but one thread may be registered under several
        // listeners.
        for (int j = 0; !exists && j < size; j++) {

            Registration r = registrations.get(j);
            exists = r.thread.equals(thread)
                    && r.listener.equals(listener);
        }

        if (! exists) {

            Registration r = new Registration(thread, listener);
            registrations.add(r);

            if (ParserDebug.debug) {

                String dbg = String.valueOf(r);
                ParserDebug.logDebug(InterruptRegistry.class, "Add Item: " + dbg
                        + "; Total Collector-Size: " + registrations.size());
            }
        }
    }

    /**
     * Unregisters and interrupts all Threads, that match with {@code listener}.
     * @param listener The object, the threads were registered with.
     * */
    public final static synchronized void
            unregisterListener(Object listener) {

        int i = 0; Registration r;

        // The index advances only when nothing was removed, because remove shifts the next entry
        // into slot i.
        while (i < registrations.size()) {

            r = registrations.get(i);
            // A null listener matches no entry.
            if (r.listener.equals(listener)) {

                registrations.remove(i);

                if (ParserDebug.debug) {

                    String dbg = String.valueOf(r);
                    ParserDebug.logDebug(InterruptRegistry.class, "Remove Item: " + dbg
                            + "; Total Collector-Size: " + registrations.size());
                }

                // A thread registered under several listeners is interrupted by the first matching
                // unregister, and its other entries stay. The interrupt is sent while the class
                // lock is held.
                if (! r.thread.isInterrupted()) {
                    r.thread.interrupt();
                }
            }
            else {
                i++;
            }
        }
    }

    /**
     * Unregisters and interrupts all entries, that match with Thread.
     * @param thread The Thread, that gets interrupted.
     * */
    public final static synchronized void
            unregisterThread(Thread thread) {

        int i = 0; boolean res; Registration r;

        while (i < registrations.size()) {

            r = registrations.get(i);
            // A thread unregistering itself sets its own interrupted flag here.
            res = r.thread.equals(thread);

            if (res) {

                registrations.remove(i);

                if (ParserDebug.debug) {

                    String dbg = String.valueOf(r);
                    ParserDebug.logDebug(InterruptRegistry.class, "Remove Item: " + dbg
                            + "; Total Collector-Size: " + registrations.size());
                }

                if (! r.thread.isInterrupted()) {
                    r.thread.interrupt();
                }
            }
            else {
                i++;
            }
        }
    }

}
