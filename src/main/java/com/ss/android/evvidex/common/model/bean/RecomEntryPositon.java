package com.ss.android.evvidex.common.model.bean;

/**
 * Where a linked name sits in the shown reason text, and its link.
 */
public class RecomEntryPositon {
    public String link;
    public int start;
    public int end;
}
