/*
 * Finds a page's indicators by walking every registered BaseIndicatorController and keeping those
 * whose target view sits under the page's root view, then changes their animation status. Resuming
 * skips destroyed pages and hidden targets and sends START. Pausing sends END. Clearing drops the
 * update listeners and unregisters the controllers.
 */
package com.ss.android.evvidex.common.view.loading;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;

/**
 * Pauses the loading indicators of a page that leaves the screen and resumes them when it
 * comes back. A page is an activity or a fragment; its indicators are those drawn in its views.
 */
public class IndicatorHelper {

    public static void resumeLoadingAnimation(Object page, PageLifecycle lifecycle) {
        // A null lifecycle counts as alive.
        if (lifecycle != null && lifecycle.isDestroyed()) {
            return;
        }
        for (BaseIndicatorController controller : controllersOf(page)) {
            View target = controller.getTarget();
            // Only the target's own visibility is checked, not that of its parents.
            if (target != null && target.getVisibility() == View.VISIBLE) {
                controller.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
            }
        }
    }

    public static void pauseLoadingAnimations(Object page, PageLifecycle lifecycle) {
        for (BaseIndicatorController controller : controllersOf(page)) {
            // END rather than CANCEL, so each running animation jumps to its final frame.
            controller.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
        }
    }

    public static void clearLoadingAnimationListeners(Object page) {
        for (BaseIndicatorController controller : controllersOf(page)) {
            controller.clearAnimatorUpdateListeners();
            // Removed so later searches skip it; a new setTarget call would add it again.
            BaseIndicatorController.sControllers.remove(controller);
        }
    }

    private static List<BaseIndicatorController> controllersOf(Object page) {
        View root = null;
        if (page instanceof Fragment) {
            root = ((Fragment) page).getView();
        } else if (page instanceof Activity) {
            // peekDecorView returns null before the window's decor is made, and a fragment has no
            // view before its view is created or after it is destroyed. Both cases give an empty
            // list.
            root = ((Activity) page).getWindow().peekDecorView();
        }
        List<BaseIndicatorController> result = new ArrayList<>();
        if (root == null) {
            return result;
        }
        List<BaseIndicatorController> all;
        synchronized (BaseIndicatorController.sControllers) {
            // The set is copied under its own lock, as a synchronized set requires for iteration,
            // and the loop runs on the copy.
            all = new ArrayList<>(BaseIndicatorController.sControllers);
        }
        for (BaseIndicatorController controller : all) {
            View target = controller.getTarget();
            if (target != null && isInside(target, root)) {
                result.add(controller);
            }
        }
        return result;
    }

    private static boolean isInside(View view, View root) {
        Object current = view;
        while (current instanceof View) {
            if (current == root) {
                return true;
            }
            // The walk ends at a ViewParent that is not a View at the top of a window, or at null
            // when the view is detached; either one ends the loop.
            current = ((View) current).getParent();
        }
        return false;
    }
}
