/*
 * Binds a VideoCard to a recommended-video item view. init finds the cover, title and count views
 * once and installs one click listener, and updateWithItem fills those views for each card it is
 * given. The listener reads videoModel when the click happens, so it always acts on the card bound
 * last. Cover images are loaded through the pageLifecycle passed in at construction.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.NumberUtils
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * 视频详情页推荐视频的ViewHolder，用于显示一个简单推荐
 */
@LayoutResource(R.layout.item_video_detail_recommend)
class VideoDetailViewHolder(
        val pageLifecycle: PageLifecycle,
        itemView: View
) : BaseViewHolder<VideoCard>(itemView) {

    /**
     * Null until the first updateWithItem call, and a click before then does nothing.
     */
    var videoModel: VideoCard? = null
    var mContext: Context? = null
    /**
     * Set by the owner of the holder, and while it is null a click on the item is ignored.
     */
    var videoClickAction: Action1<VideoCard>? = null
    private lateinit var tvTitle: TextView
    private lateinit var ivImageView: ImageView
    private lateinit var tvCount: TextView

    override fun init() {
        mContext = EvviDexApplication.instance()
        ivImageView = itemView.findViewByIdCompat(R.id.video_cover_image) as ImageView
        tvTitle = itemView.findViewByIdCompat(R.id.title) as TextView
        tvCount = itemView.findViewByIdCompat(R.id.count) as TextView
        // The listener is installed once, and rebinding the holder to another card needs no new
        // listener because it looks up videoModel at click time.
        itemView.noDoubleClick {
            videoModel?.let { video ->
                videoClickAction?.action(video)
            }
        }
    }

    override fun updateWithItem(videoRecomModel: VideoCard) {
        videoModel = videoRecomModel

        // The cover is requested at half the screen width in a 16:9 shape, and integer division
        // drops fractions: a 1080-pixel-wide screen gives 540 by 303, since 540 * 9 / 16 is
        // 303.75.
        val imageWidth = itemView.resources.displayMetrics.widthPixels / 2
        val imageHeight = imageWidth * 9 / 16
        ImageLoaderUtils.displayImage(pageLifecycle, videoRecomModel.cover, ivImageView, imageWidth, imageHeight)
        tvTitle.text = videoRecomModel.title

        // A count of 0 or 1 hides the label. Both branches set the visibility because a reused
        // holder may still carry the state of its previous card, and INVISIBLE keeps the label's
        // space in the layout.
        if (videoRecomModel.views > 1) {
            tvCount.visibility = View.VISIBLE
            tvCount.text = NumberUtils.parseToString(videoRecomModel.views)
        } else {
            tvCount.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Creates a VideoDetailViewHolder with a view inflated from its layout resource.
         */
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): VideoDetailViewHolder {
            return VideoDetailViewHolder(
                    pageLifecycle,
                    BaseViewHolder.makeView(VideoDetailViewHolder::class.java)
            )
        }
    }
}
