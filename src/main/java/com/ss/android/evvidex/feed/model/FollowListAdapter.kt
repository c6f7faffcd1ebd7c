/*
 * Turns a list of FeedCard items into RecyclerView rows for a follow feed, choosing one of eight
 * holder kinds from each card's type string and, for posts, from the post's own type and music
 * data. getActualItemViewType maps a position to an int code, and onCreateActualViewHolder builds
 * the matching holder and copies in the click callbacks the host has set on this adapter. The bind
 * methods then hand the card to the holder and log a show event for recommended posts. Callbacks
 * must be assigned before holders are created, because each holder keeps the value it was given at
 * creation. The attach, detach and recycle hooks start or stop playback and pass recycle notices
 * on, while tag and medal taps open activities through the owning fragment.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.bytedance.bdtracker.FeedViewBinder
import com.bytedance.bdtracker.VideoPlayer
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.view.FeedFilmPostViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder
import com.ss.android.evvidex.feed.view.FollowNoUserTipViewHolder
import com.ss.android.evvidex.feed.view.FollowTagViewHolder
import com.ss.android.evvidex.feed.view.FollowUserViewHolder
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder
import com.ss.android.evvidex.feed.view.RecommendMusicVideoViewHolder
import com.ss.android.evvidex.medal.controller.CameraMedalActivity
import com.ss.android.ui.tools.RecycleBin
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * The overridden "actual" methods index straight into items with the position they are given, so
 * items must hold an entry at every such position.
 */
class FollowListAdapter constructor(val fragment: BaseHomeFragment, private val pageRefer: PageRefer, isHomePage: Boolean): HomeBaseAdapter<FeedCard>(isHomePage) {

    /**
     * Each callback stays null until the host sets it. onCreateActualViewHolder copies the current
     * reference into the new holder, so a later assignment does not reach holders that already
     * exist.
     */
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var shareClickAction: Action2<PostCard, String>? = null//分享icon点击事件
    var medalClickAction: Action1<String>? = null
    var userFollowClickAction: Action2<SiteEntity, CheckBox>? = null//推荐用户关注
    var historyMarkClickAction: Action0? = null
    var bottomClickAction: Action1<VideoCard>? = null
    /**
     * These go only to the two video holders, and only the common video holder gets
     * playAreaClickAction. videoShareClickAction and videoMoreClickAction fill the holders'
     * shareClickAction and moreClickAction.
     */
    var playAreaClickAction: Action3<View, RecommendBaseVideoViewHolder, String>? = null
    var videoShareClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null
    var videoMoreClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null
    var videoLikeClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var videoCommentClickAction: Action1<VideoCard>? = null
    var videoUserClickAction: Action1<VideoCard>? = null
    var collectVideoClickAction: Action1<RecommendBaseVideoViewHolder>? = null


    /**
     * These are shared by the picture, text and film post holders. followForPostClickAction goes
     * only to the picture holder, and imageClickAction goes only to the picture and film holders.
     */
    var commentInputClickAction: Action2<PostCard, String>? = null//点击评论输入框的事件
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null//点赞评论action：(PostCard postCard, CommentModel comment)
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null//关注用户
    var imageCountClickAction: Action1<PostCard>? = null       // 点击作品图标
    /**
     * Unlike the post callbacks, these two receive the whole holder rather than a card.
     */
    var followTagClickAction: Action1<FollowTagViewHolder>? = null
    var followUserClickAction: Action1<FollowUserViewHolder>? = null
    var userClickAction: Action2<PostCard, String>? = null
    var moreClickAction: Action1<PostCard>? = null // 点击更多
    var imageClickAction: Action2<PostCard, String>? = null//点击图片
    var likeClickAction: Action2<PostCard, Boolean>? = null
    var collectClickAction: Action1<PostCard>? = null// 点击收藏

