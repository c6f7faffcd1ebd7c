/*
 * Chains two preinflation steps. When the group-recommendation layout finishes, it reports the
 * step and stores the view under viewTypeSiteList. It then inflates the recommended-user layout
 * and stores that view under viewTypeSite.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder
import kotlin.jvm.internal.Ref

// 圈子推荐布局预加载完成后，继续预加载推荐用户布局
internal class RecommendGroupInflateListener(
    private val ref: Ref.IntRef,
    private val feedAdapter: FeedListAdapter,
    private val inflater: AsyncLayoutInflater,
    private val fragment: BaseHomeFragment) : AsyncLayoutInflater.OnInflateFinishedListener {

    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        feedAdapter.onPreinflateStep(feedAdapter.viewTypeSiteList)
        // If the fragment is already destroyed, the group view is discarded and the user layout is
        // never requested.
        if(!fragment.isDestroyed) {
            feedAdapter.viewRecycleBin.put(feedAdapter.viewTypeSiteList, view)

            var indResId = BaseViewHolder.getLayoutResId(RecommendUserViewHolder::class.java)
            // Counts the chained request in the counter shared with FeedListAdapter.
            ref.element++
            inflater.inflate(indResId, null,  AsyncLayoutInflater.OnInflateFinishedListener { view, ind_resid, parent ->
                feedAdapter.onPreinflateStep(feedAdapter.viewTypeSite)
                if(!fragment.isDestroyed) {
                    feedAdapter.viewRecycleBin.put(feedAdapter.viewTypeSite, view)
                }
            })
        }
    }

}
