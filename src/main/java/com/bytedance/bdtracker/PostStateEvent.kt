package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * Posted after a like change of a post was answered, with the post as it stands now.
 */
data class PostStateEvent(val post: PostCard)
