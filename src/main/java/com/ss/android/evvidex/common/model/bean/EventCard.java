package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * A recommended event in the feed: its tag, kind, cover image and prize.
 */
public class EventCard implements Serializable {
    public String tag_id;
    public String tag_name;
    public String event_type;
    public String images;
    public String prize_desc;
}
