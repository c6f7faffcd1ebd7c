/*
 * Groups a target id with its list of video cards.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.VideoCard

class TargetVideos(val targetId: Long, val videos: ArrayList<VideoCard>)
