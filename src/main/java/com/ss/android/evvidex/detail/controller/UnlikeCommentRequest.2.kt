package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import platform.http.responsehandler.JsonResponseHandler

internal class UnlikeCommentRequest : Function3<String, String, JsonResponseHandler<PostCommentLikeResultModel>, Unit> {
    /**
     * Same shape as LikeCommentRequest, so callers can swap like for unlike.
     */
    override fun invoke(p1: String, p2: String, p3: JsonResponseHandler<PostCommentLikeResultModel>) {
        VideoApi.deleteVideoCommentLike(p1, p2, p3)
    }
}
