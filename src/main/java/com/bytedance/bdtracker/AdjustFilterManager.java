/*
 * Runs image filter jobs on one background handler thread owned by a single shared instance.
 * submit builds a FilterTask through the base class, tags the message with targetId, drops any
 * still-queued message with that targetId and then enqueues the new one. FilterWorkHandler hands
 * each message to processMessage on the worker thread. cancel drops queued work for a targetId but
 * leaves a job that is already running alone.
 */
package com.bytedance.bdtracker;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ss.android.evvidex.common.app.BaseHandlerThreadManager;
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import platform.util.action.Action1;
import platform.util.action.Action2;

/**
 * 专门用于Filter图片的执行
 */
public class AdjustFilterManager extends BaseAdjustFilterManager {

    /**
     * Holder-class singleton: INSTANCE is created when getInstance first touches this class, and
     * JVM class initialisation makes that creation thread safe.
     */
    static class SingletonHolder {
        private static AdjustFilterManager INSTANCE = new AdjustFilterManager();
    }

    public static AdjustFilterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdjustFilterManager() {
    }


    @Override
    public String threadName() {
        return AdjustFilterManager.class.getSimpleName();
    }

    /**
     * targetId同时作为message.what，提交前移除同一targetId未执行的任务
     */
    public void submit(@NonNull GpuImageAdjuster gpuImageView,
                       @NonNull Bitmap bitmap,
                       int filterId,
                       String imagePath,
                       int progress,
                       int targetId,
                       @NonNull Action2<FilterTask, Bitmap> successAction,
                       @Nullable Action1<FilterTask> failAction,
                       List<AdjustFilterParam> filterParams) {

        // start() is called before mWorkHandler is touched, on every submit.
        start();

        Message msg = Message.obtain();
        // Because what equals targetId, removeMessages below clears only queued jobs of the same
        // target; e.g. progress 10, 20 and 30 queued quickly for targetId 5 leave only 30 pending,
        // plus any job of that target already running.
        msg.what = targetId;
        msg.obj = createTask(gpuImageView, bitmap, filterId, imagePath, progress, targetId, successAction, failAction, filterParams);
        //移除旧的
        mWorkHandler.removeMessages(targetId);

        mWorkHandler.sendMessage(msg);

    }

    public void cancel(int targetId) {
        // Only queued messages are removed, and only while isRunning() reports true; a job already
        // inside processMessage still finishes and calls back.
        if (isRunning()) {
            mWorkHandler.removeMessages(targetId);
        }
    }

    class FilterWorkHandler extends BaseHandlerThreadManager.BaseWorkHandler {

        FilterWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first and then the filter work, so every message reaching
            // this handler is passed to processMessage, which ignores objects that are not
            // FilterTask.
            super.dispatchMessage(msg);
            processMessage(msg);
        }
    }

    @Override
    public BaseHandlerThreadManager.BaseWorkHandler createHandler(Looper looper) {
        return new FilterWorkHandler(looper);
    }

}
