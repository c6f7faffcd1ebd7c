package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import platform.http.PageLifecycle;
import rx.functions.Action0;

/**
 * Frees the images of pages that are not on screen when memory runs low, and loads them again
 * when their page comes back. Image views take part by registering how to reload themselves.
 * It is on only on devices with a small heap.
 */
public class MemoryRecycleUtils {

    private static final long SMALL_HEAP = 256L * 1024L * 1024L;

    private static final Map<View, Action0> sReloadActions = new WeakHashMap<>();
    private static final Map<View, Boolean> sCleared = new WeakHashMap<>();

    public static boolean needRecycleActiveMemory() {
        return Runtime.getRuntime().maxMemory() < SMALL_HEAP;
    }

    public static void setImageReloadAction(View view, Action0 reloadAction) {
        if (view == null) {
            return;
        }
        synchronized (sReloadActions) {
            sReloadActions.put(view, reloadAction);
        }
    }

    /**
     * Clears the images of the registered views that are not shown now. With fromPageCreate, only
     * when the device needs it; otherwise (low memory) always.
     */
    public static void clearActiveMemory(boolean fromPageCreate) {
        if (fromPageCreate && !needRecycleActiveMemory()) {
            return;
        }
        synchronized (sReloadActions) {
            for (View view : new ArrayList<>(sReloadActions.keySet())) {
                if (view != null && !view.isShown() && view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                    sCleared.put(view, Boolean.TRUE);
                }
            }
        }
    }

    /** Reloads the cleared images of the page's views. */
    public static void resumeActiveMemory(PageLifecycle page) {
        ArrayList<Action0> actions = new ArrayList<>();
        synchronized (sReloadActions) {
            for (Map.Entry<View, Action0> entry : sReloadActions.entrySet()) {
                View view = entry.getKey();
                if (view != null && sCleared.containsKey(view) && belongsTo(view, page)) {
                    sCleared.remove(view);
                    if (entry.getValue() != null) {
                        actions.add(entry.getValue());
                    }
                }
            }
        }
        for (Action0 action : actions) {
            action.call();
        }
    }

    /** Forgets the page's views. */
    public static void removePageLifeCycleViewList(PageLifecycle page) {
        synchronized (sReloadActions) {
            for (View view : new ArrayList<>(sReloadActions.keySet())) {
                if (view != null && belongsTo(view, page)) {
                    sReloadActions.remove(view);
                    sCleared.remove(view);
                }
            }
        }
    }

    private static boolean belongsTo(View view, PageLifecycle page) {
        if (page instanceof Fragment) {
            View root = ((Fragment) page).getView();
            if (root == null) {
                return false;
            }
            for (Object parent = view; parent != null; parent = ((View) parent).getParent()) {
                if (parent == root) {
                    return true;
                }
                if (!(((View) parent).getParent() instanceof View)) {
                    return false;
                }
            }
            return false;
        }
        if (page instanceof Activity) {
            return activityOf(view.getContext()) == page;
        }
        return false;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
