package com.ss.android.evvidex.smash.model;

import android.text.TextUtils;

import com.bytedance.bdtracker.SkySmashResManager;
import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.File;
import java.io.Serializable;

/**
 * One sky animation template: its sample image, the sky video frame and mask laid over the photo,
 * and where they go (rects in pixels of the output).
 */
@KeepClassAndMembers
public class SkyAnimationModel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name = "";
    @SerializedName("image")
    public String image = "";
    @SerializedName("video_frame")
    public String videoFrame = "";
    @SerializedName("mask_frame")
    public String maskFrame = "";
    @SerializedName("sky_rect")
    public int[] skyRect = new int[4];
    @SerializedName("foreground_rect")
    public int[] foregroundRect = new int[4];
    @SerializedName("mask_rect")
    public int[] maskRect = new int[4];
    @SerializedName("mask_color")
    public String maskColor = "";
    @SerializedName("intensity")
    public float intensity = 1f;
    @SerializedName("is_original")
    private boolean original;

    private transient boolean selected;

    public String getName() {
        return name;
    }

    public boolean isOriginal() {
        return original;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The downloaded copy of the sample image when it is there, else its address.
     */
    public String showPath() {
        String local = SkySmashResManager.INSTANCE.copyAssetDir(String.valueOf(id), image);
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            return local;
        }
        return image;
    }
}
