package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.common.entity.ImageEntity;

import java.io.Serializable;

/**
 * A post of a tag's card (TagCard.post_list), shown by its cover image.
 */
public class TagCardImage implements Serializable {
    public String post_id;
    private ImageEntity cover_image;

    public ImageEntity getCover_image() {
        return cover_image;
    }
}
