/*
 * Loading indicator that animates four bars, each scaling 1 → 0.3 → 1 over 900 ms and repeating
 * forever. Every bar's animator is advanced by its own random delay so the bars pulse out of step.
 * Updates write into barScales from RoundBarIndicator and request a redraw that reads them.
 */
package com.bytedance.bdtracker;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.ss.android.evvidex.common.view.loading.SimpleDelayedIndicatorHelper;

import java.util.ArrayList;
import java.util.List;

public class PulseBarIndicator extends RoundBarIndicator {
    private final int barCount = 4;
    private long animDuration = 900;

    public PulseBarIndicator(float barWidth, float barSpacing) {
        super(barWidth, barSpacing);
        setDelayedHelper(new SimpleDelayedIndicatorHelper() {
            @Override
            public long[] initDelays() {
                long[] delays = new long[barCount];
                for (int i = 0; i < barCount; i++) {
                    // A random offset in [0, 900) ms, truncated to whole milliseconds.
                    delays[i] = (int) (Math.random() * animDuration);
                }
                return delays;
            }
        });
    }


    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < barCount; i++) {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
            scaleAnim.setDuration(animDuration);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            // A per-iteration copy, so each listener updates its own bar.
            int barIndex = i;
            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barScales[barIndex] = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            };
            scaleAnim.addUpdateListener(updateListener);
            mAnimatorUpdaterMap.put(scaleAnim, updateListener);
            scaleAnim.start();
            if (getDelayedHelper() != null) {
                // Jumps the running animator ahead by its delay; for example, 450 ms lands at the
                // midpoint, where the scale is 0.3.
                scaleAnim.setCurrentPlayTime(getDelayedHelper().getDelays(i));
            }
            animators.add(scaleAnim);
        }
        return animators;
    }
}
