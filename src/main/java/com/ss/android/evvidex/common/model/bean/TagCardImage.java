package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.common.entity.ImageEntity;

import java.io.Serializable;

/**
 * A tag shown by its cover image.
 */
public class TagCardImage implements Serializable {
    private ImageEntity cover_image;

    public ImageEntity getCover_image() {
        return cover_image;
    }
}
