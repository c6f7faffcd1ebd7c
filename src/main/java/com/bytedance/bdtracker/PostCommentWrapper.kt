/*
 * Bundles a post ID, comment count, optional comment and wrapper type.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.detail.model.CommentModel

class PostCommentWrapper(
    val postId: String,
    val comentCount: Int,
    val comment: CommentModel?,
    val wrapperType: String

)
