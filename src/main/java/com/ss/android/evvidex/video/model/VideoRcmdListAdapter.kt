/*
 * Feeds a recommendation list that mixes banner cards and video cards, each FeedCard choosing its
 * row kind by its type string. getActualItemViewType maps that string to a view type,
 * onCreateActualViewHolder builds the matching holder and wires it with the callbacks set so far,
 * and binding hands the card and position to the holder. Partial rebinds carrying the like payload
 * only refresh the like controls of video rows and skip the full bind. getLastVideoId and getItem
 * give callers read access to the cards.
 */
package com.ss.android.evvidex.video.model

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.feed.model.HomeBaseAdapter
import com.ss.android.evvidex.feed.view.RecommendBannerViewHolder
import com.ss.android.evvidex.video.view.FeedVideoRcmdViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

class VideoRcmdListAdapter(private val pageLifecycle: PageLifecycle,
                           private var context: Context,
                           private var pageName: String,
                           isHomePage : Boolean = false) : HomeBaseAdapter<FeedCard>(isHomePage) {

    /**
     * Video and banner-close callbacks are copied into holders when those are created, so their
     * setters should run before rows are built; the banner click callback is instead read at click
     * time.
     */
    private var bannerClickAction: Action1<RecommendBannerViewHolder>? = null
    private var bannerCloseClickAction: Action1<RecommendBannerViewHolder>? = null
    private var bottomClickAction: Action2<VideoCard, Int>? = null
    private var playAreaClickAction: Action3<View, FeedVideoRcmdViewHolder, String>? = null
    private var shareClickAction: Action3<VideoCard, String, String>? = null
    private var videoLikeClickAction: Action1<FeedVideoRcmdViewHolder>? = null
    private var videoCommentClickAction: Action2<VideoCard, Int>? = null
    private var userClickAction: Action1<VideoCard>? = null
    private var nextPlayClickAction: Action1<VideoCard>? = null

    var isShowLike: Boolean = false

    /**
     * These strings are compared with FeedCard.type; the two view-type numbers only need to differ
     * from each other and from -1.
     */
    private val bannerType = "banner"
    private val videoType = "video"
    private val bannerViewType = 1
    private val videoViewType = 2

    // Returns the vid of the last video card in the list, or null if there is none.
    fun getLastVideoId(): String? {
        // The last card is checked first; otherwise the list is scanned from the end, e.g. [video
        // A, video B, banner] yields B's vid, and a list with no video cards yields null.
        if (items.size > 0) {
            val card = items[items.size - 1]
            if (videoType == card?.type) {
                return card.videoCard.vid
            } else {
                for (item in items.reversed()) {
                    if (videoType == item?.type) {
                        return item.videoCard.vid
                    }
                }
            }
        }
        return null
    }

    fun setBannerClickAction(bannerClickAction: Action1<RecommendBannerViewHolder>?) {
        this.bannerClickAction = bannerClickAction
    }

    fun getBannerClickAction(): Action1<RecommendBannerViewHolder>? {
        return this.bannerClickAction
    }

    fun setBottomClickAction(bottomClickAction: Action2<VideoCard, Int>?) {
        this.bottomClickAction = bottomClickAction
    }

    fun setPlayAreaClickAction(playAreaClickAction: Action3<View, FeedVideoRcmdViewHolder, String>?) {
        this.playAreaClickAction = playAreaClickAction
    }

    fun setShareClickAction(shareClickAction: Action3<VideoCard, String, String>?) {
        this.shareClickAction = shareClickAction
    }

    fun setVideoLikeClickAction(videoLikeClickAction: Action1<FeedVideoRcmdViewHolder>?) {
        this.videoLikeClickAction = videoLikeClickAction
    }

    fun setVideoCommentClickAction(videoCommentClickAction: Action2<VideoCard, Int>?) {
        this.videoCommentClickAction = videoCommentClickAction
    }

    fun setUserClickAction(userClickAction: Action1<VideoCard>?) {
        this.userClickAction = userClickAction
    }

    fun setNextPlayClickAction(nextPlayClickAction: Action1<VideoCard>?) {
        this.nextPlayClickAction = nextPlayClickAction
    }



    override fun getActualItemCount(): Int {
        return items.size
    }

    override fun getActualItemViewType(actualPosition: Int): Int {

        if (items.size >= 0) {
            // A banner card gives 1 and a video card gives 2; any other type gives -1, for which
            // onCreateActualViewHolder builds no holder and returns null.
            val card = items[actualPosition]
            if (bannerType == card.type) {
                return bannerViewType
            } else if (videoType == card.type) {
                return videoViewType
            }
        }
        return -1
    }


    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FeedCard>? {
        var holder: BaseViewHolder<FeedCard>? = null
        if (viewType == bannerViewType) {
            holder = RecommendBannerViewHolder.create(pageLifecycle, pageName)
            // The item click action is set on the adapter, not on the holder, and looks up the
            // banner callback each time it fires, so a later setBannerClickAction still takes
            // effect.
            itemClickAction = Action1 {
                // The adapter's click hands on the clicked holder; only banners take this action.
                if (it is RecommendBannerViewHolder) {
                    this.getBannerClickAction()?.action(it)
                }
            }
            holder.bannerCloseClickAction = bannerCloseClickAction
        } else if (viewType == videoViewType) {
            // Unlike the banner click, video callbacks are stored on the holder itself and stay
            // fixed for its lifetime.
            holder = FeedVideoRcmdViewHolder.create(pageLifecycle, pageName)
            holder.setBottomClickAction(bottomClickAction)
            holder.setPlayAreaClickAction(playAreaClickAction)
            holder.setUserClickAction(userClickAction)
            holder.setVideoLikeClickAction(videoLikeClickAction)
            holder.setVideoCommentClickAction(videoCommentClickAction)
            holder.setShareClickAction(shareClickAction)
            holder.setNextPlayClickAction(nextPlayClickAction)
        }
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int) {
        if (items.size >= 0) {
            // Every bind replaces the holder's card and position, so a recycled holder does not
            // keep a previous card.
            holder.item = items[actualPosition]
            holder.position = actualPosition
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int, payloads: MutableList<Any>) {
        // An empty payload list applies nothing and falls through to a full bind, as does a like
        // payload sent to a banner row.
        val item = items[actualPosition]
        if (!applyLikePayload(holder, item, payloads)) {
            onBindActualViewHolder(holder, actualPosition)
        }
    }

    // Updates the like state for "like" payloads; returns whether any payload was applied.
    private fun applyLikePayload(holder: BaseViewHolder<FeedCard>, item: FeedCard, payloads: List<Any>): Boolean {
        // Stays false unless a like payload reaches a video holder whose card has a videoCard;
        // repeated like payloads just refresh the same values again.
        var bGoon = false
        for (payload in payloads) {
            if (payload == videoRcmdLikePayload) {
                if (item.videoCard != null && holder is FeedVideoRcmdViewHolder) {
                    holder.updateLikeCheckBos(item.videoCard.liked, item.videoCard.favorites)
                    bGoon = true
                }
            }
        }
        return bGoon
    }

    fun getItem(position: Int): FeedCard? {
        // Out-of-range positions, such as -1 or items.size, give null instead of throwing.
        if (position >= 0 && position < items.size) {
            return items[position]
        }
        return null
    }

    companion object {
        /**
         * Callers notify changes with this same string through getVideoRcmdLikePayload;
         * applyLikePayload matches by equality, so any equal string counts.
         */
        private var videoRcmdLikePayload = "like"

        fun getVideoRcmdLikePayload(): String = videoRcmdLikePayload
    }
}
