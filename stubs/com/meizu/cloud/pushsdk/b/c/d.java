/* Stand-in for the Meizu push SDK's thread-factory builder (obfuscated name d, used by the app
   file b_2): a(Integer) sets the threads' priority, a(String) their name format (one %d for a
   running count), a() builds the ThreadFactory. */
package com.meizu.cloud.pushsdk.b.c;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class d {

    private Integer priority;
    private String nameFormat;

    public d() {
    }

    public d a(Integer priority) {
        this.priority = priority;
        return this;
    }

    public d a(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactory a() {
        final Integer threadPriority = priority;
        final String format = nameFormat;
        final AtomicLong count = new AtomicLong();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                if (format != null) {
                    thread.setName(String.format(format, count.getAndIncrement()));
                }
                if (threadPriority != null) {
                    thread.setPriority(threadPriority);
                }
                return thread;
            }
        };
    }
}
