// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.view.Choreographer;

import com.bytedance.framwork.core.monitor.MonitorUtils;

/** Counts frames for one second after start() and reports the rate as an "fps" timer of its log type. */
public class MonitorFPS {
    private static final long WINDOW_NANOS = 1_000_000_000L;
    private final String logType;
    private boolean running;
    private long startNanos;
    private int frames;

    public MonitorFPS(Context context, String logType) {
        this.logType = logType;
    }

    public void start() {
        if (running) return;
        running = true;
        frames = 0;
        startNanos = 0;
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (startNanos == 0) startNanos = frameTimeNanos;
                long elapsed = frameTimeNanos - startNanos;
                if (elapsed >= WINDOW_NANOS) {
                    running = false;
                    MonitorUtils.monitorOnTimer("fps", logType, frames * 1e9f / elapsed);
                    return;
                }
                frames++;
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
    }
}
