package com.ss.android.evvidex.common.entity;

/**
 * The red packet that was opened.
 */
public class OpenRedPacketResult extends BaseEntity {
    public RedPacketEntity redPacketEntity;
}
