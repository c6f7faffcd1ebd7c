package com.ss.android.evvidex.common.applog.monitor.bean;

import java.util.ArrayList;

/**
 * Impression extra naming the images shown; impressions of one post add up their images.
 */
public class ImageIdExtraBean extends ExtraBean {
    public ArrayList<String> img_id = new ArrayList<>();

    @Override
    public String getExtraType() {
        return "image_id";
    }
}
