/*
 * Gson-mapped red packet data holding amounts and counts as ints, with the double flag read from
 * the JSON key "is_double".
 */
package com.ss.android.evvidex.common.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

/**
 * 红包实体类
 */
@KeepClassAndMembers
public class RedPacketEntity implements Serializable {
    public int money;
    public int total;

    @SerializedName("is_double")
    public boolean isDouble;

    public int num;
}
