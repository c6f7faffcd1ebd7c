/*
 * Carries one page of notifications together with the server's before_timestamp string.
 */
package com.ss.android.evvidex.common.entity;

import java.util.List;

/**
 * A page of notifications.
 */
public class NotifyListResponseEntity extends BaseEntity {
    public String before_timestamp;
    public List<NotifyEntity> notificationList;
}
