/*
 * Executor backed by one worker thread and an unbounded queue, so submitted Runnables run one at a
 * time in submission order. a() returns a single lazily created shared instance.
 */
package com.meizu.cloud.pushsdk.b.c;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class b_2 implements Executor {
    /**
     * Core and maximum size are both 1; the unbounded queue makes extra tasks wait rather than add
     * threads.
     */
    private final ThreadPoolExecutor a = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new d().a(Integer.valueOf(10)).a("message-pool-%d").a());

    private b_2() {
    }

    public static b_2 a() {
        return a_2.a;
    }

    private static class a_2 {
        private static b_2 a = new b_2();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Delegates directly to the pool.
        a.execute(command);
    }
}
