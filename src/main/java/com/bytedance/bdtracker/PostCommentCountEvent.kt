package com.bytedance.bdtracker

import com.ss.android.evvidex.detail.model.CommentModel

/**
 * 作品评论数更新事件
 */
class PostCommentCountEvent(
    /**
     * 作品id
     */
    val postId: String,
    /**
     * 评论数
     */
    val comentCount: Int,
    /**
     * 评论内容
     */
    val comment: CommentModel?
)
