/*
 * Uploads a crash that happens during launch: the throwable is wrapped as a launch CrashBody,
 * launch context is packed in through CrashContextWatcher, and the result goes to
 * CrashUploadManager. On the main thread the upload runs on a new worker thread, and the caller
 * waits on a latch for at most TIME_BLOCK_MAIN_THREAD; on any other thread it runs synchronously.
 * CrashContextWatcher.init must have run first, or getInstance throws.
 */
package com.bytedance.crash.launch;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bytedance.crash.entity.CrashBody;
import com.bytedance.crash.java.ICrashDisposer;
import com.bytedance.crash.runtime.CrashContextWatcher;
import com.bytedance.crash.upload.CrashUploadManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchCrash implements ICrashDisposer {
    private Context mContext;
    /**
     * Longest wait, in milliseconds, for the main thread; once it passes, the crash path goes on
     * whether or not the upload is done.
     */
    private static final long TIME_BLOCK_MAIN_THREAD = 4500;

    public LaunchCrash(@NonNull Context context) {
        mContext = context;
    }


    @Override
    public void disposeException(Thread thread, Throwable throwable) {
        updateStatics(thread, throwable);
    }

    @Override
    public boolean needDisposeException(Throwable throwable) {
        return true;
    }

    /**
     * Synchronized, so concurrent crashes upload one at a time. The worker calls the inner class's
     * updateStatics, which needs no lock on this object, so the waiting main thread can't block
     * it.
     */
    private synchronized void updateStatics(Thread t, Throwable e) {

        // 异常过早启动crash直接上传
        final CrashBody crashBody = CrashBody.wrapLaunch(mContext, t, e);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new StaticsBlockRunnable(countDownLatch, crashBody)).start();
            try {
                countDownLatch.await(TIME_BLOCK_MAIN_THREAD, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } else {
            // 同步执行
            uploadLaunchCrashLog(crashBody, true);
        }
    }

    class StaticsBlockRunnable implements Runnable {

        private CountDownLatch mCountDownLatch;
        private CrashBody mPostJson;

        StaticsBlockRunnable(CountDownLatch countDownLatch, CrashBody json) {
            mCountDownLatch = countDownLatch;
            mPostJson = json;
        }

        @Override
        public void run() {
            try {
                updateStatics(mPostJson);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counting down in finally releases the waiting main thread even when packing or
                // uploading throws.
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
            }
        }

        void updateStatics(CrashBody json) {
            // 异步执行
            uploadLaunchCrashLog(json, false);
        }
    }

    private void uploadLaunchCrashLog(CrashBody body, boolean sync) {

        body = CrashContextWatcher.getInstance().packLaunchCrashContext(body);

        CrashUploadManager.getInstance().uploadLaunchCrash(body.getJson(), sync);
    }
}
