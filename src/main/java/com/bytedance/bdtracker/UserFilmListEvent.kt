package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * Sticky event that hands a user's film posts to the film pager page.
 */
class UserFilmListEvent(val postCardList: ArrayList<PostCard>)
