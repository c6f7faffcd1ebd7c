package com.ss.android.evvidex.common.entity;

/**
 * A background image of a music film; its parameter tells where the image sits on the frame.
 */
public interface IMusicBg {
    MusicBgParam getBgParam();

    void setBgParam(MusicBgParam param);
}
