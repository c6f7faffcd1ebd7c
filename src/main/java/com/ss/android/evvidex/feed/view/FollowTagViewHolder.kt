/*
 * Binds a feed card's tag data into a list row: the tag name, a post count (with a participant
 * count for event tags), the reason text, and up to two image layouts added into a container. The
 * container's child views go back through FeedViewBinder.recycleViews and the optional recycle bin
 * in two cases: before each rebind and when the row itself is recycled. Because of this, images
 * from an earlier card never pile up. The views are looked up in init, which must run before
 * updateWithItem or onViewRecycled touches these lateinit fields.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.bdtracker.FeedViewBinder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.ui.tools.RecycleBin

import platform.http.PageLifecycle

@LayoutResource(R.layout.item_feed_list_tag)
class FollowTagViewHolder(val pageLifecycle: PageLifecycle, itemView: View, private val recycleBin: RecycleBin<View>? = null) : BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {
    private lateinit var mTagName: TextView
    private lateinit var mTagCount: TextView
    private lateinit var mTagReasonText: TextView
    private lateinit var mContainerView: LinearLayout

    override fun init() {
        mTagName = itemView.findViewById(R.id.tag_name) as TextView
        mTagCount = itemView.findViewById(R.id.tag_count) as TextView
        mTagReasonText = itemView.findViewById(R.id.text_tip) as TextView
        mContainerView = itemView.findViewById(R.id.container) as LinearLayout
    }

    override fun updateWithItem(item: FeedCard) {
        val tag = item.tagCard
        // A card without tagCard leaves every view, including the container, exactly as the
        // previous bind left it.
        if (tag != null) {
            mTagName.text = tag.tag_name
            if (tag.isEventTag) {
                // For example, with posts 12 and participants 3, the event form reads "12作品;
                // 3位摄影师", while a plain tag shows only "12作品".
                mTagCount.text = "${tag.posts}作品;  ${tag.participants}位摄影师"
            } else {
                mTagCount.text = "${tag.posts}作品"
            }
            mTagReasonText.text = tag.reason
            // Clearing first keeps the container to at most the two layouts added below; without
            // it each rebind would append to the previous card's images.
            recycleContainer()
            val size = tag.mItemList.size
            // Only the first two items are shown, and an empty list leaves the container empty.
            // The two calls differ only in the item and the fourth argument.
            if (size >= 1) {
                AppData.inst().addImageLayout(pageLifecycle, tag.mItemList[0], mContainerView, false, null, recycleBin)
                if (size >= 2) {
                    AppData.inst().addImageLayout(pageLifecycle, tag.mItemList[1], mContainerView, true, null, recycleBin)
                }
            }
        }
    }

    override fun onViewRecycled() {
        recycleContainer()
    }

    // Hands the container's child views back for reuse, then clears the container.
    private fun recycleContainer() {
        // Skips the recycle call when nothing was added, for example after a bind with an empty
        // item list.
        if (mContainerView.childCount > 0) {
            FeedViewBinder.recycleViews(pageLifecycle, mContainerView, recycleBin)
            // Removal comes after recycleViews so the children are still in the container when
            // they are handed back; the reverse order would leave nothing to recycle.
            mContainerView.removeAllViews()
        }
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, recycleBin: RecycleBin<View>?): FollowTagViewHolder {
            val itemView = BaseViewHolder.makeView(FollowTagViewHolder::class.java)
            return FollowTagViewHolder(pageLifecycle, itemView, recycleBin)
        }
    }
}
