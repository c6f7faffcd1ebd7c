/*
 * Supplies threads named from a fixed base plus a per-factory counter, for executors that accept a
 * ThreadFactory.
 */
package cn.lorriren.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names threads with a sequence number
 */
public class SimpleThreadFactory implements ThreadFactory {

    private AtomicInteger threadSeq = new AtomicInteger();
    private String threadName;
    private boolean ignoreStatusCheck;

    public SimpleThreadFactory(String threadName) {
        this(threadName, false);
    }

    public SimpleThreadFactory(String threadName, boolean ignoreStatusCheck) {
        this.threadName = threadName;
        this.ignoreStatusCheck = ignoreStatusCheck;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 0 and is incremented atomically, so a factory named "io" yields
        // "io-1", "io-2" and so on without repeats.
        int seq = threadSeq.incrementAndGet();
        String name = threadName + "-" + seq;
        Thread t = new Thread(r, name);
        // A new Thread inherits daemon status and priority from its creating thread. Unless the
        // check is ignored, these are reset to non-daemon and NORM_PRIORITY (5).
        if (!ignoreStatusCheck) {
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
        }

        return t;
    }
}
