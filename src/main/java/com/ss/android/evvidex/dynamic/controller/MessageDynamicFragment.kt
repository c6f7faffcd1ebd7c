/*
 * Shows a header of four count badges (messages, followers, likes, comments) above a paged list of
 * news events, with pull-to-refresh and load-more. Every load first fetches the totals with
 * UserMessageApi.getNewsTotal and stores them in the shared AccountRedDotInfo, then requests the
 * first or the next events page. The LiveData observer on AccountRedDotInfo redraws the badges
 * whenever that instance is published. newEventCount carries the new-event total from the totals
 * call to the next first-page response, and the loading flag keeps at most one events request
 * running.
 */
package com.ss.android.evvidex.dynamic.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.UserMessageApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.dynamic.model.NewsEventAdapter
import com.ss.android.evvidex.dynamic.model.NewsEventsResultModel
import com.ss.android.evvidex.dynamic.model.NewsTotalResultModel
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

@PageName(value = "page_msg_dynamic")
class MessageDynamicFragment : BaseFragment() {

    private lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView

    /**
     * Last page loaded: 0 before any load, set to 1 by a first page and incremented by each next
     * page. Example: after the first page and two more, it is 3 and the next request asks for page
     * 4.
     */
    private var pageIndex = 0
    /**
     * Set in begin() and cleared in end() of events requests, and both page requests return early
     * while it is set. A pull-to-refresh made during a load-more is therefore dropped, and its
     * spinner is cleared by the running request's end().
     */
    private var loading = false

    private lateinit var eventAdapter: NewsEventAdapter
    private lateinit var headerView: View

    private lateinit var messageCountView: TextView
    private lateinit var followerCountView: TextView
    private lateinit var likeCountView: TextView
    private lateinit var commentCountView: TextView

    /**
     * Copied from each totals response and not reset after use, so a later first page flags items
     * again until a new totals response overwrites it.
     */
    private var newEventCount = 0

