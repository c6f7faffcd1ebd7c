package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * EventBus event: a post was edited; postCard is the post as the server returned it.
 */
class PostEditEvent(@JvmField val param: PicBlogSharePram, @JvmField val postCard: PostCard)
