/*
 * Adapts feed cards to a RecyclerView. It maps each card's type string, and for posts and topics a
 * sub-field, to an integer view type, and binds cards into holders along with their position. It
 * routes the attach, detach and recycle callbacks through overridable hooks that start or stop
 * video playback, cancel pending requests and notify recycled holders. It also pre-inflates
 * layouts one after another into a recycle bin until the count runs out or the fragment is
 * destroyed. A companion object opens user or group screens.
 */
package com.ss.android.evvidex.feed.model

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.FeedViewBinder
import com.bytedance.bdtracker.VideoPlayer
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder
import com.ss.android.evvidex.find.controller.PhotographyGroupActivity
import com.ss.android.evvidex.medal.controller.CameraMedalActivity
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.ui.tools.RecycleBin

abstract class BaseFeedListAdapter(
        val fragment: BaseHomeFragment,
        var pageRefer: PageRefer,
        isHomePage: Boolean = false) : HomeBaseAdapter<FeedCard>(isHomePage) {
    /**
     * View type ids returned by getActualItemViewType; a card whose type matches none of them gets
     * -1.
     */
    val viewTypeBanner = 1
    val viewTypeText = 2
    val viewTypePost = 3
    val viewTypeTagRecom = 4
    val viewTypeSite = 5
    val viewTypeSiteList = 6
    val viewTypeEventRecom = 7
    val viewTypeScore = 8
    val viewTypeVideo = 9
    val viewTypeAssignment = 10
    val viewTypePostWithMusic = 11
    val viewTypeWallpaper = 12
    val viewTypeTopic = 13
    val viewTypeFeedTopic = 14
    val viewTypeNewFilm = 15
    val viewTypeHotTopic = 16
    /**
     * Post id of the most recently fully bound "post" or "like-post" card, read back through
     * addHomeSpaceHeader.
     */
    private var currentPostId: String? = null
    /**
     * Filled by preinflateViews, with every view it inflates stored under the step key it is
     * given.
     */
    val viewRecycleBin: RecycleBin<View> = FeedViewBinder.newBin()

    protected var clickListener: BaseFeedViewHolder.CircleTagListener? = null

    private val createdAtMillis = System.currentTimeMillis()

    /**
     * The window and recycle callbacks of every holder go to the onAttach/onDetach/onRecycle hooks.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder<FeedCard>) {
        onAttachHolder(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<FeedCard>) {
        onDetachHolder(holder)
    }

    override fun onViewRecycled(holder: BaseViewHolder<FeedCard>) {
        onRecycleHolder(holder)
    }

    /**
     * Does nothing while the fragment has no activity, for example before attach or after detach.
     */
    fun openMedalActivity(userId: String) {
        val activity = fragment.activity
        if (activity != null) {
            fragment.startActivity(CameraMedalActivity.createIntent(activity, pageRefer, userId))
        }
    }

    fun addHomeSpaceHeader(): String? {
        return currentPostId
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

    /**
     * For example, a "post" card whose postCard type is not "text" and whose musicId is 12 gives
     * 11, with musicId 0 it gives 3, and a "text" post gives 2 whatever its music, because the
     * text check comes first.
     */
    override fun getActualItemViewType(actualPosition: Int): Int {
        var itemViewType = -1
        if (items.size >= 0) {
            val feedCard = items[actualPosition]
            if ("banner" == feedCard.type) {
                itemViewType = viewTypeBanner
            } else if ("post" == feedCard.type || "like-post" == feedCard.type || "film" == feedCard.type) {
                itemViewType = if ("text" == feedCard.postCard.type) {
                    viewTypeText
                } else if (feedCard.postCard?.musicModel != null && (feedCard.postCard?.musicModel?.musicId ?: 0) > 0) {
                    viewTypePostWithMusic
                } else {
                    viewTypePost
                }
            } else if ("tag-recom" == feedCard.type) {
                itemViewType = viewTypeTagRecom
            } else if ("event-recom" == feedCard.type) {
                itemViewType = viewTypeEventRecom
            } else if ("site" == feedCard.type) {
                itemViewType = viewTypeSite
            } else if ("site-list" == feedCard.type) {
                itemViewType = viewTypeSiteList
            } else if ("score" == feedCard.type) {
                itemViewType = viewTypeScore
            } else if ("video" == feedCard.type) {
                itemViewType = viewTypeVideo
            } else if ("assignment" == feedCard.type) {
                itemViewType = viewTypeAssignment
            } else if ("wallpaper" == feedCard.type) {
                itemViewType = viewTypeWallpaper
            } else if ("topic" == feedCard.type) {
                // A null topicListModel makes the comparison false, so such a topic card gets the
                // plain topic type 13.
                itemViewType = if (feedCard.topicListModel?.typeIsHot() == true) {
                    viewTypeHotTopic
                } else {
                    viewTypeTopic
                }
            } else if ("feed-topic" == feedCard.type) {
                itemViewType = viewTypeFeedTopic
            } else if ("new_film" == feedCard.type) {
                itemViewType = viewTypeNewFilm
            }
        }
        return itemViewType
    }

    open fun onDetachHolder(holder: BaseViewHolder<FeedCard>) {
        // The superclass runs first, and then a holder that plays video is stopped so nothing
        // keeps playing off screen.
        super.onViewDetachedFromWindow(holder)
        if (holder is VideoPlayer) {
            (holder as VideoPlayer).stopPlay()
        } else if (holder is RecommendGroupViewHolder) {
            holder.cancelRequestMoreUser()
        }
    }

    open fun onAttachHolder(holder: BaseViewHolder<FeedCard>) {
        super.onViewAttachedToWindow(holder)
        // Playback starts only while the fragment is both visible to the user and active, so
        // holders attached while the page is hidden stay idle.
        if (holder is VideoPlayer && fragment.isVisibleToUser && fragment.isActive) {
            (holder as VideoPlayer).startPlay()
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int) {
        if (items.size >= 0) {
            val feedCard = items[actualPosition]
            // Only "post" and "like-post" update currentPostId, although "film" cards share the
            // same view types.
            if ("post" == feedCard.type || "like-post" == feedCard.type) {
                currentPostId = feedCard.postCard.post_id
            }
            holder.item = feedCard
            holder.position = actualPosition
            // The "show" event is logged only for post cards that carry a non-empty rqt_id, and
            // again on every full bind of such a card.
            if (feedCard.postCard != null && !feedCard.postCard?.rqt_id.isNullOrEmpty()) {
                FeedLogHelper.feedRecommendEvent(feedCard.postCard, "show")
            }
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int, payloads: List<Any>) {
        // When FeedViewBinder.bindPayloads returns false, the holder gets a full bind instead of a
        // partial one.
        if (!FeedViewBinder.bindPayloads(holder, items[actualPosition], payloads)) {
            onBindActualViewHolder(holder, actualPosition)
        }
    }

    open fun onRecycleHolder(holder: BaseViewHolder<FeedCard>) {
        super.onViewRecycled(holder)
        if (holder is OnViewRecycledListener) {
            holder.onViewRecycled()
        }
    }

    // Called each time an asynchronous pre-inflation finishes.
    fun onPreinflateStep(step: Int) {}
    /**
     * Each finished inflation starts the next, so at most one is pending at a time; with
     * preinflateSize 3, three views end up under key step unless the fragment is destroyed first.
     * onPreinflateStep runs before the destroyed check, so it is called even when the view is then
     * dropped.
     */
    protected fun preinflateViews(asyncLayoutInflater: AsyncLayoutInflater, preinflateSize: Int, layoutId: Int, step: Int) {
        if (preinflateSize <= 0) {
            return
        }
        asyncLayoutInflater.inflate(layoutId, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                onPreinflateStep(step)
                if (!fragment.isDestroyed) {
                    viewRecycleBin.put(step, view)
                    preinflateViews(asyncLayoutInflater, preinflateSize - 1, layoutId, step)
                }
            }
        })
    }

    /**
     * Works like preinflateViews but keys the bin by layoutId and tags each view with its layout
     * id, so the layout a cached view came from can be read back from the view itself.
     */
    protected fun preinflateIntoBin(asyncLayoutInflater: AsyncLayoutInflater, layoutId: Int, preinflateSize: Int, recycleBin: RecycleBin<View>) {
        if (preinflateSize <= 0) {
            return
        }
        asyncLayoutInflater.inflate(layoutId, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                onPreinflateStep(layoutId)
                if (!fragment.isDestroyed) {
                    recycleBin.put(layoutId, view)
                    view.setTag(R.id.cache_layout_res_id, layoutId)
                    preinflateIntoBin(asyncLayoutInflater, layoutId, preinflateSize - 1, recycleBin)
                }
            }
        })
    }

    companion object Navigator {
        fun openUserOrGroup(activity: Activity?, pageRefer: PageRefer, userId: String, isGroup: Boolean?, referContentId: String = "") {
            if (activity != null) {
                // A null isGroup counts as false and opens the user page.
                if (isGroup ?: false) {
                    activity.startActivity(PhotographyGroupActivity.newIntent(activity, userId, pageRefer))
                } else {
                    // The user page gets only the page name and referContentId, which defaults to
                    // an empty string, while the group page gets the whole PageRefer.
                    activity.startActivity(UserPagerActivity.newIntent(activity, userId, pageRefer.pageName, referContentId))
                }
            }
        }
    }
}
