// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TTExecutor {
    private static final TTExecutor INSTANCE = new TTExecutor();
    private final ExecutorService apiExecutor = Executors.newCachedThreadPool();

    private TTExecutor() {
    }

    public static TTExecutor getTTExecutor() {
        return INSTANCE;
    }

    public void executeApiTask(TTRunnable runnable) {
        apiExecutor.execute(runnable);
    }
}
