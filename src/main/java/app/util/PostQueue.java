package app.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues runnables, that are posted to their views later.
 * */
public final class PostQueue {

    /**
     * Stores the pending posts, created when first needed.
     * */
    private List<PendingPost> pending = null;

    // region Wrapper Class

    private final static class PendingPost {

        private final View view;
        private final Runnable action;

        private PendingPost(View view, Runnable action) {
            this.view = view;
            this.action = action;
        }

        private final void run() {
            // An entry with a null view or runnable is dropped without posting.
            if (this.view != null && this.action != null) {
                this.view.post(this.action);
            }
        }
    }

    // endregion

    /**
     * Adds {@link Runnable} {@code r} to pending - ({@link List}).<br/>
     * The {@link Runnable} is posted to the view on {@link PostQueue#runPending()}.
     * @param callView The view instance, that should post the runnable; may be null.
     * @param r The {@link Runnable} instance, that will be posted on call of
     * {@link PostQueue#runPending()}.
     * */
    public final void post(View callView, Runnable r) {

        // Neither post nor runPending locks, so both must be called from one thread.
        if (this.pending == null) {
            this.pending = new ArrayList<>();
        }

        PendingPost pendingPost = new PendingPost(callView, r);
        this.pending.add(pendingPost);
    }

    /**
     * Posts all current pending calls, and removes them.
     * */
    public final void runPending() {

        // Call pending posts, if any
        if (this.pending != null) {
            // Each entry is posted, then removed. If view.post throws, that entry stays queued.
            while (this.pending.size() > 0) {

                this.pending.get(0).run();

                this.pending.remove(0);
            }
        }
    }

}
