/*
 * Serializable result with two public lists: welcome image entries in app and timing entries in
 * app_timing.
 */
package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.List;

@KeepClassAndMembers
public class WelcomeImgsResult extends BaseEntity implements Serializable{
    public List<WelcomeImgEntity> app;
    public List<WelcomeImgTimingEntity> app_timing;
}
