/*
 * Binds a film-style feed post into a recycler row: the first image in the player view, a site
 * header, an optional power-share panel, a circle label, a footer with hot comments and a row of
 * action buttons. Each tap is forwarded to nullable callback fields that the owning screen
 * assigns, and a null callback ignores the tap. The lateinit views are only filled by init(), so
 * it must run before updateWithItem or the play methods, or Kotlin throws on access. startPlay and
 * stopPlay pair a rotation animator with the bubble layout, guarded by isPlaying.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MarkLayoutController
import com.bytedance.bdtracker.PowerShareController
import com.bytedance.bdtracker.VideoPlayer
import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderViewForSite
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity
import com.ss.android.evvidex.photomovie.view.BubbingLayout
import com.ss.android.ui.tools.RecycleBin

import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_film_post_item)
class FeedFilmPostViewHolder constructor(val pageLifecycle: PageLifecycle, itemView: View, val pageName: String, private val commentRecycleBin: RecycleBin<View>?,
                                         private val markLayoutHolder: MarkLayoutController?) : BasePostFeedViewHolder(itemView), VideoPlayer {
    /**
     * Looked up on first use and used only as the anchor for the power-share panel.
     */
    private val mPicContainerLayout: View by lazy { itemView.findViewById<View>(R.id.feed_share_layout) }
    /**
     * Built lazily, falling back to the application instance when the page does not resolve to a
     * base activity. Every bind calls show or hide, so the first bind creates it.
     */
    private val mFeedShareLayoutHolder: PowerShareController by lazy { PowerShareController(AppUtils.toBaseActivity(pageLifecycle) ?: EvviDexApplication.instance()) }
    var medalClickAction: Action1<String>? = null
    var tagClickAction: Action1<TagEntity>? = null
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var commentInputClickAction: Action2<PostCard, String>? = null
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null
    var historyMarkClickAction: Action0? = null
    private lateinit var mFeedHeaderView: FeedHeaderViewForSite
    private val circleLabelTv: TextView by bind(itemView, R.id.tv_circle_name)
    var mFilmTipImageView: ImageView? = null
    var mRotateAnimator: ObjectAnimator? = null
    /**
     * Elapsed rotation time returned by cancelRotation and passed back to startRotation, so a
     * paused rotation resumes from where it stopped instead of from 0.
     */
    var mCurrentPlayTime: Long = 0
    /**
     * A safe call, so this does nothing before init() has found the footer.
     */
    fun updateFooterUserCommentView(show: Boolean) {
        mItemPostFooterView?.setBottomCommentVisible(show)
    }

    /**
     * The header is created in code and attached into its frame container, while the other views
     * come from the inflated layout. The player click goes through noDoubleClick before firing
     * itemClickAction.
     */
    override fun init() {
        mFilmTipImageView = itemView.findViewById(R.id.filmTipImageView)
        mFeedHeaderView = FeedHeaderViewForSite(itemView.context)
        mFeedHeaderView.attachToContainer(itemView.findViewById<FrameLayout>(R.id.fl_feed_header_container))
        musicAlbumPlayerView = itemView.findViewById(R.id.film_player_view)
        musicAlbumPlayerView.noDoubleClick { itemClickAction?.action(this) }
        mItemPostFooterView = itemView.findViewById(R.id.feed_item_footer_view)
        mItemPostButtonsView = itemView.findViewById(R.id.feed_item_post_buttons_view)
        bubbleLayout = itemView.findViewById(R.id.bubble_layout)
    }

    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {
        mFeedHeaderView.setCircleWorkTopLabelVisible(isCircleWorkTop)
    }

    /**
     * The bound post is updated as well as the header, so a later rebind of the same card shows
     * the same follow state.
     */
    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        this.item?.postCard?.setFollowing(isFollowing)
        mFeedHeaderView.updateFollowButton(isFollowing, isFollower)
    }

    /**
     * The like-user list is rebuilt from the bound post after its flag is written, and nothing is
     * rebuilt if no item is bound.
     */
    override fun updateLike(isLike: Boolean, favoriteCount: Int) {
        this.item?.postCard?.is_favorite = isLike
        mItemPostButtonsView?.updateLikeIcon(isLike)
        this.item?.postCard?.let {
            mItemPostFooterView?.bindLikeUsers(it)
        }
    }

    override fun updateComment(comments: Int) {
        mItemPostButtonsView?.onIndexChanged(comments)
    }

    override fun updateShare(shareCount: Int) {
        mItemPostButtonsView?.onCountChanged(shareCount)
    }

    override fun updateCollect(isCollected: Boolean, collectCount: Int) {
        this.item?.postCard?.isCollected = isCollected
        mItemPostButtonsView?.updateCollectIcon(isCollected)
    }

    override fun updateHotComments(post: PostCard) {
        mItemPostFooterView?.bindCommentList(post, commentRecycleBin)
    }

    private lateinit var musicAlbumPlayerView: ImageView
    /**
     * If the post has no images, the player view's image is not set in this bind.
     */
    override fun updateWithItem(feedCard: FeedCard) {
        val post = feedCard.postCard
        if (feedCard.postCard.images.size > 0) {
            val entity = feedCard.postCard.images[0]
            AppData.inst().setImageViewDateFillScreenWidth(pageLifecycle, musicAlbumPlayerView, entity, null)
        }
        bubbleLayout.setRecycleBin(commentRecycleBin)

        // Either show or detach runs on every bind, so a recycled row never keeps another card's
        // mark.
        if (feedCard.is_marked()) {
            markLayoutHolder?.show(itemView, historyMarkClickAction)
        } else {
            markLayoutHolder?.detach(itemView)
        }

        val site: SiteEntity? = post.site
        mFeedHeaderView.setInitUpdateView(pageLifecycle, site, isCircleWorkTop(post))
        // Each lambda captures this bind's post, so a tap always reports the card currently shown.
        mFeedHeaderView.userClickAction = Action2 { _, _ -> userClickAction?.action(post, "") }
        mFeedHeaderView.followClickAction = FollowClickAction(mFeedHeaderView, this, site, post)
        // With no site, the medal tap does nothing.
        mFeedHeaderView.medalClickAction = Action0 { site?.run { medalClickAction?.action(site_id) }  }

        // powerShare works as a one-shot flag and is cleared the first time it is shown. For
        // example, a recommended card with powerShare true shows the panel once, and when scrolled
        // back into view it binds with false and is hidden.
        if (null != feedCard.postCard && feedCard.postCard.recommend) {
            if(feedCard.powerShare) {
                feedCard.powerShare = false
                mFeedShareLayoutHolder.show(mPicContainerLayout, post, shareClickAction)
            } else {
                mFeedShareLayoutHolder.hide()
            }
        } else {
            mFeedShareLayoutHolder.hide()
        }

        // 话题标签
        if (showCircleName(post)) {
            circleLabelTv.setVisible(true)
            updateTopicTagView(post, circleLabelTv, pageLifecycle, true)
        } else {
            circleLabelTv.setVisible(false)
        }

        mItemPostFooterView?.run {
            // An empty refer is used when the page lifecycle does not implement PageRefer.
            val pageRefer = (pageLifecycle as? PageRefer)?.pageRefer ?: ""
            setPageLifecycle(pageLifecycle, pageName, pageRefer)
        }

        mItemPostFooterView?.setInitUpdateView(post, commentRecycleBin)
        // These three callbacks are copied as they are at bind time, so reassigning them later has
        // no effect until the next bind.
        mItemPostFooterView?.commentBtnClickAction = commentBtnClickAction
        mItemPostFooterView?.commentInputClickAction = commentInputClickAction
        mItemPostFooterView?.commentLikeClickAction = commentLikeClickAction

        mItemPostButtonsView?.setPageLifecycle(pageLifecycle)
        mItemPostButtonsView?.setPostUpdateView(post.is_favorite, post.isCollected)

        // This lambda reads tagClickAction when tapped, so it follows later reassignment, unlike
        // the copied callbacks above.
        mItemPostFooterView?.tagClickAction = Action1 {
            tagClickAction?.action(it)
        }
        // The flag is flipped before the handler runs, so the handler sees the new state; for
        // example, false becomes true and handleFavoriteClicked is then called.
        mItemPostButtonsView?.likeClickAction = Action0 {
            post.is_favorite = !post.is_favorite
            handleFavoriteClicked(post, pageLifecycle, pageName, likeFilmPostClickAction)
        }
        mItemPostButtonsView?.commentBtnClickAction = Action0 { commentBtnClickAction?.action(post, "comment_send") }
        mItemPostButtonsView?.shareClickAction = Action0 { shareClickAction?.action(post, "") }
        mItemPostButtonsView?.moreClickAction = Action0 { moreClickAction?.action(post) }
        // Follows the same flip-then-handle order as the like button.
        mItemPostButtonsView?.collectClickAction = Action0 {
            post.isCollected = !post.isCollected
            handleCollectClicked(post, pageLifecycle, pageName, collectClickAction)
        }
        // Stamped at the end of every bind, including rebinding the same card.
        post.statTime = System.currentTimeMillis()
    }

    /**
     * Hands the header's follow CheckBox to the callback along with the card. The callback is read
     * from the holder at tap time.
     */
    internal class FollowClickAction constructor(private val site: FeedHeaderViewForSite, private val holder: FeedFilmPostViewHolder,
                                                 private val entity: SiteEntity?, private val card: PostCard?) : Action0 {
        override fun action() {
            holder.run {
                followForPostClickAction?.action(card, site.cbBtnUserFollow)
            }
        }
    }

    /**
     * Stops repeated start or stop calls from restarting or cancelling the animations twice.
     */
    private var isPlaying: Boolean = false
    protected lateinit var bubbleLayout: BubbingLayout
    /**
     * The rotation runs for 4000 and resumes from mCurrentPlayTime. The bubbles start, with 1000,
     * and isPlaying becomes true only when mItemList has at least one entry and the post has a
     * musicModel.
     */
    override fun startPlay() {
        if (isPlaying) {
            return
        }

        item?.postCard?.run {
            mRotateAnimator = MusicSameAlbumListActivity.startRotation(mRotateAnimator, mFilmTipImageView, 4000, mCurrentPlayTime, pageLifecycle)
            if (mItemList.size >= 1 && this@FeedFilmPostViewHolder.item?.postCard?.musicModel != null) {
                isPlaying = true
                bubbleLayout.start(1000)
            }
        }
    }

    /**
     * The animator's elapsed time is saved before the bubbles stop, so the next startPlay resumes
     * the rotation.
     */
    override fun stopPlay() {
        if (!isPlaying) {
            return
        }

        isPlaying = false

        mCurrentPlayTime = MusicSameAlbumListActivity.cancelRotation(mRotateAnimator, mFilmTipImageView)
        bubbleLayout.stop()
    }

    /**
     * Assigned by the owning screen and read when the matching button is tapped; a null value
     * makes the tap do nothing.
     */
    var collectClickAction: Action1<PostCard>? = null
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null
    var moreClickAction: Action1<PostCard>? = null
    var shareClickAction: Action2<PostCard, String>? = null
    var imageClickAction: Action2<PostCard, String>? = null
    var likeFilmPostClickAction: Action2<PostCard, Boolean>? = null
    var userClickAction: Action2<PostCard, String>? = null

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageName: String, commentRecycleBin: RecycleBin<View>?,
                 markLayoutHolder: MarkLayoutController?, view: View? = null): FeedFilmPostViewHolder
                = FeedFilmPostViewHolder(pageLifecycle, view ?: BaseViewHolder.makeView(FeedFilmPostViewHolder::class.java), pageName, commentRecycleBin, markLayoutHolder)
    }

}
