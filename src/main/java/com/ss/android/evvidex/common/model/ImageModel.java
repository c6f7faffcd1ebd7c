/*
 * Gson-mapped, Serializable record of one image in a post, holding ids, text fields and pixel
 * size; text fields default to empty strings, so absent keys leave them empty rather than null.
 */
package com.ss.android.evvidex.common.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@KeepClassAndMembers
public class ImageModel implements Serializable {
    @SerializedName("img_id")
    public int imgId;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("title")
    @NotNull
    public String title = "";

    @SerializedName("excerpt")
    @NotNull
    public String excerpt = "";

    @SerializedName("description")
    @NotNull
    public String description = "";

    /**
     * Width and height stay 0 when the response omits them.
     */
    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;
}
