package com.ss.android.evvidex.common.entity;

/**
 * A watermark that a music film can show.
 */
public interface IMusicWaterMark {
}
