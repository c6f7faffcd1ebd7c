package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.TextHolder
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.main.controller.HomeFragmentNew
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

/**
 * A feed page of the home tabs: its list, adapter and pager. loadFeed starts a request
 * (requestFeedList by default); feed events from EventBus reach the onFeedEvent hooks.
 */
abstract class BaseFeedListFragment<T : BaseFeedListAdapter> : BaseHomeFragment() {

    var recyclerView: RecyclerView? = null

    val pager = Pager()

    /** Set when the open comment list must be loaded again before it is shown. */
    var isNeedsRefresh = false

    /** True while the page is a tab of the home page, under its header. */
    val isInHomeFragment: Boolean
        get() = parentFragment is HomeFragmentNew

    val feedListAdapter: T by lazy { createFeedAdapter() }

    abstract fun createFeedAdapter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Reports how long each feed item stays the most visible one. */
    open fun initStayTimeListener() {
        recyclerView?.addOnScrollListener(FeedScrollItemStayTimeListener())
    }

    open fun loadFeed(loadMore: Boolean, position: String) {
        requestFeedList(loadMore, position)
    }

    open fun requestFeedList(loadMore: Boolean, position: String) {
    }

    /** Opens the pictures of a post; false when nothing was opened. */
    open fun markImageViewed(postCard: PostCard, imageId: String, items: MutableList<FeedCard>, position: Int): Boolean {
        return false
    }

    open fun onMorePostShown(post: PostCard) {
    }

    open fun initUserFunctions() {
    }

    open fun initLoadMore() {
    }

    open fun onFeedEvent(event: CircleWorkTopEvent) {
    }

    open fun onFeedEvent(event: PostStarEvent) {
    }

    open fun onFeedEvent(event: TextHolder) {
    }

    fun onEventMainThread(event: CircleWorkTopEvent) {
        onFeedEvent(event)
    }

    fun onEventMainThread(event: PostStarEvent) {
        onFeedEvent(event)
    }

    fun onEventMainThread(event: TextHolder) {
        onFeedEvent(event)
    }

    /**
     * Handles the delete request for one blog and posts PostDeleteEvent only after the user
     * confirms the follow-up dialog.
     */
    inner class DeleteBlogHandler(private val blogId: String) : JsonResponseHandler<DeleBlogResultEntity>() {
        override fun success(data: DeleBlogResultEntity) {
            showDeleteConfirm(data)
        }

        override fun begin() {
            mDialogFactory.showProgressDialog("正在删除", true)
        }

        override fun end(result: IResult) {
            // Closes the progress dialog opened in begin.
            mDialogFactory.dissProgressDialog()
        }

        fun showDeleteConfirm(data: DeleBlogResultEntity) {
            TCDialogs.showDeleteBlogLorrirenKeepHint(this@BaseFeedListFragment as PageLifecycle) {
                // The event fires from the dialog callback, so nothing is posted if the user
                // dismisses the hint.
                EventBus.getDefault().post(
                    PostDeleteEvent(blogId)
                )
            }
        }
    }
}
