package com.ss.android.evvidex.common.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.dialog.model.ImageExifTypicalResult;

import java.io.Serializable;

/**
 * One image of a post: its ids, size, text and camera data. showWidth and showHeight are the
 * size it is laid out at, worked out on the device; imageUrlForTitleImage, when set, is used in
 * place of the URL built from the ids.
 */
public class ImageEntity implements IMusicBg, Serializable {

    @SerializedName("img_id")
    public long img_id;

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("title")
    public String title = "";

    @SerializedName("excerpt")
    public String excerpt = "";

    @SerializedName("description")
    public String description = "";

    @SerializedName("exif")
    public ImageExifTypicalResult typicalExif;

    public transient double showWidth;

    public transient double showHeight;

    public String imageUrlForTitleImage;

    private MusicBgParam bgParam;

    public String getImg_id() {
        return String.valueOf(img_id);
    }

    public String getUser_id() {
        return String.valueOf(user_id);
    }

    public double getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(double showWidth) {
        this.showWidth = showWidth;
    }

    public double getShowHeight() {
        return showHeight;
    }

    public void setShowHeight(double showHeight) {
        this.showHeight = showHeight;
    }

    @Override
    public MusicBgParam getBgParam() {
        return bgParam;
    }

    @Override
    public void setBgParam(MusicBgParam param) {
        this.bgParam = param;
    }
}
