/*
 * Shows an event card as a full-width 16:9 image with its name and, for competitions, a prize
 * line. init fixes the item's height once and finds the three views. updateWithItem fills them for
 * each card and loads the image, sized to the 16:9 area, through ImageLoaderUtils under the page
 * lifecycle.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.density
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle

@LayoutResource(R.layout.feed_list_item_recom_event)
class RecommendEventViewHolder(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<FeedCard>(itemView) {
    private lateinit var mEventImage: ImageView
    private lateinit var mEventName: TextView
    private lateinit var mEvnetPrize:TextView
    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle): RecommendEventViewHolder {
            val view: View = BaseViewHolder.makeView(RecommendEventViewHolder::class.java)
            return RecommendEventViewHolder(pageLifecycle, view)
        }
    }

    override fun init() {
        // 16:9 image plus space for the text below it
        val height = (UIUtils.getScreenWidth(EvviDexApplication.instance())*9/16
                + 65 * EvviDexApplication.instance().resources.density).toFloat()


        // The height is set once per holder, not per bind. On a 1080 px screen at density 3 it is
        // 1080*9/16 = 607 (integer division) plus 65*3 = 195, giving 802 px.
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())
        mEventImage = itemView.findViewByIdCompat(R.id.event_image) as ImageView
        mEventName = itemView.findViewByIdCompat(R.id.event_name) as TextView
        mEvnetPrize = itemView.findViewByIdCompat(R.id.evnet_prize) as TextView
    }

    override fun updateWithItem(item: FeedCard) {
        val eventCard = item.eventCard
        mEventName.text = eventCard.tag_name
        var images = eventCard.images
        val screenWidth =  UIUtils.getScreenWidth(EvviDexApplication.instance())
        // Loaded at the same 16:9 size the layout reserves, 1080 by 607 on a 1080 px screen.
        ImageLoaderUtils.displayImage(pageLifecycle,images, mEventImage,screenWidth,screenWidth*9/16)
        // Only competition events can show a prize, and only when the description is non-empty.
        // Every other case sets the line to GONE, so a recycled holder never keeps a previous
        // card's prize visible.
        if (eventCard.event_type == "competition") {
            mEvnetPrize!!.text = eventCard.prize_desc
            if (!eventCard.prize_desc.isNullOrEmpty()) {
                mEvnetPrize!!.visibility = View.VISIBLE
            } else {
                mEvnetPrize!!.visibility = View.GONE
            }
        } else {
            mEvnetPrize!!.visibility = View.GONE
        }

    }

}
