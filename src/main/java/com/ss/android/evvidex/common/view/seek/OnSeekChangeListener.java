/*
 * Hears IndicatorSeekBar moves as SeekParams, and the start and end of each drag.
 */
package com.ss.android.evvidex.common.view.seek;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams, boolean changedByUserAction);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
