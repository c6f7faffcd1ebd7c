/*
 * Handles a follow feed page response. success keeps only "like-post" or "post" cards whose post
 * card is not text and unwraps them into PostCards. It stores the page's beforeTimestamp in the
 * caller's bundle, then hands the list to onSuccess. failed runs the optional onFailed action and
 * marks the result handled. lifecycle returns the page lifecycle given at construction.
 */
package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import com.bytedance.bdtracker.FeedListResponseHandler
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.feed.model.FollowListResultNew
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

class FollowListResultCallback : FeedListResponseHandler<FollowListResultNew> {
    private var pageLifecycle: PageLifecycle? = null
    private var bundle: Bundle? = null
    private var onSuccess: Action1<List<PostCard>>? = null
    private var onFailed: Action0? = null

    constructor(pageLifecycle: PageLifecycle?, bundle: Bundle, onSuccess: Action1<List<PostCard>>, onFailed: Action0?, rePostContainsAll: Boolean) : super(rePostContainsAll) {
        this.pageLifecycle = pageLifecycle
        this.bundle = bundle
        this.onSuccess = onSuccess
        this.onFailed = onFailed
    }

    override fun success(data: FollowListResultNew) {
        // Keep only post cards that are not text posts
        val postList = data.followList
                .filter { e: FeedCard? -> "like-post" == e?.type
                        || "post" == e?.type }
                .filter { e: FeedCard? -> e?.postCard?.isPostText == false }
                .mapNotNull { e: FeedCard? -> e?.postCard }
        // The bundle is written before onSuccess runs, so the callback can already read the new
        // "bts" value from it.
        bundle?.putInt("bts", data.beforeTimestamp)
        onSuccess!!.action(postList)
    }

    override fun lifecycle(): PageLifecycle? {
        return pageLifecycle
    }

    override fun failed(r: FailedResult) {
        if (null != onFailed) {
            onFailed!!.action()
        }
        // The failure is marked handled even when no onFailed action was supplied.
        r.setIsHandled(true)
    }
}
