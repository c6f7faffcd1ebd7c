/*
 * Shows a tag recommendation card. It fills in the tag name, a reason text that AppData picks from
 * recom_type, and images for at most two items in a container. Old child views go back to the
 * RecycleBin through FeedViewBinder before each bind and when the adapter recycles the holder.
 * This keeps the container from piling up views across binds.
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

@LayoutResource(R.layout.feed_list_item_tag_recom)
class RecommendTagViewHolder(val pageLifecycle: PageLifecycle, itemView: View, val recycleBin: RecycleBin<View>?) : BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {

    companion object TagViewHolderFactory {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, bin: RecycleBin<View>?): RecommendTagViewHolder {
            return RecommendTagViewHolder(pageLifecycle, makeView(RecommendTagViewHolder::class.java), bin)
        }
    }

    private lateinit var mTagReasonText: TextView
    private lateinit var mUserName: TextView
    private lateinit var mContainerView: LinearLayout

    override fun init() {
        mUserName = itemView.findViewById(R.id.user_name)
        mTagReasonText = itemView.findViewById(R.id.text_tip)
        mContainerView = itemView.findViewById(R.id.container)
    }

    override fun updateWithItem(item: FeedCard) {
        val tagCard = item.tagCard
        mUserName.text = tagCard.tag_name
        val recomType = tagCard.recom_type
        AppData.inst().setBlogRecomReasonText(mTagReasonText, recomType)

        // Clears the previous children first; without this, a rebind would append images after the
        // old ones.
        recycleContainer()
        val count = tagCard.mItemList.size
        // A count of 0 adds nothing, 1 adds one image, and 5 still adds only two. The second image
        // is added with the flag set to true.
        if (count >= 1) {
            val item1 = tagCard.mItemList[0]
            AppData.inst().addImageLayout(pageLifecycle, item1, mContainerView, false, null, recycleBin)
            if (count >= 2) {
                val item2 = tagCard.mItemList[1]
                AppData.inst().addImageLayout(pageLifecycle, item2, mContainerView, true, null, recycleBin)
            }
        }
    }

    override fun onViewRecycled() {
        recycleContainer()
    }

    private fun recycleContainer() {
        // Skips the recycle call entirely when the container is already empty.
        if (mContainerView.childCount > 0) {
            // Hands the children to the bin before they are detached, then removes them so the
            // container starts empty.
            FeedViewBinder.recycleViews(pageLifecycle, mContainerView, recycleBin)
            mContainerView.removeAllViews()
        }
    }


}
