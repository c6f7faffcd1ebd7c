/*
 * Binds one VideoCard to a feed item: the video player, the author's avatar and name, a follow
 * toggle, like, comment and share buttons with counts, an excerpt and the first category tag. init
 * looks up every view once and sends each click to a nullable public callback that the owner sets,
 * passing this holder so the owner can read its state; player events are forwarded the same way.
 * updateWithItem keeps the card, and updateUserFollow and updateLike later change both the views
 * and that stored card. All views are lateinit, so init must run before any update method.
 */
package com.ss.android.evvidex.video.view

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * @layout (widget_home_video_item)
 */
@LayoutResource(R.layout.widget_home_video_item)
class HomeVideoViewHolder(val pageLifecycle: PageLifecycle, itemView: View, val pageName: String) : BaseViewHolder<VideoCard>(itemView) {

    /**
     * Public so the owner can reach the player; it is assigned in init.
     */
    lateinit var videoPlayView: FullScreenVideoPlayerView
    /**
     * Each of these click callbacks receives this holder; while a callback is null, its click does
     * nothing.
     */
    var userClickAction: Action1<HomeVideoViewHolder>? = null
    var followClickAction: Action1<HomeVideoViewHolder>? = null
    var likeClickAction: Action1<HomeVideoViewHolder>? = null
    var commentClickAction: Action1<HomeVideoViewHolder>? = null
    var shareClickAction: Action1<HomeVideoViewHolder>? = null
    var tagClickAction: Action1<HomeVideoViewHolder>? = null
    var videoBackAction: Action1<HomeVideoViewHolder>? = null
    var pageViewClickAction: Action1<HomeVideoViewHolder>? = null
    /**
     * Takes no arguments, unlike the holder callbacks above.
     */
    var fullScreenClickAction: Action0? = null
    /**
     * Receives only the time from the player's seek event; the position goes to logging instead.
     */
    var seekBarChangedAction:Action1<Long>? = null
    private lateinit var mInfoView: View
    /**
     * The card bound most recently. It is null until the first updateWithItem, so updateLike then
     * counts from zero and stores nothing.
     */
    private var mVideoCard: VideoCard? = null
    private lateinit var videoBackBtn: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvExcerpt: TextView
    private lateinit var ivlike: ImageView
    private lateinit var ivlikeCount: TextView
    private lateinit var ivComment: ImageView
    private lateinit var ivCommentCount: TextView
    private lateinit var ivShare: ImageView
    private lateinit var ivShareCount: TextView
    private lateinit var tvCategoryName: TextView
    private lateinit var ctvFollow: CheckedTextView

