/*
 * Shows a search recommendation panel: a header of event and tag chips above a paged list of
 * ranked users, where each user row has follow and medal actions. Construction inflates the layout
 * and starts the first rank request. `bind` then supplies the activity, fragment, page names and
 * handler, and builds the adapter once, attaching the header and listeners. Rank pages go from
 * `loadData` through `handleResponse` into `appendUsers`, guarded by the shared `loading` flag and
 * advanced through the `pager` field. Follow taps flip the row at once, send the change to the
 * server and undo it on a null result, while `onFollowEvent` applies outside follow changes to
 * matching rows.
 */
package com.ss.android.evvidex.find.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.SearchApi
import com.bytedance.bdtracker.SearchLoadMoreView
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.common.utility.collection.WeakHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.WordWrapView
import com.ss.android.evvidex.find.controller.SearchFragment
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.find.model.FindResultModel
import com.ss.android.evvidex.find.model.HotSearchAuthorResponseModel
import com.ss.android.evvidex.find.model.SearchHotUserListAdapter
import com.ss.android.evvidex.medal.controller.CameraMedalActivity
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

class SearchRecommendView : ConstraintLayout {

    /**
     * Called with the `tagId` of a tapped chip whose event is not an event type; taps do nothing
     * while it is null.
     */
    var tagClickAction: Action1<String>? = null
    /**
     * Called with the `tagId` of a tapped event-type chip.
     */
    var eventClickAction: Action1<String>? = null
    /**
     * Called with the `SiteEntity` of a tapped user row; taps on items that are not `SiteEntity`
     * are ignored.
     */
    var userClickAction: Action1<SiteEntity>? = null
    private var loadMoreView: LoadMoreView? = null
    private lateinit var headerView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var wordWrapView: WordWrapView
    /**
     * Created in `bind`, so it is null before then, and every use goes through safe calls.
     */
    var mAdapter: SearchHotUserListAdapter? = null
    private var activity: FragmentActivity? = null
    private var weakHandler: WeakHandler? = null
    var model: FindResultModel? = null
    private var fragment: BaseFragment? = null
    /**
     * True while a rank request is in flight; `loadData` returns at once while it is set.
     */
    private var loading = false
    private var pageName: String? = null
    private var pageRefer: String? = null
    /**
     * Paging position for load-more requests. The first load uses its own fresh `Pager`, and this
     * one is reset after that load succeeds, then advanced after each non-empty load-more page.
     */
    private var pager = Pager()

    /**
     * Each constructor inflates the same layout, looks up the views and starts the first rank
     * request, so that request begins before `bind` has supplied a fragment or adapter.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_find_default_view, this)
        initViews()
        loadInitialData()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_find_default_view, this)
        initViews()
        loadInitialData()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_find_default_view, this)
        initViews()
        loadInitialData()
    }

    /**
     * The header is inflated against the recycler view for its layout params but not attached;
     * `bind` later adds it as the adapter header, so the chip area scrolls with the user list.
     */
    private fun initViews() {
        recyclerView = findViewById(R.id.user_recyclerview)
        val layoutInflater = LayoutInflater.from(context)
        headerView = layoutInflater.inflate(R.layout.search_find_default_header_view, recyclerView, false)
        wordWrapView = headerView.findViewById(R.id.tag_wordwrapview)
    }

    private fun loadInitialData(){

        // Not a load-more request, so `loadData` builds a fresh `Pager` for it.
        loadData(false)
    }

