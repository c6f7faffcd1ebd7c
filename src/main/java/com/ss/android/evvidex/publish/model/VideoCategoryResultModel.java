/*
 * List of video category names read by Gson from the category key; null when the key is missing.
 */
package com.ss.android.evvidex.publish.model;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

@KeepClassAndMembers
public class VideoCategoryResultModel implements Serializable {

    public ArrayList<String> category;

    public VideoCategoryResultModel() {
    }
}