    /**
     * Card type strings compared with FeedCard.getType(). textType is compared with the post's own
     * type instead, and "new_film" is matched as a literal in getActualItemViewType.
     */
    private val postType = "post"
    private val filmType = "film"
    private val likePostType = "like-post"
    private val tagType = "tag"
    private val eventType = "event"
    private val textType = "text"
    private val recommendFollowingType = "recommend-following"
    private val noFollowTipType = "no_follow_tip"
    private val videoType = "video"
    /**
     * View type codes returned by getActualItemViewType. -1 marks an unmatched card type and makes
     * onCreateActualViewHolder return null.
     */
    private val textPostViewType = 1
    private val picPostViewType = 2
    private val followTagViewType = 3
    private val followUserViewType = 4
    private val noFollowTipViewType = 5
    private val commonVideoViewType = 6
    private val filmPostViewType = 7
    private val musicVideoViewType = 8
    /**
     * One bin, shared by the picture, text, tag and film holders that are created with it.
     */
    private val recycleBin: RecycleBin<View> = FeedViewBinder.newBin()

    /**
     * Picks EventPageActivity or TagPageActivity from isEventTag and passes each one the page
     * name, tag id and tag name. Nothing is launched while the fragment has no activity.
     */
    private fun openTagPage(entity: TagEntity) {
        val lifecycle = fragment
        val activity = lifecycle.activity
        if (activity != null) {
            if (entity.isEventTag) {
                val intent = EventPageActivity.createIntent(pageRefer.pageName, entity.tag_id, entity.tag_name)
                intent.setClass(fragment.activity, EventPageActivity::class.java)
                fragment.startActivity(intent)
            } else {
                val intent = TagPageActivity.createIntent(pageRefer.pageName, entity.tag_id, entity.tag_name)
                intent.setClass(fragment.activity, TagPageActivity::class.java)
                fragment.startActivity(intent)
            }
        }
    }

    /**
     * Launches CameraMedalActivity for the given user id with this adapter's page refer, and does
     * nothing when the fragment is detached.
     */
    fun openMedalPage(userId: String) {
        val activity = fragment.activity
        if (activity != null) {
            val intent = CameraMedalActivity.createIntent(activity, pageRefer, userId)
            fragment.startActivity(intent)
        }
    }

    override fun getActualItemCount(): Int = items.size

    /**
     * Order matters: the text check runs before the music check, so a text post that carries music
     * still gets code 1. Example: a "like-post" card whose post type is "text" gives 1; with
     * another post type and musicId 12 it gives 7; with musicId 0 or no musicModel it gives 2.
     * Both "tag" and "event" give 3.
     */
    override fun getActualItemViewType(actualPosition: Int): Int {
        if (items.size >= 0) {
            val card = items[actualPosition]

            if (tagType == card.getType() || eventType == card.getType()) {
                return followTagViewType
            } else if (recommendFollowingType == card.getType()) {
                return followUserViewType
            } else if (postType == card.getType() || likePostType == card.getType() || filmType == card.getType()) {
                if (textType == card.postCard.getType()) {
                    return textPostViewType
                }
                // A missing musicId counts as 0, so only a positive id selects the film layout.
                if (card.postCard?.musicModel != null && (card.postCard?.musicModel?.musicId ?: 0) > 0) {
                    return filmPostViewType
                }
                return picPostViewType
            } else if (noFollowTipType == card.getType()) {
                return noFollowTipViewType
            } else if (videoType == card.getType()) {
                return commonVideoViewType
            } else if ("new_film" == card.getType()) {
                return musicVideoViewType
            }
        }
        // Unmatched card types are logged with their type and fall through to -1.
        LogUtil.i("FollowListAdapter: " + items[actualPosition].getType())
        return -1
    }

