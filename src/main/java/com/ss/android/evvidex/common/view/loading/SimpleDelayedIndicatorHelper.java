package com.ss.android.evvidex.common.view.loading;

/**
 * Start offsets of an indicator's items, made once by initDelays.
 */
public abstract class SimpleDelayedIndicatorHelper {

    private long[] mDelays;

    public abstract long[] initDelays();

    /** The start offset of item index in milliseconds; 0 past the end. */
    public long getDelays(int index) {
        if (mDelays == null) {
            mDelays = initDelays();
        }
        return mDelays != null && index >= 0 && index < mDelays.length ? mDelays[index] : 0;
    }
}
