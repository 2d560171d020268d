/*
 * Thread factory that builds each thread through the default factory, wraps the task in b_2 so it
 * runs at priority 0, and names threads as the given name plus a bracketed counter, such as
 * pool[0], pool[1].
 */
package com.google.android.gms.common.util.g;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.p;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory to create threads with a given name.
 */
public class a_2 implements ThreadFactory {
    private final ThreadFactory c = Executors.defaultThreadFactory();
    private final AtomicInteger b = new AtomicInteger();
    private final String a;

    public a_2(@RecentlyNonNull String name) {
        p.h(name, "Name must not be null");
        this.a = name;
    }

    @Override
    @RecentlyNonNull
    public final Thread newThread(@RecentlyNonNull Runnable runnable) {
        Thread thread = this.c.newThread(new b_2(runnable, 0));
        String name = this.a;
        // getAndIncrement gives each call a distinct, increasing index, even across threads.
        int andIncrement = this.b.getAndIncrement();
        thread.setName(new StringBuilder(name.length() + 13).append(name).append("[").append(andIncrement).append("]").toString());
        return thread;
    }
}
