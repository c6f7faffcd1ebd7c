/*
 * Wraps one PostCard in an immutable holder.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

class PostCardHolder(val postCard: PostCard)
