/*
 * Gson-mapped result holding a list of entries, each pairing a parameter type with its value as
 * strings.
 */
package com.ss.android.evvidex.common.dialog.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A picture's main shooting parameters (camera, lens, aperture...), each a type and a value.
 */
@KeepClassAndMembers
public class ImageExifTypicalResult implements Serializable {

    @SerializedName("exif")
    public ArrayList<ImageExifTypicalItem> exif;

    /**
     * Gson fills both fields through their SerializedName keys and they are exposed read-only
     * through the getters; either may be null when the JSON omits it.
     */
    @KeepClassAndMembers
    public static class ImageExifTypicalItem implements Serializable {
        @SerializedName("type")
        private String type;
        @SerializedName("param")
        private String param;

        public String getType() {
            return type;
        }

        public String getParam() {
            return param;
        }
    }
}
