package com.bytedance.framwork.core.monitor;

/**
 * A job that MonitorCommon runs on every monitor timer tick.
 */
public interface ITimer {
    void run();
}
