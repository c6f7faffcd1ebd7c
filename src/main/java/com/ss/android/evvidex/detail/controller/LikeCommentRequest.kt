package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import platform.http.responsehandler.JsonResponseHandler

/**
 * Bound function reference to PostApi.likeComment with arity 2. Name, owner and JVM signature
 * must match the real method, because reflection and reference equality rely on them.
 */
internal class LikeCommentRequest(api: PostApi? = null) : FunctionReference(2, api), Function2<String, JsonResponseHandler<PostCommentLikeResultModel>, Any?>,
    Function3<String, String, JsonResponseHandler<PostCommentLikeResultModel>, Any?> {

    override val name: String
        get() = "likeComment"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PostApi::class.java)
    }

    override fun getSignature(): String {
        // Takes a String and a JsonResponseHandler and returns void.
        return "likeComment(Ljava/lang/String;Lplatform/http/responsehandler/JsonResponseHandler;)V"
    }

    override fun invoke(p1: String, p2: JsonResponseHandler<PostCommentLikeResultModel>) {
        (receiver as PostApi).likeComment(p1, p2)
    }

    /**
     * Wraps the like call as a plain function value. p1 and p2 go unchanged to VideoApi.likeComment.
     */
    override fun invoke(
        p1: String,
        p2: String,
        p3: JsonResponseHandler<PostCommentLikeResultModel>
    ) {
        VideoApi.likeComment(p1, p2, p3)
    }
}
