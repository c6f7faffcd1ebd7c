package com.ss.android.evvidex.common.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs a subclass's work on one background thread: start() creates the thread once and the
 * handler that the subclass makes for its looper; work is posted to mWorkHandler, results go back
 * through mMainThreadHandler.
 */
public abstract class BaseHandlerThreadManager {

    protected HandlerThread mHandlerThread;

    protected BaseWorkHandler mWorkHandler;

    protected final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public abstract BaseWorkHandler createHandler(Looper looper);

    public String threadName() {
        return getClass().getSimpleName();
    }

    public synchronized void start() {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread(threadName());
            mHandlerThread.start();
            mWorkHandler = createHandler(mHandlerThread.getLooper());
        }
    }

    public synchronized boolean isRunning() {
        return mHandlerThread != null && mHandlerThread.isAlive() && mWorkHandler != null;
    }

    public synchronized void quit() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    public static class BaseWorkHandler extends Handler {
        public BaseWorkHandler(Looper looper) {
            super(looper);
        }
    }
}
