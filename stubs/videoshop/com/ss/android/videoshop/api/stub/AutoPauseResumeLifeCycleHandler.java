// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.api.stub;

import androidx.lifecycle.LifecycleObserver;

import com.ss.android.videoshop.context.VideoContext;

public class AutoPauseResumeLifeCycleHandler implements LifecycleObserver {
    protected final VideoContext videoContext;
    protected final AutoPauseResumeCoordinator autoPauseResumeCoordinator = new AutoPauseResumeCoordinator();

    public AutoPauseResumeLifeCycleHandler(VideoContext videoContext) {
        this.videoContext = videoContext;
    }

    public AutoPauseResumeCoordinator getAutoPauseResumeCoordinator() {
        return autoPauseResumeCoordinator;
    }

    public static class AutoPauseResumeCoordinator {
        private long autoResumeTimeOut;

        public void setAutoResumeTimeOut(long timeOut) {
            this.autoResumeTimeOut = timeOut;
        }
    }
}