    /**
     * Stores the host references that the listeners and request callbacks read later. The adapter,
     * header and listeners are set up only while `mAdapter` is null, so a second `bind` refreshes
     * the references without adding another header or scroll listener.
     */
    fun bind(activity: FragmentActivity?, baseFragment: BaseFragment, pageLifecycle: PageLifecycle, pageName: String,
             pageRefer : String , handler: WeakHandler){
        this.activity = activity
        this.fragment = baseFragment
        this.pageName = pageName
        this.pageRefer = pageRefer
        this.weakHandler = handler

        if(mAdapter == null){
            initAdapter(pageLifecycle,pageName)
            mAdapter?.addHeaderView(headerView)
            recyclerView.adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    val item: SiteEntity? = adapter?.getItem(position) as? SiteEntity
                    item?.let { userClickAction?.action(item) }
                }
            })
            // Posts `SearchFragment.hideInputWhat` to the host handler each time a drag starts,
            // not when the list settles or goes idle.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        weakHandler?.sendEmptyMessage(SearchFragment.hideInputWhat)
                    }
                }
            })
        }
    }

    /**
     * A null model hides the chip area; a model whose list is null or empty is hidden by
     * `renderEventTags` instead.
     */
    fun showEvents(model : EventResultModel?){
        if(model == null){
            wordWrapView.visibility = View.GONE
        }else{
            renderEventTags(model.eventList)
        }
    }

    /**
     * Only the first row whose `site_id` equals the event's `userId` is changed, then the loop
     * stops. With no adapter or no match nothing changes, and a full refresh is used because the
     * row position is not tracked.
     */
    fun onFollowEvent(event: UserFollowStateEvent){
        val followState = event.followState
        val mData = mAdapter?.data
        if(mData != null){
            val userId = event.userId
            for(entity in mData){
               if(entity != null){
                   if(userId == entity.site_id) {
                       entity.is_following = followState
                       mAdapter?.notifyDataSetChanged()
                       break
                   }
               }
            }

        }
    }

    /**
     * Rebuilds the chip area from scratch on each call: old chips are removed, one `TextView` per
     * event is inflated from the application context, and all of them are handed to the
     * `WordWrapView` in one call. For example, a list with two events and one tag gives three
     * chips, two wired to `eventClickAction` and one to `tagClickAction`.
     */
    private fun renderEventTags(eventList: ArrayList<EventModel>?) {
        if(eventList != null && !eventList.isEmpty()){
            wordWrapView.visibility = View.VISIBLE
            wordWrapView.removeAllViews()
            val views = ArrayList<View>()

            for(i in eventList.indices){
                val eventModel = eventList.get(i)
                val view = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.lable_3_layout, null) as TextView
                view.text = eventModel.tagName
                if(eventModel.isEventType()){
                    // 活动
                    view.setOnClickListener(object : OnClickListener{
                        override fun onClick(v: View?) {
                            eventClickAction?.action(eventModel.tagId)
                        }
                    })
                }else{
                    // 标签
                    view.setOnClickListener(object : OnClickListener{
                        override fun onClick(v: View?) {
                            tagClickAction?.action(eventModel.tagId)
                        }
                    })
                }
                views.add(view)
            }
            wordWrapView.addViewList(views)
        }else{
            wordWrapView.visibility = View.GONE
        }
    }

    /**
     * Adds the page after the rows already in the adapter's data list and then refreshes every
     * row; nothing is added while `mAdapter` is null.
     */
    private fun appendUsers(users: ArrayList<SiteEntity>, searchWord: String) {
       val mdata =  mAdapter?.data
        mdata?.addAll(users)
        mAdapter?.notifyDataSetChanged()
    }

    private fun initAdapter(lifecycle: PageLifecycle, pageName: String) {
        mAdapter = SearchHotUserListAdapter(context, lifecycle,pageName)
        mAdapter?.setEnableLoadMore(true)

        loadMoreView = SearchLoadMoreView()
        mAdapter?.setLoadMoreView(loadMoreView)

        // A request is sent only once the list has rows, so the load-more trigger on an empty list
        // does not page ahead of the first load.
        mAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                val mData = mAdapter?.data
                val mDataSize = mData?.size ?: 0
                if(mDataSize > 0){
                    loadData(true)
                }
            }
        },recyclerView)

        mAdapter?.setFollowClickAction(object : Action1<SearchHotUserViewHolder> {
            override fun action(viewHolder: SearchHotUserViewHolder) {
                val entity = viewHolder.getItem()
                entity?.let {
                    if (AccountManager.instance().isLogin()) {
                        // The new state is written to the entry and its row before the server
                        // call, and `updateSiteFollowState` reverses it if the call returns a null
                        // result.
                        val isFollow = !entity.is_following
                        entity.is_following = isFollow
                        viewHolder.updateFollow(entity.is_following, entity.is_follower)
                        updateSiteFollowState(isFollow, entity)

                        // A follow is logged as "Y" with source "rem", and an unfollow as "N" with
                        // an empty source.
                        val followType = if (isFollow) "Y" else "N"
                        val source = if (isFollow) "rem" else ""

                        LogFacade.follow(entity.site_id, followType, source, pageName, pageRefer)
                    } else {
                        // When not logged in, the login screen opens with a bottom slide-in
                        // transition and the follow state stays as it was; without an activity
                        // nothing happens.
                        activity?.let {
                            IntentUtils.startLoginStartActivity(it, pageName, pageName, null)
                            it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        }
                    }
                }
            }
        })

        mAdapter?.setMedalClickAction(object : Action1<String> {
            override fun action(userId: String) {
                // Opens the medal screen from the fragment for the tapped user id.
                if (activity != null) {
                    fragment?.startActivity(CameraMedalActivity.createIntent(activity!!, fragment!!, userId))
                }
            }
        })
    }

    /**
     * Sends the change only when the entry has a `site_id` and a fragment is bound. On a null
     * result the earlier toggle is reversed and the list refreshed. Otherwise a toast is shown and
     * both a `UserFollowStateEvent` and a `UserSiteUpdateEvent` are posted on the default
     * `EventBus`.
     */
    private fun updateSiteFollowState(isFollow: Boolean, entity: SiteEntity) {
        entity.site_id?.let { siteId ->
            val pageName = pageName ?: ""
            fragment?.let {
                UserApi.followFromFragment(it, isFollow, siteId, pageName) { objectResultModel: ContributionModel? ->
                    if (objectResultModel == null) {
                        entity.is_following = !isFollow
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        ToastUtils.showCenter(objectResultModel.isShowPoint())
                        EventBus.getDefault().post(UserFollowStateEvent(isFollow, siteId, pageName))
                        EventBus.getDefault().post(UserSiteUpdateEvent())
                    }
                }
            }
        }


    }

    /**
     * Requests one page of 10 users from the "daily-rank" list. A call made while another request
     * is in flight is dropped, not queued.
     */
    private fun loadData(isLoadmore: Boolean){
        if(loading){
            return
        }
        loading = true
        // The first load uses a fresh `Pager`, so the shared `pager` changes only once a page has
        // arrived.
        val requestPager = if(isLoadmore) pager else Pager()

        SearchApi.getUsersRank(requestPager,10,"daily-rank",object : JsonResponseHandler<HotSearchAuthorResponseModel>(){
            // Ties the request to the fragment's lifecycle; this is null until `bind` has supplied
            // a fragment.
            override fun lifecycle(): PageLifecycle? {
                return fragment as PageLifecycle?
            }

            override fun success(responseModel: HotSearchAuthorResponseModel) {
                handleResponse(responseModel)
            }

            private fun handleResponse(model : HotSearchAuthorResponseModel){
                if(model.data.userList == null || model.data.userList.isEmpty()){
                    // An empty page with rows already shown marks the list as finished, so no
                    // further load-more calls come; with no rows it only ends the loading footer.
                    if((mAdapter?.data?.size ?: 0) > 0){
                        mAdapter?.loadMoreEnd()
                    }else{
                        mAdapter?.loadMoreComplete()
                    }
                }else{
                    appendUsers(model.data.userList, pageName ?: "")
                    if(isLoadmore){
                        // Here `requestPager` is the same object as `pager`, so the page number
                        // logged below is read after `next(0)` has run.
                        pager.next(0)
                        LogFacade.feedAction("loadmore", requestPager.page.toString(), "", pageName,  pageRefer)
                    }else{
                        // A first load resets the shared `pager`, so later load-more requests
                        // continue from the reset position.
                        pager.reset(0)
                    }

                    mAdapter?.loadMoreComplete()
                }
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                // Shows the load-more footer as failed; `loading` is still released only in `end`.
                mAdapter?.loadMoreFail()
            }

            override fun end(result: IResult) {
                super.end(result)
                // The only place `loading` is released; until `end` runs, every `loadData` call
                // returns early.
                loading = false
            }

        })

    }

}