    private fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewByIdCompat(R.id.srl) as SwipeRefreshLayout
        // Without scaling, the refresh spinner travels from 0 to 300 px below the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 300)
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_1)
        recyclerView = view.findViewByIdCompat(R.id.rv) as RecyclerView
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        bindViews(view)
        // Pull-to-refresh skips refresh() because the layout already shows its own spinner.
        swipeRefreshLayout.setOnRefreshListener { loadEventsWithDotInfo(isLoadingMore = false) }
        // Rows without layout params, such as the header inflated with a null root below, get full
        // width and wrapped height from this override.
        recyclerView.layoutManager = object : androidx.recyclerview.widget.LinearLayoutManager(activity) {
            override fun generateDefaultLayoutParams(): androidx.recyclerview.widget.RecyclerView.LayoutParams {
                return androidx.recyclerview.widget.RecyclerView.LayoutParams(
                        androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT
                        , androidx.recyclerview.widget.RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }

        val adapter = NewsEventAdapter(this)

        // The load-more footer is added only while the fragment has an activity.
        activity?.let { LoadMoreView(it) }?.let {
            it.setExcludeTabView(true)
            adapter.addLoadMoreView(it)
        }

        // Throws if the fragment is detached at this point.
        headerView = activity!!.layoutInflater.inflate(R.layout.review_layout_header, null, false)
        bindHeaderViews()
        adapter.addHeaderView(headerView)

        // Ignored while the list is empty, for example before the first page arrives or after an
        // empty first page.
        adapter.loadMoreAction = Action1<String> {
            if (adapter.items.size != 0) {
                loadEventsWithDotInfo(isLoadingMore = true)
            }
        }
        // Event items open EventPageActivity and all others open TagPageActivity, both with the
        // item's tagId and tagName. A new item then loses its flag.
        adapter.setInnerClickAction { newsEventViewHolder ->
            val item = newsEventViewHolder.item ?: return@setInnerClickAction
            if (item.isEventType) {
                startActivity(EventPageActivity.createIntent(pageName, item.tagId, item.tagName).setClass(activity as Context?, EventPageActivity::class.java))
            } else {
                val intent = TagPageActivity.createIntent(pageName, item.tagId, item.tagName)
                intent.setClass(activity, TagPageActivity::class.java)
                startActivity(intent)
            }

            if (newsEventViewHolder.item != null && newsEventViewHolder.item!!.isNew) {
                newsEventViewHolder.item!!.isNew = false
                // After 500 ms the row is redrawn at its list index plus the header count.
                // Example: index 2 with one header gives position 3. If the item is gone, indexOf
                // gives -1, and with one header that is 0, which the check skips.
                headerView.postDelayed({
                    val i = adapter.items.indexOf(newsEventViewHolder.item) + adapter.headerViewCount
                    if (i > 0 && i < adapter.items.size + adapter.headerViewCount) {
                        adapter.notifyItemChanged(i)
                    }
                }, 500)
            }
        }
        recyclerView.adapter = adapter
        eventAdapter = adapter
    }

    /**
     * Each click handler opens its screen with the same transition. It then zeroes the matching
     * total and publishes AccountRedDotInfo, so the observer hides that badge. Only the message
     * entry skips the non-empty userId check.
     */
    private fun bindHeaderViews() {
        headerView.findViewByIdCompat(R.id.message_layout)?.setOnClickListener {
            IntentUtils.startNotifyListActivity(activity, pageName)
            activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)

            val accountRedDotInfo = AccountRedDotInfo.getInstance()
            accountRedDotInfo.notifyTotal = 0
            AccountRedDotInfo.updateInstance(accountRedDotInfo)
        }

        headerView.findViewByIdCompat(R.id.follower_layout)?.setOnClickListener {
            val userId = AccountManager.instance().userId
            if (!TextUtils.isEmpty(userId)) {
                IntentUtils.startFollowListActivity(activity, userId, 1, pageName)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)

                val accountRedDotInfo = AccountRedDotInfo.getInstance()
                accountRedDotInfo.followersTotal = 0
                AccountRedDotInfo.updateInstance(accountRedDotInfo)
            }
        }

        headerView.findViewByIdCompat(R.id.dynamic_page_rl_comment)?.setOnClickListener {
            val userId = AccountManager.instance().userId
            if (!TextUtils.isEmpty(userId)) {
                val intent = Intent(activity, UserCommentActivity::class.java)
                intent.putExtra("referer", pageName)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                val accountRedDotInfo = AccountRedDotInfo.getInstance()
                accountRedDotInfo.commentsTotal = 0
                AccountRedDotInfo.updateInstance(accountRedDotInfo)
            }
        }

        headerView.findViewByIdCompat(R.id.like_layout)?.setOnClickListener {
            val userId = AccountManager.instance().userId
            val accountRedDotInfo = AccountRedDotInfo.getInstance()
            if (!TextUtils.isEmpty(userId)) {
                val intent = Intent(activity, FavoritesActivity::class.java)
                // The count is read before it is zeroed below.
                intent.putExtra("like_count", accountRedDotInfo.favoriteTotal)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)

                accountRedDotInfo.favoriteTotal = 0
                AccountRedDotInfo.updateInstance(accountRedDotInfo)
            }
        }

        // The header layout must contain these four views, because a missing view fails the cast.
        messageCountView = headerView.findViewByIdCompat(R.id.message_count) as TextView
        followerCountView = headerView.findViewByIdCompat(R.id.follower_count) as TextView
        commentCountView = headerView.findViewByIdCompat(R.id.dynamic_page_tv_dot) as TextView
        likeCountView = headerView.findViewByIdCompat(R.id.tv_like_count) as TextView
    }

    /**
     * Called from onResume, so the tip hides after the user enables notifications in system
     * settings and returns.
     */
    private fun updateNotificationTip() {
        val tipLayout = headerView.findViewByIdCompat(R.id.notification_tip_layout)
        val notificationEnabled = AppUtil.getAppNotificationsEnabled()
        val tipInfo = AppSettingManager.instance().appTipInfo
        if (!notificationEnabled) {
            // show the push hint again at most once every seven days
            if (System.currentTimeMillis() - AppSettingManager.instance().appTipInfo.showPushSwitchHit > 7 * 24 * 60 * 60 * 1000) {
                // Example: closed at time T, the tip shows again only after T + 604,800,000 ms.
                // The open button records no time, so the tip stays until it is closed or
                // notifications are enabled.
                tipLayout?.visibility = View.VISIBLE
                tipLayout?.let {
                    it.findViewById<ImageView>(R.id.iv_notification_close).noDoubleClick {
                        tipLayout.visibility = View.GONE
                        tipInfo.showPushSwitchHit = System.currentTimeMillis()
                        AppSettingManager.instance().modifyAppTip(tipInfo)
                        LogFacade.pushHintAction(false, pageName)
                    }
                    it.findViewById<Button>(R.id.iv_notification_open).noDoubleClick {
                        AppUtil.openAppNotificationSetting(activity as Activity?)
                        LogFacade.pushHintAction(true, pageName)
                    }
                }
            }
        } else {
            tipLayout?.visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_message_dynamic
    }

    override fun firstLoad() {
        refresh()
    }

    override fun addObservers() {
        // Bound to the fragment's lifecycle, so it fires on each updateInstance only while the
        // fragment is active.
        AccountRedDotInfo.getLiveInstance().observe(this, androidx.lifecycle.Observer {
            onInfoChanged(it)
        })
    }

    private fun onInfoChanged(info: AccountRedDotInfo?) {
        if (info != null) {
            setCountText(messageCountView, info.notifyTotal)
            setCountText(followerCountView, info.followersTotal)
            setCountText(likeCountView, info.favoriteTotal)
            setCountText(commentCountView, info.commentsTotal)
        }
    }

    override fun onResume() {
        super.onResume()
        updateNotificationTip()
    }

    fun refresh() {
        swipeRefreshLayout.isRefreshing = true
        loadEventsWithDotInfo(isLoadingMore = false)
    }

    /**
     * onDone runs from end(), so events load even when the totals call fails, and newEventCount
     * then keeps its previous value.
     */
    private fun loadEventsWithDotInfo(isLoadingMore: Boolean) {
        loadDotInfo {
            if (isLoadingMore) {
                requestNextPage()
            } else {
                requestFirstPage()
            }
        }
    }

    private fun requestFirstPage() {
        if (loading) {
            return
        }

        // Page numbers start at 1, so a refresh always asks for page 1 whatever pageIndex holds.
        UserMessageApi.getNewsEvents(1, object : JsonResponseHandler<NewsEventsResultModel>() {
            override fun begin() {
                loading = true
            }

            override fun success(data: NewsEventsResultModel) {
                pageIndex = 1
                eventAdapter.setItems(data.eventList)
                eventAdapter.setNoMoreData(data.eventList.size == 0)

                // New flags are set before notifyDataSetChanged so they show in this redraw.
                // Example: newEventCount 5 with 3 items flags items 0 to 2, and the size check
                // prevents an index error.
                if (newEventCount > 0) {
                    for (i in 0 until newEventCount) {
                        if (i < data.eventList.size) {
                            data.eventList[i].isNew = true
                        }
                    }
                }

                eventAdapter.notifyDataSetChanged()
            }

            // Runs after success or failure, so loading and the spinner are always cleared.
            override fun end(result: IResult) {
                loading = false
                swipeRefreshLayout.isRefreshing = false
            }

            // The error state keeps the current items and pageIndex.
            override fun failed(r: FailedResult) {
                eventAdapter.setError(true)
            }

            // Ties the request callbacks to this fragment's page lifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@MessageDynamicFragment
            }
        })
    }

    private fun requestNextPage() {
        if (loading) {
            return
        }

        // pageIndex grows only on success, so a failed page is asked for again on the next
        // load-more.
        UserMessageApi.getNewsEvents(pageIndex + 1, object : JsonResponseHandler<NewsEventsResultModel>() {
            override fun begin() {
                loading = true
            }

            override fun success(data: NewsEventsResultModel) {
                pageIndex += 1
                eventAdapter.addItems(data.eventList)
                // An empty page ends load-more.
                eventAdapter.setNoMoreData(data.eventList.size == 0)
                eventAdapter.notifyDataSetChanged()

            }

            override fun end(iResult: IResult) {
                loading = false
                swipeRefreshLayout.isRefreshing = false
            }

            override fun failed(r: FailedResult) {
                eventAdapter.setError(true)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@MessageDynamicFragment
            }

        })
    }

    private fun loadDotInfo(onDone: () -> Unit) {
        UserMessageApi.getNewsTotal(object : JsonResponseHandler<NewsTotalResultModel>() {
            override fun success(data: NewsTotalResultModel) {
                // The new-event total is moved into newEventCount and zeroed in the shared
                // instance before it is published, so observers see no pending new events.
                val accountRedDotInfo = AccountRedDotInfo.getInstance().updateFromApiResultModel(data)
                newEventCount = accountRedDotInfo.newEvents
                accountRedDotInfo.newEvents = 0
                AccountRedDotInfo.updateInstance(accountRedDotInfo)
            }

            override fun end(iResult: IResult) {
                // super.end runs before onDone, so the base handler finishes before any events
                // request starts.
                super.end(iResult)
                onDone()
            }
        })
    }

    /**
     * INVISIBLE hides the badge but keeps its space. Example: 0 hides it, 42 shows "42" and 150
     * shows "99+".
     */
    private fun setCountText(tv: TextView, count: Int){
        when {
            count <= 0 -> tv.visibility = View.INVISIBLE
            count > 99 -> {
                tv.visibility = View.VISIBLE
                tv.text = "99+"
            }
            else -> {
                tv.visibility = View.VISIBLE
                tv.text = count.toString()
            }
        }
    }
}
