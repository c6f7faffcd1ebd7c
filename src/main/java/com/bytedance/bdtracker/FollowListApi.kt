/*
 * Builds paging query parameters for the follow list, fixes the page size at 20 and sends a GET
 * request whose response goes to the given handler.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.feed.model.FollowListResultNew
import kotlin.jvm.JvmStatic
import platform.http.HttpAgent

object FollowListApi {
    @JvmStatic fun requestFollowList(pager: Pager, isLoadMore: Boolean, handler: FeedListResponseHandler<FollowListResultNew>): Boolean {
        val requestParams = HashMap<String, String>()
        try {
            // Loading more continues from the caller's pager, while a refresh starts from a fresh
            // Pager so earlier paging state is not sent.
            if (isLoadMore) {
                pager.addToMap(requestParams)
            } else {
                Pager.NewPager().addToMap(requestParams)
            }
            requestParams.put("count", "20")
        } catch (e: Exception) {
            e.printStackTrace()
            // False means no request was sent, so the handler will not be called for this attempt.
            return false
        }

        HttpAgent.get(Urls.TC_ACTIVITY_GET_FOLLOWLIST, requestParams, handler)
        return true
    }

}
