package com.ss.android.evvidex.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import rx.functions.Action1;

/**
 * Shows or hides a view by growing or shrinking its width (horizontal) or height (vertical);
 * the callback gets the visibility when the animation ends.
 */
public class AnimUtil {

    public static void animateViewHorizontal(boolean show, View view, long duration, Action1<Boolean> callback) {
        animate(show, view, duration, callback, true);
    }

    public static void animateViewVertical(boolean show, View view, long duration, Action1<Boolean> callback) {
        animate(show, view, duration, callback, false);
    }

    private static void animate(final boolean show, final View view, long duration, final Action1<Boolean> callback,
                                final boolean horizontal) {
        if (view == null) {
            return;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int full = horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
        int current = view.getVisibility() == View.VISIBLE ? (horizontal ? view.getWidth() : view.getHeight()) : 0;
        ValueAnimator animator = ValueAnimator.ofInt(current, show ? full : 0);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                return;
            }
            int value = (int) animation.getAnimatedValue();
            if (horizontal) {
                lp.width = value;
            } else {
                lp.height = value;
            }
            view.setLayoutParams(lp);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    if (horizontal) {
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    view.setLayoutParams(lp);
                }
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                if (callback != null) {
                    callback.call(show);
                }
            }
        });
        animator.start();
    }
}
