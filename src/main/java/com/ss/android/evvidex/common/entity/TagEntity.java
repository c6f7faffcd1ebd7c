/*
 * Gson-mapped tag or event with a selection flag. The id is stored as an int and exposed as a
 * string. The predicates classify the tag by comparing type, eventType and status to fixed strings
 * with TextUtils.equals, which treats null as unequal to any literal.
 */
package com.ss.android.evvidex.common.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

@KeepClassAndMembers
public class TagEntity implements Serializable {

    private final String TAG_TYPE_EVENT = "event";
    private final String TAG_TYPE_JOINT = "jointfilter";
    private final String TAG_TYPE_TOPIC = "topic";

    public String type;

    // 描述标签是否被用户选中
    public boolean isSelectedToTop = false;

    private int tag_id = 0;

    public String tag_name = "";

    public String status = "";

    //这个标签是普通事件，还是电影话题
    @SerializedName("event_type")
    public String eventType = "";

    /**
     * With the default id of 0 this returns "0", not null or "".
     */
    public String getTag_id() {
        return String.valueOf(tag_id);
    }

    public void setTag_id(int id) {
        this.tag_id = id;
    }

    public boolean isEventTag() {
        // A tag counts as an event when type is "event" and eventType is anything but "topic". For
        // example type "event" with eventType "" gives true, and with "topic" gives false.
        return TextUtils.equals(TAG_TYPE_EVENT, type) && !TextUtils.equals(TAG_TYPE_TOPIC, eventType);
    }

    public boolean isJointTag() {
        return TextUtils.equals(TAG_TYPE_JOINT, type);
    }

    public boolean isPhotoFilmEvent() {
        return TextUtils.equals("photo_film", eventType);
    }

    public boolean isOpen() {
        return TextUtils.equals("open", status);
    }
}
