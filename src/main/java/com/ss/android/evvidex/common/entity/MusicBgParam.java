package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.photomovie.model.BgModel;

import java.io.Serializable;

/**
 * How a background image of a music film is placed: its position on the frame.
 */
public class MusicBgParam implements Serializable {
    public BgModel.BgModelPosition position;
}
