/*
 * Binds a VideoCard into a list cell that shows its cover image and its like and comment counts.
 * init looks up the three views once and must run before updateWithItem, which hands them to
 * initItem. Instances come from the companion, which inflates the view for this class and pairs it
 * with the page lifecycle used for image loading.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle

@LayoutResource(R.layout.item_event_video_view)
class EventVideoViewHolder(val pageLifecycle: PageLifecycle,
                           itemView: View) : BaseViewHolder<VideoCard>(itemView) {
    private lateinit var ivCoverImage: ImageView
    /**
     * Set to the application instance in init, not to the item view's context.
     */
    var mContext: Context? = null
    private lateinit var tvLikeCount: TextView
    private lateinit var tvCommentCount: TextView

    override fun init() {
        mContext = EvviDexApplication.instance()
        ivCoverImage = itemView.findViewByIdCompat(R.id.video_cover_image) as ImageView
        tvLikeCount = itemView.findViewByIdCompat(R.id.video_like) as TextView
        tvCommentCount = itemView.findViewByIdCompat(R.id.video_comment) as TextView
    }

    override fun updateWithItem(videoCard: VideoCard) {
        initItem(videoCard, ivCoverImage, tvLikeCount, tvCommentCount)
    }

    /**
     * 初始化 videoitem.
     */
    fun initItem(videoCard: VideoCard, ivCoverImage: ImageView, tvLikeCount: TextView, tvCount: TextView) {
        // The dark gray ColorDrawable goes to the loader along with the cover, and the load is
        // tied to pageLifecycle.
        ImageLoaderUtils.displayImage(pageLifecycle, videoCard.cover, ivCoverImage,
                ColorDrawable(Color.DKGRAY))

        // Zero or negative counts hide the view and clear its text, so a reused holder shows no
        // count left over from an earlier card.
        if (videoCard.favorites > 0) {
            tvLikeCount.visibility = View.VISIBLE
            tvLikeCount.setText(videoCard.favorites.toString())
        } else {
            tvLikeCount.visibility = View.GONE
            tvLikeCount.setText("")
        }

        if (videoCard.getComments() > 0) {
            tvCount.visibility = View.VISIBLE
            tvCount.setText(videoCard.comments)
        } else {
            tvCount.visibility = View.GONE
            tvCount.setText("")
        }
    }

    companion object {

        @JvmStatic
        fun make(lifecycle: PageLifecycle): EventVideoViewHolder {
            return create(pageLifecycle = lifecycle)
        }

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle): EventVideoViewHolder {
            // makeView takes this class, which carries the @LayoutResource annotation naming the
            // layout.
            val view = BaseViewHolder.makeView(EventVideoViewHolder::class.java)
            return EventVideoViewHolder(pageLifecycle, view)
        }
    }
}
