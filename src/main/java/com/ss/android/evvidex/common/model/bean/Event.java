/*
 * An event that a work joins. Its tag id, tag name and event kind are read only through getters,
 * while the prize text is a public field.
 */
package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * An event that a work takes part in.
 */
public class Event implements Serializable {
    private String tag_id;
    private String tag_name;
    private String event_type;
    public String prize_desc;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getEvent_type() {
        return event_type;
    }
}
