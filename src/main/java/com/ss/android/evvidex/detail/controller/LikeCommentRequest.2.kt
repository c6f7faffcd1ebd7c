package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import platform.http.responsehandler.JsonResponseHandler

/**
 * Wraps the like call as a plain function value. p1 and p2 go unchanged to putVideoCommentLike.
 */
internal class LikeCommentRequest : Function3<String, String, JsonResponseHandler<PostCommentLikeResultModel>, Unit> {
    override fun invoke(
        p1: String,
        p2: String,
        p3: JsonResponseHandler<PostCommentLikeResultModel>
    ) {
        VideoApi.putVideoCommentLike(p1, p2, p3)
    }
}