    /**
     * Returns null for -1 and for any code not handled below; every other branch builds a holder
     * and wires its callbacks.
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FeedCard>? {
        if (viewType == -1) {
            return null
        }
        var viewHolder: BaseViewHolder<FeedCard>? = null
        if (viewType == picPostViewType) {
            // Picture post holder: it receives the full set of post callbacks, including
            // followForPostClickAction, which no other holder gets.
            viewHolder = FeedPicPostViewHolder.create(fragment, pageRefer, recycleBin, null)
            (viewHolder as FeedPicPostViewHolder).imageCountClickAction = imageCountClickAction
            // tag点击
            viewHolder.tagClickAction = Action1<TagEntity> {
                // The activity is checked again at tap time, because the fragment may have
                // detached after the holder was built.
                if (fragment.activity == null) {
                } else {
                    openTagPage(it)
                }
            }

            // user点击
            viewHolder.userClickAction = userClickAction

            // 点击图片
            viewHolder.imageClickAction = imageClickAction

            // 点击喜欢
            viewHolder.likeClickAction = likeClickAction

            // 点击收藏
            viewHolder.collectClickAction = collectClickAction
            viewHolder.commentBtnClickAction = commentBtnClickAction
            viewHolder.shareClickAction = shareClickAction
            viewHolder.moreClickAction = moreClickAction
            viewHolder.historyMarkClickAction = historyMarkClickAction
            viewHolder.commentInputClickAction = commentInputClickAction
            viewHolder.commentLikeClickAction = commentLikeClickAction
            viewHolder.followForPostClickAction = followForPostClickAction
            // Medal taps are handled here through openMedalPage, not through a host-supplied
            // callback.
            viewHolder.medalClickAction = Action1<String> { 
                openMedalPage(it)
             }
        } else if (viewType == textPostViewType) {
            viewHolder = FeedTextPostViewHolder.create(fragment, pageRefer.pageName, recycleBin, null)
            // A tap on the whole text row forwards the bound card's postCard to
            // imageCountClickAction, and nothing fires when the card or its post is null.
            viewHolder.itemClickAction = Action1 {
                val card = it.getItem()
                if (card != null && card.postCard != null) {
                    if (imageCountClickAction != null) {
                        imageCountClickAction?.action(card.postCard)
                    }
                }
            }
            (viewHolder as FeedTextPostViewHolder).tagClickAction = Action1<TagEntity> {
                if (fragment.activity == null) {
                } else {
                    openTagPage(it)
                }
            }

            // user点击
            viewHolder.userClickAction = userClickAction
            // 点击喜欢
            viewHolder.likeClickAction = likeClickAction
            // 点击收藏
            viewHolder.collectClickAction = collectClickAction
            viewHolder.commentBtnClickAction = commentBtnClickAction
            viewHolder.shareClickAction = shareClickAction
            viewHolder.moreClickAction = moreClickAction
            viewHolder.historyMarkClickAction = historyMarkClickAction
            viewHolder.commentInputClickAction = commentInputClickAction
            viewHolder.commentLikeClickAction = commentLikeClickAction
            viewHolder.medalClickAction = Action1<String> {
                openMedalPage(it)
            }
        } else if (viewType == followTagViewType) {
            viewHolder = FollowTagViewHolder.create(fragment, recycleBin)
            // The tag row tap passes along the holder, so the callback reads the bound card from
            // it.
            viewHolder.itemClickAction = Action1 { followTagClickAction?.action(viewHolder as FollowTagViewHolder) }
        } else if (viewType == followUserViewType) {
            viewHolder = FollowUserViewHolder.create(fragment)
            viewHolder.itemClickAction = Action1 {
                // The callback fires only while the bound card still has the recommend-following
                // type.
                if (recommendFollowingType == viewHolder?.getItem()?.getType()) {
                    followUserClickAction?.action(viewHolder as FollowUserViewHolder)
                }
            }
            (viewHolder as FollowUserViewHolder).userFollowClickAction = userFollowClickAction
        } else if (viewType == noFollowTipViewType) {
            // The no-follow tip row gets no callbacks at all.
            viewHolder = FollowNoUserTipViewHolder.create()
        } else if (viewType == commonVideoViewType) {
            // Common video holder: the only holder wired with playAreaClickAction.
            viewHolder = RecommendCommonVideoHolder.create(fragment, pageRefer.pageName)
            (viewHolder as RecommendCommonVideoHolder).bottomClickAction = bottomClickAction
            viewHolder.playAreaClickAction = playAreaClickAction
            viewHolder.videoUserClickAction = videoUserClickAction
            viewHolder.videoLikeClickAction = videoLikeClickAction
            viewHolder.videoCommentClickAction = videoCommentClickAction
            viewHolder.shareClickAction = videoShareClickAction
            viewHolder.moreClickAction = videoMoreClickAction
            viewHolder.collectVideoClickAction = collectVideoClickAction
        } else if (viewType == musicVideoViewType) {
            viewHolder = RecommendMusicVideoViewHolder.create(fragment, pageRefer.pageName)
            (viewHolder as RecommendMusicVideoViewHolder).bottomClickAction = bottomClickAction
            viewHolder.videoUserClickAction = videoUserClickAction
            viewHolder.videoLikeClickAction = videoLikeClickAction
            viewHolder.videoCommentClickAction = videoCommentClickAction
            viewHolder.shareClickAction = videoShareClickAction
            viewHolder.moreClickAction = videoMoreClickAction
            viewHolder.collectVideoClickAction = collectVideoClickAction
        } else if (viewType == filmPostViewType) {
            // Film post holder: it reuses the text row's item tap and routes likeClickAction into
            // likeFilmPostClickAction.
            viewHolder = FeedFilmPostViewHolder.create(fragment, pageRefer.pageName, recycleBin, null)
            viewHolder.itemClickAction = Action1 {
                val card = it.getItem()
                if (card != null && card.postCard != null) {
                    if (imageCountClickAction != null) {
                        imageCountClickAction?.action(card.postCard)
                    }
                }
            }
            (viewHolder as FeedFilmPostViewHolder).tagClickAction = Action1<TagEntity> {
                if (fragment.activity == null) {
                } else {
                    openTagPage(it)
                }
            }

            // user点击
            viewHolder.userClickAction = userClickAction

            // 点击图片
            viewHolder.imageClickAction = imageClickAction

            // 点击喜欢
            viewHolder.likeFilmPostClickAction = likeClickAction

            // 点击收藏
            viewHolder.collectClickAction = collectClickAction
            viewHolder.shareClickAction = shareClickAction
            viewHolder.moreClickAction = moreClickAction
            viewHolder.historyMarkClickAction = historyMarkClickAction
            viewHolder.commentBtnClickAction = commentBtnClickAction
            viewHolder.commentInputClickAction = commentInputClickAction
            viewHolder.commentLikeClickAction = commentLikeClickAction
            viewHolder.medalClickAction = Action1<String> {
                openMedalPage(it)
            }
        }
        return viewHolder
    }

    /**
     * FeedViewBinder.bindPayloads is tried first. When it returns false, the full two-argument
     * bind below runs instead.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int, payloads: MutableList<Any>) {
        val card = items.get(actualPosition)
        if (!FeedViewBinder.bindPayloads(holder, card, payloads)) {
            onBindActualViewHolder(holder, actualPosition)
        }
    }

    /**
     * Film post holders stop playing once their view leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder<FeedCard>) {
        super.onViewDetachedFromWindow(holder)
        if (holder is FeedFilmPostViewHolder) {
            holder.stopPlay()
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder<FeedCard>) {
        super.onViewAttachedToWindow(holder)
        // Any holder that implements VideoPlayer starts playing on attach, but only while the
        // fragment is both visible to the user and active.
        if (holder is VideoPlayer && fragment.isVisibleToUser && fragment.isActive) {
            (holder as VideoPlayer).startPlay()
        }
    }

    /**
     * Sets the item and position on the holder. The show event is logged only for cards whose post
     * has a non-empty rqt_id, so tag, user and tip cards without a postCard log nothing.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int) {
        if (items.size >= 0) {
            val card = items[actualPosition]
            holder.setItem(card)
            holder.position = actualPosition
            if (card.postCard != null && card.postCard.rqt_id != null && card.postCard.rqt_id.isNotEmpty()) {
                FeedLogHelper.feedRecommendEvent(card.postCard, "show")
            }
        }
    }

    /**
     * Runs the base handling first, then forwards the notice to holders that implement
     * OnViewRecycledListener.
     */
    override fun onViewRecycled(holder: BaseViewHolder<FeedCard>) {
        super.onViewRecycled(holder)
        if (holder is OnViewRecycledListener) {
            (holder as OnViewRecycledListener).onViewRecycled()
        }
    }

    companion object
}
