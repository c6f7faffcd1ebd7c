/*
 * Event holding a list of feed cards as a single object.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.FeedCard

data class VideoListDetailTransferLargeDataEvent(val videoFeedList:List<FeedCard>)
