package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * One notification; reference is the page it opens.
 */
public class NotifyEntity implements Serializable {
    public ReferenceEntity reference;
    public String content;
}
