// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.apm.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs monitor events one after another on a background thread. */
public final class AsyncEventManager {
    private static final AsyncEventManager INSTANCE = new AsyncEventManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "apm-async-event");
        t.setDaemon(true);
        return t;
    });

    private AsyncEventManager() {
    }

    public static AsyncEventManager getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
