/*
 * Binds a film-style circle post into the shared feed item layout and drives its playback
 * animation through the VideoPlayer callbacks. On bind, updateImageContainer routes item clicks to
 * postItemClickAction and builds the film container. It reuses a cached view from the recycle bin
 * when one exists, sizes the player view from the first image and hands the bubble layout the same
 * recycle bin. startPlay and stopPlay then share isPlaying, mRotateAnimator and mCurrentPlayTime:
 * start spins the film tip icon and starts the bubbles, and stop cancels both and keeps the time
 * the rotation reached so the next start passes it back in.
 */
package com.ss.android.evvidex.feed.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity
import com.ss.android.evvidex.photomovie.view.BubbingLayout
import com.ss.android.ui.tools.RecycleBin

import com.bytedance.bdtracker.VideoPlayer

import platform.http.PageLifecycle
import platform.util.action.Action1

class CircleFilmPostViewHolder(
    pageLifecycle: PageLifecycle,
    pageRefer: PageRefer,
    itemView: View,
    recycleBin: RecycleBin<View>?
) :
    BaseCirclePostFeedViewHolder(itemView, pageLifecycle, pageRefer, recycleBin), VideoPlayer {


    /**
     * Holds the value returned by cancelRotation in stopPlay and is passed to the next
     * startRotation call; 0 until the first stop.
     */
    var mCurrentPlayTime: Long = 0

    private var mFilmTipImageView: ImageView? = null

    private var musicAlbumPlayerView: ImageView? = null
    /**
     * Handed to startRotation and replaced by whatever it returns, so each later start passes the
     * previous animator back in.
     */
    var mRotateAnimator: ObjectAnimator? = null

    /**
     * Guards startPlay and stopPlay so repeated calls do nothing; it is set only once the bubbles
     * have started.
     */
    private var isPlaying: Boolean = false

    private var bubbleLayout: BubbingLayout? = null

    companion object {

        @JvmStatic
        fun create(
            pageLifecycle: PageLifecycle,
            pageRefer: PageRefer,
            recycleBin: RecycleBin<View>?,
            view: View?
        ): CircleFilmPostViewHolder {
            // Without a recycled view, the item view is built for BaseCirclePostFeedViewHolder,
            // the same layout the picture holder builds.
            val v = view ?: BaseViewHolder.makeView(BaseCirclePostFeedViewHolder::class.java)
            return CircleFilmPostViewHolder(pageLifecycle, pageRefer, v, recycleBin)
        }
    }

    override fun updateImageContainer(postCard: PostCard) {
        // Item clicks forward this card to postItemClickAction and do nothing while that is null.
        itemClickAction = Action1 {
            postItemClickAction?.action(postCard)
        }
        updateImageView(pageLifecycle, mContainerView, postCard, recycleBin)
    }

    private fun updateImageView(
        pageLifecycle: PageLifecycle,
        containerView: LinearLayout,
        postCard: PostCard,
        recycleBin: RecycleBin<View>?
    ) {
        // A cached film container is taken from the recycle bin when one exists; otherwise it is
        // inflated unattached, because addView below attaches it.
        var container: View? =
            if (recycleBin != null) recycleBin.get(R.layout.circle_feed_film_container) else null
        if (container == null) {
            container = LayoutInflater.from(containerView.context)
                .inflate(R.layout.circle_feed_film_container, containerView, false)
        }
        if (container != null) {
            // Records the layout resource on the view under cache_layout_res_id so the view can be
            // filed back under the matching key for reuse.
            container.setTag(R.id.cache_layout_res_id, R.layout.circle_feed_film_container)
            mFilmTipImageView = container.findViewById<ImageView>(R.id.filmTipImageView)

            musicAlbumPlayerView = container.findViewById<ImageView>(R.id.film_player_view)
            musicAlbumPlayerView?.let {
                if (postCard.images.size > 0) {
                    val imageEntity = postCard.images[0]
                    val layoutParams = it.layoutParams
                    if (imageEntity.width > 0 && imageEntity.height > 0) {
                        // Each half of the returned pair is applied only when non-null, so a null
                        // half leaves the layout's own value in place.
                        val heightWidth = getShowWidthHeight(imageEntity.width, imageEntity.height)
                        heightWidth.first?.let {
                            layoutParams.width = it
                        }
                        heightWidth.second?.let {
                            layoutParams.height = it
                        }
                    } else {
                        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    }
                    // The whole container takes the player view's computed size, for example a
                    // MATCH_PARENT by WRAP_CONTENT slot when the image has no positive width or
                    // height.
                    containerView.addView(
                            container,
                            LinearLayout.LayoutParams(layoutParams.width, layoutParams.height)
                    )
                    showImage(pageLifecycle, it, imageEntity)

                } else {
                    // With no images, the container is not added and the entire image area of the
                    // item is hidden.
                    containerView.visibility = View.GONE
                }

            }

            bubbleLayout = container.findViewById(R.id.bubble_layout)
            bubbleLayout?.setRecycleBin(recycleBin)

        }
    }

    override fun startPlay() {
        if (isPlaying) {
            return
        }
        // Rotation starts whenever the card and the tip image exist; setting isPlaying and
        // starting the bubbles also needs at least one entry in mItemList and a non-null
        // musicModel.
        if (item?.postCard != null) {
            mFilmTipImageView?.let {
                mRotateAnimator = MusicSameAlbumListActivity.startRotation(
                    mRotateAnimator,
                    it,
                    4000,
                    mCurrentPlayTime,
                    pageLifecycle
                )

                if (item!!.postCard.mItemList.size >= 1 && item?.postCard?.musicModel != null) {
                    isPlaying = true
                    bubbleLayout?.start(1000L)
                }
            }
        }


    }

    override fun stopPlay() {
        if (!isPlaying) {
            return
        }
        // Cleared first so a second stopPlay returns at the guard; the rotation time returned
        // below is kept for the next startPlay.
        isPlaying = false
        mFilmTipImageView?.let {
            mCurrentPlayTime = MusicSameAlbumListActivity.cancelRotation(mRotateAnimator, it)
            bubbleLayout?.stop()

        }

    }

}
