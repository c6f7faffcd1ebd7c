package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * What publishing a post hands on to the upload: whether the author agreed to license the
 * post's photos.
 */
public class PicBlogSharePram implements Serializable {
    public boolean agreementPost;
}
