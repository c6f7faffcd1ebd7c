/*
 * Funnels every move of the base seek bar into one OnSeekChangeListener, with each progress change
 * wrapped in a new SeekParams. The constructor installs two helpers. A gesture detector, fed by
 * onTouchEvent, resets the bar to 0 on a double tap. An internal change listener also decides the
 * haptic tick from the signs of the previous and the new progress.
 */
package com.ss.android.evvidex.common.view.seek;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that reports its moves as SeekParams. A double tap can put it back to 0, and it can
 * tick (haptic feedback) when a drag passes 0.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    private OnSeekChangeListener mListener;
    private boolean mEnableDoubleTapToZero = true;
    private boolean mVibrateWhenPassZero = true;
    private int mLastProgress;
    private boolean mInDoubleTapGesture;
    private final GestureDetector mGestureDetector;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mEnableDoubleTapToZero) {
                    // setProgress also reaches onProgressChanged with fromUser false when the
                    // value changes. The listener can therefore hear the move to 0 first as a
                    // programmatic change and then as a user one.
                    setProgress(0);
                    if (mListener != null) {
                        mListener.onSeeking(new SeekParams(IndicatorSeekBar.this, 0, true), true);
                    }
                    return true;
                }
                return false;
            }
        });
        // Set through super, so a later setOnSeekBarChangeListener call on this bar replaces this
        // bridge and no SeekParams follow. Callers use setOnSeekChangeListener instead.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ticks on reaching 0 or when the sign differs from the last progress. For
                // example, 4 to 3 is silent, while 5 to 0 and -2 to 1 tick. 0 to 1 ticks too,
                // since signum 0 differs from 1.
                if (fromUser && mVibrateWhenPassZero && (progress == 0 || Integer.signum(progress) != Integer.signum(mLastProgress))) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                mLastProgress = progress;
                if (mListener != null) {
                    mListener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public void setEnableDoubleTapToZero(boolean enable) {
        mEnableDoubleTapToZero = enable;
    }

    public void setVibrateWhenPassZero(boolean vibrate) {
        mVibrateWhenPassZero = vibrate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            mInDoubleTapGesture = true;
        }
        // After a caught double tap, each event up to UP or CANCEL is consumed here and kept from
        // the base bar, so the bar does not also track that touch.
        if (mInDoubleTapGesture) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mInDoubleTapGesture = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
