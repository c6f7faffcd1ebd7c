package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * A welcome image with its showing time, as stored for the splash screen; status is
 * STATUS_DOWNLOADED once its file is on the device.
 */
public class WelcomeImgListEntity implements Serializable {
    public static final int STATUS_NOT_DOWNLOADED = 0;
    public static final int STATUS_DOWNLOADED = 1;

    public Long id;
    public String vid;
    public String image_url;
    public String evvidex_url = "";
    public String title = "";
    public String author_name = "";
    public long start_time;
    public long end_time;
    public int status = STATUS_NOT_DOWNLOADED;
}
