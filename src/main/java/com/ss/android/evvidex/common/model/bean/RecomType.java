package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * Why a card was recommended: the kind ("text" or one with links), the reason text, the recall
 * type for the logs, and for the linked kind the entries that the reason's placeholders stand for.
 */
public class RecomType implements Serializable {
    private String type = "";
    private String reason = "";
    private String recall_type = "";
    private Object entry;

    public String getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    public String getRecallType() {
        return recall_type;
    }

    public Object getEntry() {
        return entry;
    }
}
