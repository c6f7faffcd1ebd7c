/*
 * Backs a RecyclerView list of VideoCard items with HomeVideoViewHolder rows and asks for more
 * data when the last row is bound. Callers register click and playback callbacks through the
 * setters. Each new holder copies the callbacks present at that moment in
 * onCreateActualViewHolder, so they should be set before rows are created. Binding hands each
 * holder its card and position, and getLastVideoId reads the vid of the trailing card.
 */
package com.ss.android.evvidex.video.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.video.view.HomeVideoViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

class HomeVideoListAdapter(private val pageLifecycle: PageLifecycle, private val pageName: String) : BaseRecyclerAdapter<VideoCard>() {

    /**
     * Callbacks are nullable and stay null until set; a holder receives the value present when it
     * is created, not later changes.
     */
    private var pageViewClickAction: Action1<HomeVideoViewHolder>? = null
    private var fullScreenClickAction: Action0? = null
    private var seekBarChangedAction: Action1<Long>? = null
    private var userClickAction: Action1<HomeVideoViewHolder>? = null
    private var followClickAction: Action1<HomeVideoViewHolder>? = null
    private var likeClickAction: Action1<HomeVideoViewHolder>? = null
    private var commentClickAction: Action1<HomeVideoViewHolder>? = null
    private var shareClickAction: Action1<HomeVideoViewHolder>? = null
    private var tagClickAction: Action1<HomeVideoViewHolder>? = null
    /**
     * Invoked from binding, not from a view click; see onBindActualViewHolder.
     */
    private var loadMoreAction: Action0? = null
    private var autoPlay = false
    private var muted = false
    private var videoBackAction: Action1<HomeVideoViewHolder>? = null

    fun setPageViewClickAction(pageViewClickAction: Action1<HomeVideoViewHolder>?) {
        this.pageViewClickAction = pageViewClickAction
    }


    fun setFullScreenClickAction(fullScreenClickAction: Action0?) {
        this.fullScreenClickAction = fullScreenClickAction
    }

    fun setSeekBarChangedAction(seekBarChangedAction: Action1<Long>?) {
        this.seekBarChangedAction = seekBarChangedAction
    }

    fun setUserClickAction(userClickAction: Action1<HomeVideoViewHolder>?) {
        this.userClickAction = userClickAction
    }

    fun setFollowClickAction(followClickAction: Action1<HomeVideoViewHolder>?) {
        this.followClickAction = followClickAction
    }

    fun setLikeClickAction(likeClickAction: Action1<HomeVideoViewHolder>?) {
        this.likeClickAction = likeClickAction
    }

    fun setCommentClickAction(commentClickAction: Action1<HomeVideoViewHolder>?) {
        this.commentClickAction = commentClickAction
    }

    fun setShareClickAction(shareClickAction: Action1<HomeVideoViewHolder>?) {
        this.shareClickAction = shareClickAction
    }

    fun setLoadMoreAction(loadMoreAction: Action0?) {
        this.loadMoreAction = loadMoreAction
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun isMuted(): kotlin.Boolean {
        return muted
    }

    fun setMuted(muted: kotlin.Boolean) {
        this.muted = muted
    }

    fun getLastVideoId(): String? {
        // Returns null on an empty list; otherwise the vid of the card at index size - 1, e.g. the
        // tenth card when ten are held.
        return if (items.size > 0) {
            items[items.size - 1].vid
        } else null
    }

    fun setVideoBackAction(videoBackAction: Action1<HomeVideoViewHolder>?) {
        this.videoBackAction = videoBackAction
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<VideoCard>? {
        // The holder is built with the adapter's lifecycle and page name, then wired with the
        // current callbacks; later setter calls do not reach holders created before them.
        val holder = HomeVideoViewHolder.make(pageLifecycle, pageName, parent)
        holder.pageViewClickAction = pageViewClickAction
        holder.fullScreenClickAction = fullScreenClickAction
        holder.seekBarChangedAction = seekBarChangedAction
        holder.userClickAction = userClickAction
        holder.followClickAction = followClickAction
        holder.likeClickAction = likeClickAction
        holder.commentClickAction = commentClickAction
        holder.shareClickAction = shareClickAction
        holder.tagClickAction = tagClickAction
        holder.videoBackAction = videoBackAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<VideoCard>, actualPosition: Int) {
        // Item and position are assigned on every bind, so a recycled holder shows the card at its
        // new position.
        holder.item = items[actualPosition]
        holder.position = actualPosition

        // With 10 items, binding position 9 calls loadMoreAction; this runs on each bind of the
        // last row, so scrolling it back into view can fire it again, and a null action is
        // skipped.
        if (actualPosition == items.size - 1) {
            loadMoreAction?.action()
        }
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

}
