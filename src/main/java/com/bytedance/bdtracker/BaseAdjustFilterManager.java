/*
 * Packs a filter request into a FilterTask, runs it on the worker thread and delivers the result
 * on the main thread. Callbacks are kept behind weak references, so a task whose success callback
 * has been collected is skipped before filtering. Subclasses build tasks with createTask, carry
 * them in Message.obj and call processMessage from their work handler.
 */
package com.bytedance.bdtracker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ss.android.evvidex.common.app.BaseHandlerThreadManager;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import platform.util.action.Action1;
import platform.util.action.Action2;

public abstract class BaseAdjustFilterManager extends BaseHandlerThreadManager {

    /**
     * Request record filled by createTask and read by processMessage on the worker thread; its
     * toString is used in the log lines there.
     */
    public static class FilterTask {
        @NonNull
        GpuImageAdjuster filter;
        @NonNull
        Bitmap bitmap;
        int filterId;
        String imagePath = "";
        int progress;
        public List<AdjustFilterParam> filterParams;
        /**
         * 通过targetId来区分同一次效果，同一targetId未执行的旧任务会被移除
         */
        int targetId;
        //处理结束后回调执行
        @NonNull WeakReference<Action2<FilterTask, Bitmap>> successAction;
        //处理失败存在回调
        @Nullable WeakReference<Action1<FilterTask>> failAction;

        @Override
        public String toString() {
            return "targetId:" + targetId + " filterId:" + filterId + " progress:" + progress;
        }
    }


    /**
     * {@code message.what == targetId}
     */
    protected FilterTask createTask(@NonNull GpuImageAdjuster filter, @NonNull Bitmap bitmap,
                                    int filterId, String imagePath,
                                    int progress,
                                    int targetId,
                                    @NonNull Action2<FilterTask, Bitmap> successAction,
                                    @Nullable Action1<FilterTask> failAction,
                                    List<AdjustFilterParam> filterParams) {

        FilterTask task = new FilterTask();
        task.filter = filter;
        task.bitmap = bitmap;
        task.filterId = filterId;
        task.imagePath = imagePath;
        task.progress = progress;
        task.filterParams = filterParams;
        task.targetId = targetId;
        // Only weak references are stored, so a queued task does not keep the caller's callbacks
        // alive; failAction stays null when none is given, and notifyFailure checks for that.
        task.successAction = new WeakReference<>(successAction);
        if (failAction != null) {
            task.failAction = new WeakReference<>(failAction);
        }

        return task;
    }

    protected void processMessage(Message msg) {
        try {
            if (msg.obj instanceof FilterTask) {
                FilterTask task = (FilterTask) msg.obj;
                // Checked before filtering, so no filtering is done for a callback that has
                // already been collected.
                Action2<FilterTask, Bitmap> action = task.successAction.get();
                if (action == null) {
                    LogcatUtils.e("successAction already recycled，do nothing " + task);
                    return;
                }

                Bitmap bitmap = task.filter.filterBitmap(task.bitmap, task.filterId, task.imagePath, task.progress, task.filterParams);//get image with processing.
                // Read again because the callback may be collected while filterBitmap runs;
                // notifySuccess then gets null and the filtered bitmap is simply not delivered.
                action = task.successAction.get();

                // A null or recycled bitmap counts as failure and goes to failAction; an exception
                // thrown anywhere in this method is only logged below, and neither callback fires.
                if (bitmap != null && !bitmap.isRecycled()) {
                    notifySuccess(mMainThreadHandler, task, action, bitmap);
                } else {
                    LogcatUtils.e("failCalled " + task);
                    notifyFailure(mMainThreadHandler, task);
                }
            }
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
    }


    /**
     * Posts to handler so the callback runs on that handler's thread, the main thread when called
     * from processMessage; the strong action captured here keeps the callback alive until it runs.
     */
    private static void notifySuccess(Handler handler, final FilterTask task, final Action2<FilterTask, Bitmap> action, final Bitmap bitmap) {
        if (action != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    action.action(task, bitmap);
                }
            });
        }
    }

    /**
     * Does nothing when no failAction was given or it has been collected; otherwise posts it the
     * same way as notifySuccess.
     */
    private static void notifyFailure(Handler handler, final FilterTask task) {
        if (task.failAction != null) {
            final Action1<FilterTask> action = task.failAction.get();

            if (action != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.action(task);
                    }
                });
            }
        }
    }
}
