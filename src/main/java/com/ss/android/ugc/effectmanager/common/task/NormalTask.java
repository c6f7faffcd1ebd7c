/*
 * Holds the handler, task id and type shared by tasks, and lets a task post its result back
 * through that handler. cancel only sets a flag that subclasses must poll via isCanceled.
 * sendMessage stamps the result with taskId before sending, so each posted result carries its
 * task's id. The two-argument constructor uses type "NORMAL".
 */
package com.ss.android.ugc.effectmanager.common.task;

import android.os.Handler;
import android.os.Message;

public abstract class NormalTask implements BaseTask {
    protected Handler mHandler;
    private boolean mIsCanceled;
    protected String taskId;
    private String mType;

    public NormalTask(Handler handler, String taskId) {
        this.mHandler = handler;
        this.taskId = taskId;
        this.mType = "NORMAL";
    }

    public NormalTask(Handler handler, String taskId, String type) {
        this.mHandler = handler;
        this.taskId = taskId;
        this.mType = type;
    }

    public String getType() {
        return this.mType;
    }

    @Override
    public void cancel() {
        this.mIsCanceled = true;
    }

    public void sendMessage(int what, BaseTaskResult taskResult) {
        taskResult.setTaskID(this.taskId);
        Message message = this.mHandler.obtainMessage(what);
        message.obj = taskResult;
        message.sendToTarget();
    }

    public boolean isCanceled() {
        return this.mIsCanceled;
    }
}
