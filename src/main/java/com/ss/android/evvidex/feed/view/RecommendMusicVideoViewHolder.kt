/*
 * Shows a feed video card as a full-width cover image, and runs a spinning icon and a bubble
 * animation while the card is playing. updateWithItem sizes and loads the cover and sends cover
 * clicks to bottomClickAction. startPlay and stopPlay flip isPlaying, so a repeated call does
 * nothing. The two share mRotateAnimator and mCurrentPlayTime: the time returned when the rotation
 * is cancelled is handed back on the next start. init must run first because it assigns the
 * lateinit views.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.ImageView
import com.bytedance.bdtracker.VideoPlayer
import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity
import com.ss.android.evvidex.photomovie.view.BubbingLayout
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import rx.functions.Action1

/**
 * 卡带的 view holder
 */
@LayoutResource(R.layout.layout_feed_beat_video_item)
class RecommendMusicVideoViewHolder(pageLifecycle: PageLifecycle, itemView: View, pageName: String) : RecommendBaseVideoViewHolder(pageLifecycle, itemView, pageName), VideoPlayer {

    companion object MusicVideoViewHolderFactory {
        /**
         * Reuses the given view when there is one, otherwise builds one with
         * BaseViewHolder.makeView for this class.
         */
        fun create(pageLifecycle: PageLifecycle, pageName: String, view: View? = null): RecommendMusicVideoViewHolder {
            var itemView = (view ?: BaseViewHolder.makeView(RecommendMusicVideoViewHolder::class.java))
            return RecommendMusicVideoViewHolder(pageLifecycle, itemView, pageName)
        }
    }

    private lateinit var mCoverImageView: ImageView
    private lateinit var mBubbleLayout: BubbingLayout
    private lateinit var mSpinningIcon: ImageView

    /**
     * Kept across stop and start so startRotation receives the previous animator instead of always
     * starting from nothing.
     */
    var mRotateAnimator: ObjectAnimator? = null
    var mCurrentPlayTime: Long = 0 //播放的rotate时间

    /**
     * Guards startPlay and stopPlay against repeated calls, which would otherwise restart or
     * cancel the animations twice.
     */
    private var isPlaying: Boolean = false
    override fun init() {
        super.init()

        mCoverImageView = itemView.findViewById(R.id.feed_beat_video_iv_cover)
        mBubbleLayout = itemView.findViewById(R.id.feed_beat_video_rl_bubble)
        mSpinningIcon = itemView.findViewById(R.id.feed_beat_video_iv_spinning_icon)
    }

    override fun updateWithItem(feedCard: FeedCard) {
        super.updateWithItem(feedCard)

        if (feedCard.videoCard != null) {

            var url: String? = null
            val params = mCoverImageView.layoutParams
            // Width is always the screen width; only the height depends on the cover data below.
            params.width = mCoverImageView.context.resources.displayMetrics.widthPixels

            feedCard.videoCard?.let { videoCard ->
                val cover = videoCard.coverDetail
                // The zero-width check prevents a division by zero. For example, a 720x1280 cover
                // on a 1080-pixel screen gives a ratio of 1.777 and a height of 1920.
                if (cover != null && !cover.url.isNullOrEmpty() && cover.getWidth() != 0) { //有封面数据再展示大图,否则默认大小
                    url = cover.url
                    val radio = cover.getHeight().toFloat() / cover.getWidth().toFloat()
                    params.height = (radio * params.width).toInt()

                } else {
                    url = videoCard.cover
                    // Fallback ratio: 1080 * 16 / 9.0 gives a height of 1920, so the cover is
                    // taller than it is wide.
                    params.height = (params.width * 16 / 9.0f).toInt()
                }
                mCoverImageView.layoutParams = params

                ImageLoaderUtils.displayImage(pageLifecycle, url, mCoverImageView)

                // Set again on every bind, so the click always reports the card bound most
                // recently.
                mCoverImageView.noDoubleClick(Action1 {
                    bottomClickAction?.action(feedCard.videoCard)
                })
            }
        }


    }

    override fun stopPlay() {
        if (!isPlaying) {
            return
        }

        isPlaying = false
        // Saves the value returned by the cancel so the next startPlay can pass it back.
        mCurrentPlayTime = MusicSameAlbumListActivity.cancelRotation(mRotateAnimator, mSpinningIcon)

        mBubbleLayout.stop()
    }

    override fun startPlay() {
        if (isPlaying) {
            return
        }

        isPlaying = true
        // The stored time is passed in together with the old animator.
        mRotateAnimator = MusicSameAlbumListActivity.startRotation(mRotateAnimator, mSpinningIcon, 4000, mCurrentPlayTime, pageLifecycle)
        mBubbleLayout.start(1000)
    }
}