    override fun init() {
        videoPlayView = itemView.findViewById<FullScreenVideoPlayerView>(R.id.video_play_view)
        videoBackBtn = itemView.findViewById<ImageView>(R.id.video_back_btn)
        mInfoView = itemView.findViewById<View>(R.id.video_info_view)
        ivAvatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        ctvFollow = itemView.findViewById<CheckedTextView>(R.id.iv_follow_btn)
        ivlike = itemView.findViewById<ImageView>(R.id.iv_like_btn)
        ivlikeCount = itemView.findViewById<TextView>(R.id.tv_like_count)
        ivComment = itemView.findViewById<ImageView>(R.id.iv_comment_btn)
        ivCommentCount = itemView.findViewById<TextView>(R.id.tv_comment_count)
        ivShare = itemView.findViewById<ImageView>(R.id.iv_share_btn)
        ivShareCount = itemView.findViewById<TextView>(R.id.tv_share_count)
        tvExcerpt = itemView.findViewById<TextView>(R.id.tv_excerpt)
        tvUserName = itemView.findViewById<TextView>(R.id.tv_username)
        tvCategoryName = itemView.findViewById<TextView>(R.id.tv_category)

        // The avatar and the username both fire userClickAction, so either one reaches the same
        // handler.
        ivAvatar.noDoubleClick {
            userClickAction?.action(this)
        }

        tvUserName.noDoubleClick {
            userClickAction?.action(this)
        }

        ctvFollow.noDoubleClick {
            followClickAction?.action(this)
        }

        ivlike.noDoubleClick {
            likeClickAction?.action(this)
        }

        ivComment.noDoubleClick {
            commentClickAction?.action(this)
        }

        videoBackBtn.noDoubleClick {
            videoBackAction?.action(this)
        }

        ivShare.noDoubleClick {
            shareClickAction?.action(this)
        }

        tvCategoryName.noDoubleClick {
            tagClickAction?.action(this)
        }

        videoPlayView.pageViewClickAction = Action0 {
            pageViewClickAction?.action(this@HomeVideoViewHolder)
        }

        videoPlayView.seekBarChangedAction = Action2 { time, positon->
            seekBarChangedAction?.action(time)
            // Logs the seek with the page name, the bound item and the position the player
            // reports.
            LogFacade.videoClick(pageName,item,positon)
        }
        videoPlayView.fullScreenClickAction = Action0 {
            fullScreenClickAction?.action()
        }
        // INVISIBLE rather than GONE, so the info overlay keeps its layout space while the player
        // hides it.
        videoPlayView.faceViewVisibleAction = Action1 { visible->
            mInfoView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

    }

    override fun updateWithItem(videoCard: VideoCard) {
        mVideoCard = videoCard
        // A missing width or height is passed as 0.
        videoPlayView.setFaceImage(pageLifecycle, videoCard.rawCover, mVideoCard?.videoWidth?.toInt() ?: 0, mVideoCard?.videoHeight?.toInt() ?: 0)
        ImageLoaderUtils.displayImage(pageLifecycle, videoCard.author?.icon, ivAvatar)
        initLike(videoCard.liked, videoCard.favorites)
        ivlikeCount.text = if (videoCard.favorites > 0) "${videoCard.favorites}" else ""

        updateCommentCount(videoCard.comments.toInt())

        tvExcerpt.text = videoCard.title
        // Only the first category is shown, as "# " plus its name. An empty list sets GONE, so the
        // tag takes no space.
        var space = View.VISIBLE
        if (videoCard.category.isNotEmpty()) {
            tvCategoryName.text = "# " + videoCard.category[0]
        } else {
            space = View.GONE
        }
        tvCategoryName.visibility = space

        // With a null author, the follow button and username keep whatever an earlier bind left on
        // this recycled view.
        videoCard.author?.let {
            updateUserFollow(it.isFollowing)
            tvUserName.text = "@ " + it.name
        }

    }

    /**
     * A followed author hides the button. The state is written back to the card so that a later
     * rebind shows it again.
     */
    fun updateUserFollow(isChecked:Boolean) {
        ctvFollow.isChecked = isChecked
        ctvFollow.visibility = if (ctvFollow.isChecked) View.GONE else View.VISIBLE
        mVideoCard?.author?.isFollowing = isChecked
    }

    /**
     * Example: with favorites 3, a like shows 4 and an unlike shows 2. An unlike at 0 gives -1,
     * which is clamped to 0. The new count and flag are stored on the card.
     */
    fun updateLike(isLike:Boolean) {
        var likesCount=mVideoCard?.favorites?:0
        if (isLike) {
            likesCount++
        } else {
            likesCount--
            if (likesCount <= 0) {
                likesCount = 0
            }
        }
        initLike(isLike,likesCount)
        mVideoCard?.liked = isLike
        mVideoCard?.favorites = likesCount
    }

    /**
     * Zero or negative counts show an empty label instead of "0".
     */
    fun updateCommentCount(comments:Int) {
        ivCommentCount.text = if( comments > 0) "$comments" else ""
    }

    /**
     * Picks the red or gray icon by the liked flag and leaves the count blank unless it is
     * positive.
     */
    private fun initLike(isLike:Boolean, likesCount: Int) {
        if (isLike) {
            ivlike.setImageResource(R.drawable.feed_like_red)
        } else {
            ivlike.setImageResource(R.drawable.ic_like_gray_music_image)
        }
        ivlikeCount.text = if (likesCount > 0) "$likesCount" else ""
    }

    companion object {
        @JvmStatic
        public fun make(pageLifecycle: PageLifecycle, pageName: String, group: ViewGroup?): HomeVideoViewHolder {
            // makeView is given this class and the parent group to build the item view, which the
            // constructor then wraps.
            val view = BaseViewHolder.makeView(HomeVideoViewHolder::class.java, group)
            return HomeVideoViewHolder(pageLifecycle, view, pageName)
        }
    }
}
