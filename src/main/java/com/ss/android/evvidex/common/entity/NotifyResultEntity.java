package com.ss.android.evvidex.common.entity;

import java.util.Map;

/**
 * The user's notification switches, by name.
 */
public class NotifyResultEntity extends BaseEntity {
    public Map<String, Object> notify_flags;
}
