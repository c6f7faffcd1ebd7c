package com.bytedance.bdtracker

import com.ss.android.evvidex.detail.model.CommentModel

//视频评论数更新事件
//@param vidId 视频id
//@param commentCount 评论数
//@param comment 评论内容
class VideoCommentCountEvent(
    val vidId: String,
    val commentCount: Int,
    private val comment: CommentModel?
) {
    /** commentCount under the name the feed pages read it by. */
    val comentCount: Int
        get() = commentCount
}
