/*
 * Guards that throw unchecked exceptions: checkArgument throws with no message, and
 * checkOnAsyncThread throws when called on the main thread.
 */
package cn.lorriren.utils;

import android.os.Looper;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Database reads must not run on the main thread. */
    public static void checkOnAsyncThread() {
        // A thread without a Looper gets null here and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }
}
