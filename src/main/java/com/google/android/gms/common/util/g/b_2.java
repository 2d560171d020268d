/*
 * Sets the calling thread's priority to 0 as its first action, then runs the wrapped task.
 */
package com.google.android.gms.common.util.g;

import android.os.Process;

final class b_2 implements Runnable {
    private final Runnable b;

    public b_2(Runnable runnable, int i) {
        this.b = runnable;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(0);
        this.b.run();
    }
}
