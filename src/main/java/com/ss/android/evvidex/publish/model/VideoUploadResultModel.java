package com.ss.android.evvidex.publish.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.VideoCard;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

/**
 * The answer to a video post: the video card as published.
 */
@KeepClassAndMembers
public class VideoUploadResultModel implements Serializable {
    @SerializedName("video")
    public VideoCard video;
}
