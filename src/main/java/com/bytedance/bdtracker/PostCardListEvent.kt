package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * Sticky event that hands a list of posts to the music album event list page.
 */
class PostCardListEvent(val postCardList: ArrayList<PostCard>)
