/*
 * Binds a feed card's banner to a full-width image whose height follows the banner's own aspect
 * ratio, with a close button that reports back to the list owner. create builds the view with
 * BaseViewHolder.makeView for this class and passes in the page lifecycle and page name. init must
 * look up both image views before updateWithItem runs, since they are lateinit. Each bind sizes
 * the image, wires the close tap to bannerCloseClickAction, loads the picture under the page
 * lifecycle, and hides the close button on two pages.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.fragment.PageNameUtils
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.find.controller.SearchAllListFragment
import com.ss.android.evvidex.video.controller.VideoRcmdFragment

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.feed_list_item_banner)
class RecommendBannerViewHolder(
    val pageLifecycle: PageLifecycle,
    var pageName: String,
    itemView: View
) : BaseViewHolder<FeedCard>(itemView) {

    private lateinit var mBannerImage: ImageView
    private lateinit var mBtnClose: ImageView

    /**
     * Set by the owner; the close button passes this holder to it, and taps do nothing while it is
     * null.
     */
    var bannerCloseClickAction: Action1<RecommendBannerViewHolder>? = null

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageName: String): RecommendBannerViewHolder {
            val view = BaseViewHolder.makeView(RecommendBannerViewHolder::class.java)
            return RecommendBannerViewHolder(pageLifecycle, pageName, view)
        }
    }

    override fun init() {
        mBannerImage = itemView.findViewById<ImageView>(R.id.banner_image)
        mBtnClose = itemView.findViewById<ImageView>(R.id.btn_banner_close)

    }


    override fun updateWithItem(item: FeedCard) {
        val width: Int
        val height: Int
        val bannerCard = item.bannerCard
        val screenWidth = UIUtils.getScreenWidth(EvviDexApplication.instance())
        // Fallback height is 28% of screen width, truncated: a 1080 px screen gives 302 px
        // (302.4).
        height = (screenWidth * 0.28).toInt()

        width = screenWidth
        // Keep the banner's aspect ratio when its size is known, otherwise use a default ratio
        val publishSiteSize =
            if (bannerCard != null && bannerCard.width > 0 && bannerCard.height > 0)
                // Integer math with multiplication first keeps precision: a 750x200 banner on a
                // 1080 px screen gives 200*1080/750 = 288 px. A missing card or a zero or negative
                // dimension falls back to the 28% height.
                bannerCard.height * width / bannerCard.width
            else
                height


        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, publishSiteSize)
        mBannerImage.setLayoutParams(layoutParams)

        // The action field is read at tap time, so an action assigned after binding still takes
        // effect.
        mBtnClose.setOnClickListener { view ->
            if (bannerCloseClickAction != null) {
                bannerCloseClickAction!!.action(this)
            }
        }

        if (bannerCard != null) {
            // Requests the image at the exact size given to the view; no load is requested when
            // bannerCard is null.
            ImageLoaderUtils.displayImage(pageLifecycle,bannerCard.src, mBannerImage, width, publishSiteSize)
        }

        // Pages are matched by the name PageNameUtils gives the video recommendation and
        // search-all fragment classes, so pageName must be produced the same way.
        if (pageName == PageNameUtils.getName(VideoRcmdFragment::class.java) || pageName == PageNameUtils.getName(
                SearchAllListFragment::class.java
            )
        ) {
            mBtnClose.setVisible(false)
        }
    }
}
