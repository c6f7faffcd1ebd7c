package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * When a welcome image is shown: from start_time to end_time, in seconds since the epoch.
 */
public class WelcomeImgTimingEntity implements Serializable {
    public Long id;
    public String vid;
    public long start_time;
    public long end_time;
}
