/*
 * Binds a FeedCard's video card to the face view and the bottom bar, and hands each click to a
 * callback the adapter sets through the setters. A click with no video card, or with no action
 * set, does nothing. The share and next actions are copied into the face view during binding, so
 * their setters must run before updateWithItem. The play action is read only at click time.
 * updateItemData puts another video into the card and binds again, while updateLikeCheckBos
 * redraws only the like button and its count.
 */
package com.ss.android.evvidex.video.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.video.view.VideoFaceView
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * A video of the recommended video feed: its face view (cover, play, share, next video) over a
 * bar with the author, like, comment and share buttons. Every click goes to the action set for it.
 */
@LayoutResource(R.layout.feed_list_video_item)
class FeedVideoRcmdViewHolder(val pageLifecycle: PageLifecycle, var pageName: String, itemView: View) :
    BaseViewHolder<FeedCard>(itemView) {

    lateinit var mVideoFaceView: VideoFaceView
    private lateinit var infoView: View
    private lateinit var userNameView: TextView
    private lateinit var likeView: ImageView
    private lateinit var likeCountView: TextView
    private lateinit var commentView: ImageView
    private lateinit var commentCountView: TextView
    private lateinit var shareView: ImageView

    /**
     * Every action stays null until its setter runs.
     */
    private var bottomClickAction: Action2<VideoCard, Int>? = null
    private var playAreaClickAction: Action3<View, FeedVideoRcmdViewHolder, String>? = null
    private var userClickAction: Action1<VideoCard>? = null
    private var videoLikeClickAction: Action1<FeedVideoRcmdViewHolder>? = null
    private var videoCommentClickAction: Action2<VideoCard, Int>? = null
    private var shareClickAction: Action3<VideoCard, String, String>? = null
    private var nextPlayClickAction: Action1<VideoCard>? = null

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageName: String): FeedVideoRcmdViewHolder {
            // The item view comes from BaseViewHolder.makeView for this class.
            return FeedVideoRcmdViewHolder(pageLifecycle, pageName, BaseViewHolder.makeView(FeedVideoRcmdViewHolder::class.java))
        }
    }

    override fun init() {
        mVideoFaceView = itemView.findViewById(R.id.video_faceview)
        mVideoFaceView.initViewAction()
        infoView = itemView.findViewById(R.id.video_info_view)
        userNameView = itemView.findViewById(R.id.tv_username)
        likeView = itemView.findViewById(R.id.iv_like_btn)
        likeCountView = itemView.findViewById(R.id.tv_like_count)
        commentView = itemView.findViewById(R.id.iv_comment_btn)
        commentCountView = itemView.findViewById(R.id.tv_comment_count)
        shareView = itemView.findViewById(R.id.iv_share_btn)

        // Each listener reads item and itemPosition at click time, so a reused holder reports its
        // current card.
        infoView.setOnClickListener { item?.videoCard?.let { bottomClickAction?.action(it, itemPosition) } }
        userNameView.setOnClickListener { item?.videoCard?.let { userClickAction?.action(it) } }
        likeView.setOnClickListener {
            // When no action is set, the liked flag is left unchanged.
            val likeAction = videoLikeClickAction ?: return@setOnClickListener
            // The card's flag is flipped before the action runs, so the action sees the new liked
            // state (as RecommendBaseVideoViewHolder does).
            item?.videoCard?.let { it.liked = !it.liked }
            likeAction.action(this)
        }
        commentView.setOnClickListener { item?.videoCard?.let { videoCommentClickAction?.action(it, itemPosition) } }
        // The share action gets an empty string and "bottom" as its second and third arguments.
        shareView.setOnClickListener { item?.videoCard?.let { shareClickAction?.action(it, "", "bottom") } }
    }

    override fun updateWithItem(item: FeedCard) {
        // A card without a video card returns before any view is touched.
        val videoCard = item.videoCard ?: return
        mVideoFaceView.setVideoData(pageLifecycle, videoCard, pageName)
        // A reused holder starts again from the idle state.
        mVideoFaceView.setFaceViewStatus(mVideoFaceView.PLAY_NONE)
        // The play click is wrapped so that the action also gets this face view and holder
        // together with the click type; because playAreaClickAction is read when the click
        // happens, a later setter still applies.
        mVideoFaceView.playClickAction = Action2 { _, type -> playAreaClickAction?.action(mVideoFaceView, this, type) }
        // The share and next actions are copied now, so a setter called after binding takes effect
        // only on the next bind.
        mVideoFaceView.shareClickAction = shareClickAction
        mVideoFaceView.nextPlayClickAction = nextPlayClickAction
        userNameView.text = videoCard.author?.name ?: ""
        commentCountView.text = videoCard.comments
        updateLikeCheckBos(videoCard.liked, videoCard.favorites)
    }

    /** Shows the video's like state and count without binding the rest again. */
    fun updateLikeCheckBos(liked: Boolean, favorites: Int) {
        likeView.isSelected = liked
        likeCountView.text = favorites.toString()
    }

    /** Binds another video (the next one played) in place of this card's. */
    fun updateItemData(videoCard: VideoCard) {
        // This does nothing before the holder has an item; otherwise the FeedCard keeps the new
        // video after the call, and the whole card is bound again.
        val card = item ?: return
        card.videoCard = videoCard
        updateWithItem(card)
    }

    fun setBottomClickAction(action: Action2<VideoCard, Int>?) {
        bottomClickAction = action
    }

    fun setPlayAreaClickAction(action: Action3<View, FeedVideoRcmdViewHolder, String>?) {
        playAreaClickAction = action
    }

    fun setUserClickAction(action: Action1<VideoCard>?) {
        userClickAction = action
    }

    fun setVideoLikeClickAction(action: Action1<FeedVideoRcmdViewHolder>?) {
        videoLikeClickAction = action
    }

    fun setVideoCommentClickAction(action: Action2<VideoCard, Int>?) {
        videoCommentClickAction = action
    }

    fun setShareClickAction(action: Action3<VideoCard, String, String>?) {
        shareClickAction = action
    }

    fun setNextPlayClickAction(action: Action1<VideoCard>?) {
        nextPlayClickAction = action
    }
}
