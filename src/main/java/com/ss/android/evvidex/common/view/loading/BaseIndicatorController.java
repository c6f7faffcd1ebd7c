/*
 * Ties one indicator animation to a target view held only weakly, so the controller never keeps
 * the view alive. setTarget also registers the controller in a shared weak set that
 * IndicatorHelper searches to find a page's indicators. The first START calls createAnimation and
 * keeps its animators; later statuses start, end or cancel each of them.
 * clearAnimatorUpdateListeners drops them again, so the next START builds new ones.
 */
package com.ss.android.evvidex.common.view.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Draws a loading indicator into its target view and runs its animations. The animations are
 * made on the first START and then started, ended or cancelled by setAnimationStatus.
 */
public abstract class BaseIndicatorController {

    public enum AnimStatus {
        START, END, CANCEL
    }

    /**
     * Weak keys let a controller drop out once nothing else refers to it. The set is synchronized,
     * so iterating over it needs a lock on the set itself.
     */
    static final Set<BaseIndicatorController> sControllers =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private WeakReference<View> mTarget;
    private List<Animator> mAnimators;
    private SimpleDelayedIndicatorHelper mDelayedHelper;
    /**
     * Filled by subclasses with each animator and its listener, so clearAnimatorUpdateListeners
     * can undo them.
     */
    protected final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mAnimatorUpdaterMap = new HashMap<>();

    public void setTarget(View target) {
        mTarget = new WeakReference<>(target);
        sControllers.add(this);
    }

    public View getTarget() {
        return mTarget == null ? null : mTarget.get();
    }

    public int getWidth() {
        View target = getTarget();
        return target == null ? 0 : target.getWidth();
    }

    public int getHeight() {
        View target = getTarget();
        return target == null ? 0 : target.getHeight();
    }

    public void postInvalidate() {
        View target = getTarget();
        if (target != null) {
            target.postInvalidate();
        }
    }

    public void setDelayedHelper(SimpleDelayedIndicatorHelper helper) {
        mDelayedHelper = helper;
    }

    public SimpleDelayedIndicatorHelper getDelayedHelper() {
        return mDelayedHelper;
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /** Makes and starts the animations. */
    public abstract List<Animator> createAnimation();

    public void initAnimation() {
        mAnimators = createAnimation();
    }

    public void setAnimationStatus(AnimStatus status) {
        // The first START only builds the animations, which createAnimation starts itself; END or
        // CANCEL before any START does nothing.
        if (mAnimators == null) {
            if (status != AnimStatus.START) {
                return;
            }
            initAnimation();
            return;
        }
        for (Animator animator : mAnimators) {
            // Each animator is checked, so START restarts only stopped ones and END or CANCEL
            // touch only running ones. end jumps to the final value, while cancel stops where it
            // is.
            boolean running = animator.isRunning();
            switch (status) {
                case START:
                    if (!running) {
                        animator.start();
                    }
                    break;
                case END:
                    if (running) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (running) {
                        animator.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Drops the update listeners, so that no animation keeps the target alive. */
    public void clearAnimatorUpdateListeners() {
        for (Map.Entry<ValueAnimator, ValueAnimator.AnimatorUpdateListener> entry : mAnimatorUpdaterMap.entrySet()) {
            entry.getKey().removeUpdateListener(entry.getValue());
            // Only animators recorded in the map are cancelled here. The list is then dropped, so
            // a later START calls createAnimation again.
            entry.getKey().cancel();
        }
        mAnimatorUpdaterMap.clear();
        mAnimators = null;
    }
}
