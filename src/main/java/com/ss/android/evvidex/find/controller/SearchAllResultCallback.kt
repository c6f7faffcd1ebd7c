/*
 * Takes the parsed search-all feed response, keeps only feed items of type "like-post" or "post"
 * whose post card exists and is not a text post, and hands those cards to the action. It also
 * writes the response's before-timestamp into the shared bundle under "bts". On failure it runs
 * the optional failure action and marks the result handled. Requests are tied to the page
 * lifecycle passed in.
 */
package com.ss.android.evvidex.find.controller

import android.os.Bundle
import com.bytedance.bdtracker.SearchFeedListResponseHandler
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.find.model.SearchAllResultModel
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

class SearchAllResultCallback constructor(
        private val pageLifecycle: PageLifecycle,
        private val bundle: Bundle,
        private val action: Action1<List<PostCard?>>,
        private val onFailed: Action0?,
        isRemindNetError: Boolean
) : SearchFeedListResponseHandler<SearchAllResultModel>(isRemindNetError) {

    override fun success(data: SearchAllResultModel) {
        filterResult(data)
    }

    override fun lifecycle(): PageLifecycle? {
        return pageLifecycle
    }

    private fun filterResult(data: SearchAllResultModel) {
        val resultList = data.feedModel.feedList
        //filter posts
        val posts = resultList.filter {
            it.getType() == "like-post" || it.getType() == "post"
        }

        //filter text posts
        val finalPost =
                posts.filter {
                    // Drops an item when its card is null or isPostText() is true; if the card is
                    // null, the elvis default of true also drops it.
                    return@filter !(it.postCard == null || it.postCard?.isPostText() ?: true)
                }
        //Action feeds
        val postCards = ArrayList<PostCard?>()
        finalPost.forEach {
            postCards.add(it.postCard)
        }
        // The timestamp is stored before the action runs, so the bundle already holds this page's
        // value when the action is invoked.
        bundle.putInt("bts", data.beforeTimestamp)
        action.action(postCards)
    }

    override fun failed(r: FailedResult) {
        onFailed.run {
            onFailed?.action()
        }
        r.setIsHandled(true)
    }
}
