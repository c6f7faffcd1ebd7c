/*
 * Drives the four bars of a loading wave. Each bar gets its own animator that repeats forever,
 * scaling the bar from 1 down to 0.3 and back over 800 ms. On each frame the animator writes its
 * value into barScales and asks for a redraw.
 */
package com.bytedance.bdtracker;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * The music wave of the loading indicator: its four bars rise and fall one after another.
 */
public class WaveIndicatorController extends RoundBarIndicator {

    public WaveIndicatorController(float barWidth, float barSpacing) {
        super(barWidth, barSpacing);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        // Start delays are a quarter period apart (200 of 800 ms), so bar i trails bar i-1 and the
        // dip travels across the bars.
        long[] delays = {0, 200, 400, 600};
        for (int i = 0; i < 4; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            scaleAnim.setDuration(800);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(animation -> {
                barScales[index] = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            scaleAnim.start();
            animators.add(scaleAnim);
        }
        return animators;
    }
}
