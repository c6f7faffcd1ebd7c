/*
 * Shows a list of recommended users as site cards, picking a site-scoped or a general
 * recommendation request from the "type" and "site_id" arguments read in onCreate. The base list
 * class triggers loads through fetchData, whose handler passes the returned users to handleSuccess
 * and the final result to handleResult. Item child clicks either flip a follow button at once or
 * open that user's page. The fragment listens on EventBus from onViewCreated until onDestroyView,
 * so follow changes posted by this screen or by any other subscriber source update the matching
 * card in place.
 */
package com.ss.android.evvidex.mine.controller

import com.ss.android.evvidex.common.model.bean.SiteCard
import com.chad.library.adapter.base.BaseViewHolder
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.RecommendUsersResultModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.mine.model.RecommendUsersAdapter
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.PageLifecycle
import platform.http.result.IResult

@PageName("rem_list")
class RecommendPhotographersFragment : BaseRecyclerListFragment<SiteCard, BaseViewHolder, RecommendUsersAdapter>() {

    /**
     * Starts as the general recommendation type, and onCreate overwrites it with the "type"
     * argument whenever arguments exist.
     */
    private var listType = recommendUserType
    /**
     * Stays empty unless the arguments carry "site_id". A blank value makes fetchData use the
     * general request even when the type is the site type.
     */
    private var siteId: String = ""

    override fun createAdapter(): RecommendUsersAdapter = this.newRecommendUsersAdapter()

    fun newRecommendUsersAdapter() = RecommendUsersAdapter(this, activity, pageName)

    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(recyclerView.context)

    override fun firstLoad() = loadData(false)

    /**
     * Ignores the post id and position and simply repeats the initial load.
     */
    override fun reLoad(topPostId: String, position: String) = loadData(false)

    /**
     * Only the site-scoped request gets the pager's page number, and the general request is sent
     * without paging.
     */
    override fun fetchData(pager: Pager, loadMore: Boolean) {
        val responseHandler = object : JsonResponseHandler<RecommendUsersResultModel>() {
            override fun success(o: RecommendUsersResultModel) {
                handleRecommendUsers(o)
            }

            // Binds the request to this fragment's page lifecycle.
            override fun lifecycle(): PageLifecycle? = this@RecommendPhotographersFragment

            fun handleRecommendUsers(resultModel: RecommendUsersResultModel) {
                // Forwards the loadMore flag captured from the enclosing fetchData call together
                // with the returned user list.
                handleSuccess(loadMore, 0, resultModel.recommendUserModelList)
            }

            override fun end(iResult: IResult) {
                handleResult(iResult)
            }
        }
        // Example: type "recommend_site" with site id "42" calls getSiteRecommendUsers. The same
        // type with a blank id, or any other type, calls getRecommendUsers.
        if (listType == recommendSiteType && siteId.isNotBlank()) {
            UserApi.getSiteRecommendUsers(siteId, pager.page, responseHandler)
        } else {
            UserApi.getRecommendUsers(responseHandler)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both the list type and the site id keep their defaults.
        arguments?.let {
            listType = it.getString("type")
            if (it.containsKey("site_id")) {
                siteId = it.getString("site_id")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clicks are routed by view id. The follow CheckedTextView toggles following, and the item
        // layout opens the user page. Any other child id is ignored.
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // If no item exists at the position, the click is skipped.
                mAdapter.getItem(position)?.let {
                    if (view is CheckedTextView && view.id == R.id.ctv_user_follow) {
                        toggleFollow(it as SiteEntity, view)
                    } else if (view.id == R.id.recommend_user_item_layout) {
                        activity?.let { ctx ->
                            IntentUtils.startUserPageActivity(ctx, it.site_id, pageName)
                        }
                    }
                }
            }
        })
        // Paired with the unregister in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this)
    }

    fun onEventMainThread(fse: UserFollowStateEvent) {
        // Only the first card whose site_id matches the event's user id is updated.
        mAdapter.data.find { it.site_id == fse.userId }?.let { userSiteCard ->
            if (userSiteCard.is_following != fse.followState) {
                userSiteCard.is_following = fse.followState
                mAdapter.let { adapter ->
                    adapter.notifyItemChanged(adapter.data.indexOf(userSiteCard))
                }
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * When logged out, this opens the login screen with a bottom slide animation and leaves the
     * card unchanged. When logged in, it flips the model and button before the request, and the
     * callback either restores them or broadcasts the change.
     */
    private fun toggleFollow(site: SiteEntity, v: CheckedTextView) {
        if (!AccountManager.instance().isLogin) {
            activity?.run {
                IntentUtils.startLoginStartActivity(this, pageName, pageName, null)
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        } else {
            // Example: is_following false gives follow true, so the button becomes checked with
            // getFollowText(true, is_follower).
            val follow = !site.is_following
            site.is_following = follow
            v.isChecked = follow
            v.text = Utils.getFollowText(follow, site.is_follower)
            UserApi.followFromFragment(this, follow, site.site_id, pageName) {
                // A null result means the request failed, so the model flag and the button go
                // back to their previous state.
                if (it == null) {
                    site.is_following = !follow
                    v.isChecked = !follow
                    v.text = Utils.getFollowText(!follow, site.is_follower)
                } else {
                    ToastUtils.showCenter(it.isShowPoint())
                    // Posts a general site update, then the follow state event carrying the new
                    // state, site id and page name, which reaches onEventMainThread in every
                    // registered subscriber.
                    EventBus.getDefault().post(UserSiteUpdateEvent())
                    val siteId = site.site_id
                    EventBus.getDefault().post(UserFollowStateEvent(follow, siteId, pageName))
                }
            }
            //埋点
            LogFacade.follow(site.site_id, if (follow) "Y" else "N", "rem_list", pageName, pageRefer)
        }
    }

    companion object {

        /**
         * These values are compared against the "type" argument.
         */
        val recommendUserType = "recommend_user"
        val recommendSiteType = "recommend_site"
    }
}
