/*
 * Base for workers that keep one pending data item and pass it to processData only when not
 * already busy. setDataToBeProcess stores the item under dataLock, replacing any item not yet
 * processed, and then calls processIfIdle. processIfIdle takes the item, clears it and, if it is
 * not empty, marks the worker busy and processes it on the calling thread. A subclass must call
 * setDone before the next item is accepted. run and stop only check the worker disposable and call
 * the onSubscribe and onDispose hooks.
 */
package cn.lorriren.domain.update;

import androidx.annotation.CallSuper;

import cn.lorriren.utils.LogUtils;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

abstract public class DataUpdateWorker<T> {
    protected String TAG = "EP_DataUpdateWorker";

    protected Disposable worker;
    protected volatile boolean isWorking = false;
    protected Scheduler scheduler;
    protected volatile T data;
    private final Object dataLock = new Object();

    protected DataUpdateWorker() {
        this.scheduler = Schedulers.newThread();
    }

    @CallSuper
    public void run() {
        if (worker != null && !worker.isDisposed()) {
            LogUtils.d(TAG, "is running, return");
            return;
        }

        onSubscribe();

    }

    @CallSuper
    public void stop() {
        if (worker != null && !worker.isDisposed()) {
            worker.dispose();
        }
        worker = null;

        onDispose();
    }

    protected void onSubscribe() {
    }

    protected void onDispose() {

    }

    protected void setDataToBeProcess(T data) {
        synchronized (dataLock) {
            this.data = data;
        }
        processIfIdle();
    }

    void setNeedUpdate() {
    }

    protected abstract boolean isEmptyData(T t);

    protected abstract void processData(T data);

    void processData() {
    }

    /**
     * The check on isWorking is done twice. The volatile read skips the lock when the worker is
     * busy, and the check under the lock stops two callers from both starting. An item set while
     * busy stays in data until a later setDataToBeProcess finds the worker idle.
     */
    private void processIfIdle() {
        // 双重检查，避免重复处理
        if (isWorking) {
            return;
        }

        synchronized (this) {
            if (isWorking) {
                return;
            }

            T tmpData = pickData();
            // 选取的数据为空，即数据源为空，直接返回
            if (isEmptyData(tmpData)) {
                return;
            }

            this.setStart();
            this.processData(tmpData);
        }
    }


    protected T pickData() {
        synchronized (dataLock) {
            T thisData = this.data;
            this.data = null;
            return thisData;
        }
    }

    void clearData() {
        this.data = null;
    }

    protected void setStart() {
        isWorking = true;
        LogUtils.d(TAG, "start working");
    }

    protected void setDone() {
        isWorking = false;
        LogUtils.d(TAG, "end working");
    }

    protected AbsUpdateMask getMask(int mask) {
        // 如果有mask，就需要子类override这个返回mask
        return null;
    }

}
