/*
 * Shows user and group search results in a list and reloads it whenever the search key changes.
 * Setting searchKey calls firstLoad, which calls reloadData with a fresh Pager. Load-more requests
 * reuse the shared pager, and any response for a key that has since changed is dropped. initView
 * binds recyclerView in onCreateView before initAdapter attaches the adapter in onViewCreated. Row
 * taps open a group or user page. Follow taps update the row at once, then send the request and
 * restore the old state if the result is null.
 */
package com.ss.android.evvidex.find.controller

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.SearchApi
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.find.model.SearchSiteResultModel
import com.ss.android.evvidex.find.model.SearchUserAdapter
import com.ss.android.evvidex.find.view.SearchUserViewHolder
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

@PageName("tab_search_users")
class SearchUserListFragment : BackHandledFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SearchUserAdapter
    /**
     * Set back to false when any search request ends, whether it succeeded or failed.
     */
    var isRefreshing = false

    /**
     * Paging cursor shared by load-more requests; next advances it after a load-more succeeds, and
     * reset restarts it after a first load succeeds.
     */
    val pager: Pager = Pager()

    var searchKey = ""
        set(pSearchKey) {
            // Assigning the same key again does nothing, so no duplicate search is sent; any
            // different key, including an empty one, starts a first load.
            if(pSearchKey == field) {
                return
            }
            field = pSearchKey
            firstLoad()
        }

    private fun initView(rootView: View) {

        // Pull-to-refresh is turned off, so the list reloads only on a key change or a load-more.
        if(rootView is SwipeRefreshLayout) {
            (rootView as SwipeRefreshLayout).isEnabled = false
        }

        recyclerView = rootView.findViewById(R.id.common_recyclerview)
        recyclerView.setBackgroundResource(R.color.sezhi_2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates getLayoutResId; a null view is turned into a TypeCastException
        // here.
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: throw TypeCastException("null cannot be cast to non-null type android.view.View")
        initView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
    }

    fun initAdapter() {
        adapter = SearchUserAdapter(this, pageName)

        // LoadMoreView needs a Context, so the footer is not added while no activity is attached.
        val loadMoreView = if (activity != null) LoadMoreView(activity as Context) else null

        loadMoreView?.setExcludeTabView(true)

        if (loadMoreView != null) {
            adapter.addLoadMoreView(loadMoreView)
        }

        adapter.loadMoreAction = Action1 {
            // Load-more asks for the next page only when something is already listed, so an empty
            // result never pages further.
            if (adapter.items.size != 0) {
                reloadData(true)
            }
        }

        adapter.clickAction = Action1 { holder: SearchUserViewHolder ->
            holder.item?.let { item ->
                if (holder.isGroup(item.type)) {
                    // Group rows open the photography group page only when the "app_rn_setting"
                    // preference is true, and send logged-out users to login; otherwise they open
                    // the user page like any other row.
                    if (AppSettingManager.instance().preference.getBoolean("app_rn_setting", false)) {

                        // 摄影圈
                        if (!AccountManager.isLogin) {
                            IntentUtils.startLoginStartActivity(activity, pageName)
                        } else if (activity != null) {
                            val intent = PhotographyGroupActivity.newIntent(activity!!, item.siteId, this)
                            startActivity(intent)
                            LogFacade.clickGroupBtn(item.siteId, AccountManager.getUserId())
                        }


                    } else {
                        // 用户主页
                        val intent = UserPagerActivity.newIntent(activity, item.siteId, pageName, "")
                        startActivity(intent)
                    }

                } else {
                    // 用户主页
                    val intent = UserPagerActivity.newIntent(activity, item.siteId, pageName, "")
                    startActivity(intent)
                }
            }
        }


        adapter.followClickAction = Action1 { holder: SearchUserViewHolder ->
            holder.item?.let { item ->
                if (!AccountManager.instance().isLogin) {
                    IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                    activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    // The change is applied before the request is sent: the flag is flipped and
                    // the row redrawn first. For example, following false gives isOpen true, and
                    // the button shows followed at once.
                    val isOpen = !item.isFollowing
                    item.isFollowing = isOpen
                    holder.updateFollow(isOpen, item.isFollower)
                    updateSiteFollowState(isOpen, item)

                    // Logged as "Y" for a follow and "N" for an unfollow.
                    LogFacade.follow(item.siteId, if (isOpen) "Y" else "N", "", pageName, pageRefer)
                }
            }
        }

        recyclerView.adapter = adapter
    }

    override fun firstLoad() {
        reloadData(false)
    }

    private fun reloadData(isLoadMore: Boolean) {
        // Captures the key at request time so the callbacks can discard stale responses. For
        // example, after typing "a" then "ab", a late response for "a" is ignored.
        val requestKey = searchKey
        // A first load sends a new Pager so it starts from the beginning; the shared pager is
        // untouched until success.
        SearchApi.searchSites(if (isLoadMore) pager else Pager(), requestKey, object : JsonResponseHandler<SearchSiteResultModel>() {
            override fun success(response: SearchSiteResultModel) {
                if (requestKey != searchKey) {
                    return
                }
                if (isLoadMore) {
                    pager.next(response.beforeTimestamp)
                } else {
                    // First load: the pager restarts from the returned timestamp and old items are
                    // cleared before the new page is appended.
                    pager.reset(response.beforeTimestamp)
                    adapter.items.clear()
                }

                adapter.addItems(response.data.siteList)
                // An empty page marks the end of the data.
                adapter.setNoMoreData(response.data.siteList.size <= 0)
                adapter.notifyDataSetChanged()
            }

            // Ties the request to this fragment's lifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@SearchUserListFragment
            }

            override fun end(result: IResult) {
                isRefreshing = false
            }

            override fun failed(r: FailedResult) {
                // A failed first load empties the list so results of an earlier key are not shown;
                // a failed load-more keeps the current items.
                if (!isLoadMore && requestKey == searchKey) {
                    adapter.items.clear()
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun updateSiteFollowState(openFollow: Boolean, site: SiteModel) {
        UserApi.followFromFragment(this, openFollow, site.siteId, pageName) { contributionModel ->
            if (contributionModel == null) {
                site.isFollowing = !openFollow
                adapter.notifyDataSetChanged()
            } else {
                ToastUtils.showCenter(contributionModel.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                val mFollowStateEvent = UserFollowStateEvent(openFollow, site.siteId, pageName)
                EventBus.getDefault().post(mFollowStateEvent)
            }
        }

    }


    override fun getLayoutResId(): Int {
        return R.layout.common_recyclerview_refresh
    }

    override fun onBackPressed(): Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): SearchUserListFragment {
            val fragment = SearchUserListFragment()
            val bundle = newBundle(pageRefer)
            fragment.arguments = bundle
            return fragment
        }
    }

}
