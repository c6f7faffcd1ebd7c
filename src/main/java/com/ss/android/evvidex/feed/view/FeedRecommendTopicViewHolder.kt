/*
 * Shows a feed card with a horizontal list of recommended topic tags, a count line and a "view
 * more" footer. The constructor passes the base class the list and link view ids, a log area label
 * and the footer layout. The overrides supply the adapter, the list divider, the footer click
 * wiring and the click logging. updateWithItem fills the count text and replaces the adapter data
 * from the card's topicRecommendListModel.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.feed.model.FeedRecommendTopicAdapter

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle

import rx.functions.Action1

@LayoutResource(R.layout.feed_list_item_recommend_topic)
class FeedRecommendTopicViewHolder(
    pageLifecycle: PageLifecycle,
    pageName: String,
    itemView: View
) : BaseFeedTopicViewHolder<BaseViewHolder, FeedRecommendTopicAdapter>(
    pageLifecycle,
    pageName,
    itemView,
    R.id.recycler_view,
    R.id.tv_view_more_recommend,
    "recommend_circle_area",
    R.layout.feed_list_item_site_list_last_item
), OnViewRecycledListener {

    /**
     * Bound lazily through bind, so the view is looked up in itemView on first access.
     */
    private val countTipTv: TextView by bind(itemView, R.id.tv_circle_count_tip)

    override fun genAdapter(pageLifecycle: PageLifecycle, glideRequest: GlideRequests?): FeedRecommendTopicAdapter {
        return FeedRecommendTopicAdapter(pageLifecycle, glideRequest)
    }

    /**
     * Logs with a one-based rank: the tag at adapter position 0 is reported as 1.
     */
    override fun whenGoToTagDetail(position: Int, feedTagModel: FeedTagModel) {
        LogFacade.recommendInsertAction(
            feedTagModel.tagId.toString(),
            "recommend_circle",
            "",
            "into",
            position + 1
        )
    }

    /**
     * Maps the click code to a log label: 0 is the "all" link, 1 is a blank area and 2 is the
     * right-hand link. Any other code logs an empty label.
     */
    override fun whenGoToCircleList(viewMoreClickPos: Int) {
        ButtonClickLogHelper.clickViewMoreCircleAll(
            pageName, when (viewMoreClickPos) {
                0 -> "recommend_circle_area_all"
                1 -> "recommend_circle_area_blank"
                2 -> "recommend_circle_area_right_all"
                else -> ""
            }
        )
    }

    override fun setViewMoreAction(
        footerView: View,
        viewMoreAction: Action1<Void>,
        rightViewMoreAction: Action1<Void>,
        blankViewMoreAction: Action1<Void>
    ) {
        // Runs the base wiring first, so the listeners set below replace any the base set on the
        // same views.
        super.setViewMoreAction(footerView, viewMoreAction, rightViewMoreAction, blankViewMoreAction)
        with(footerView) {
            val footerLp = footerView.layoutParams
            // Sizes the footer to the adapter's cover size so it lines up with the tag cards. The
            // params object is changed in place, not assigned back.
            footerLp.width = mAdapter.getCoverSize(context)
            // Both link views in the footer run the right-hand action.
            findViewById<View>(R.id.view_more_linear_layout)?.noDoubleClick(rightViewMoreAction)
            findViewById<View>(R.id.site_view_more)?.noDoubleClick(rightViewMoreAction)
            // View has no itemView member, so this is the holder's own card root, not the footer;
            // taps on it run the blank-area action.
            itemView.noDoubleClick(blankViewMoreAction)
        }
    }

    override fun addItemDecoration() {
        mRecyclerView.addItemDecoration(
            RecycleViewDivider(
                mRecyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                R.drawable.shape_divider_transparent_circle
            ).apply {
                // Leaves no gap after the last item, so dividers only separate items.
                setShowLastDivider(false)
            }
        )
    }

    override fun updateWithItem(item: FeedCard) {
        // A card with no topic model shows a count of 0.
        val count = item.topicRecommendListModel?.total ?: 0
        countTipTv.text = countTipTv.resources.getString(R.string.circle_come_and_share_tip, count)
        // Passes null when the card has no topic model.
        mAdapter.setNewData(item.topicRecommendListModel?.getTagList())
    }

    companion object {
        @JvmStatic
        fun make(lifecycle: PageLifecycle, pageName: String, view: View?): FeedRecommendTopicViewHolder {
            // Reuses the given view, or inflates a new one through makeView when it is null.
            val itemView = view ?: com.ss.android.evvidex.common.base.recycler.BaseViewHolder.makeView(FeedRecommendTopicViewHolder::class.java)
            return FeedRecommendTopicViewHolder(lifecycle, pageName, itemView)
        }
    }
}
