/*
 * Exposes PostApi.likeComment as a two-argument Kotlin function value bound to one PostApi, so
 * callers can pass it around and invoke it with a string and a response handler.
 */
package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.PostApi
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import platform.http.responsehandler.JsonResponseHandler

/**
 * Bound function reference to PostApi.likeComment for replies. Name, owner and JVM signature
 * must match the real method for reflection and equality.
 */
internal class ReplyLikeRequest(api: PostApi) : FunctionReference(2, api), Function2<String, JsonResponseHandler<PostCommentLikeResultModel>, Any?>{

    override val name: String
        get() = "likeComment"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PostApi::class.java)
    }

    /**
     * JVM descriptor form: a String and a JsonResponseHandler parameter, void return.
     */
    override fun getSignature(): String {
        return "likeComment(Ljava/lang/String;Lplatform/http/responsehandler/JsonResponseHandler;)V"
    }

    /**
     * The receiver is the api given to the constructor, so the cast holds. Both arguments are
     * forwarded unchanged, and the result is dropped.
     */
    override fun invoke(p1: String, p2: JsonResponseHandler<PostCommentLikeResultModel>) {
        (receiver as PostApi).likeComment(p1, p2)
    }
}
