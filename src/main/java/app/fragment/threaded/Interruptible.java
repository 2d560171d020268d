/*
 * Lets code ask whether its caller was interrupted, and Checks turns that flag into an
 * InterruptedException.
 */
package app.fragment.threaded;

public interface Interruptible {

    boolean isInterrupted();

    class Checks {

        public static final void throwIfInterrupted(Interruptible what) throws InterruptedException {
            if (what.isInterrupted())
                throw new InterruptedException("Interrupted");
        }

    }

}
