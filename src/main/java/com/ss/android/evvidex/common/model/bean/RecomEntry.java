package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * One linked name in a recommendation reason.
 */
public class RecomEntry implements Serializable {
    public String text;
    public String link;
}
