/*
 * Base list of circles (TagModel rows) shown through CircleListAdapter, with load-more turned off
 * and a first load only while the page is visible. A row click opens the circle page, the follow
 * button or the circle owner's page. Follow changes go through TagApi; on success the row is
 * updated in place and a TagFollowEvent is posted on the default EventBus. Every registered list,
 * this one included, then syncs its matching row in onEventMainThread. Registration lasts from
 * onViewCreated to onDestroyView.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TagFollowEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.evvidex.topic.model.CircleListAdapter
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.TagInfoModel

import de.greenrobot.event.EventBus

import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action0

abstract class BaseCircleListFragment : BaseRecyclerListFragment<TagModel, BaseViewHolder, CircleListAdapter>() {
    override fun getPageRefer(): String {
        // Reads the "referer" argument, and gives an empty string when there are no arguments or
        // no such key.
        return if (arguments != null) arguments!!.getString("referer", "") else ""
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return createLinearLayoutManager()
    }

    override fun createAdapter(): CircleListAdapter {
        return createCircleAdapter()
    }

    open fun createLinearLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(recyclerView.context)
    }

    open fun createCircleAdapter(): CircleListAdapter {
        val circleListAdapter = CircleListAdapter(this, pageName)
        // The item is looked up through mAdapter, and a null item for the position skips the
        // click; each branch also needs an attached activity.
        circleListAdapter.setOnItemChildClickListener { _, view, position ->
           mAdapter.getItem(position)?.let { tagModel ->
                    when (view.id) {
                        R.id.tag_list_item_layout -> {
                            activity?.let { openTagPage(it, tagModel) }
                        }
                        R.id.ctv_tag_follow -> {
                            activity?.let { handleFollowClick(it, view, tagModel) }
                        }
                        R.id.tv_circle_manager -> {
                            activity?.let {
                                openOwnerPage(it, tagModel)
                                ButtonClickLogHelper.clickFollowCircle(pageName, "circle_owner")
                            }
                        }
                    }
                }
        }
        return circleListAdapter
    }

    private fun openTagPage(activity: FragmentActivity, model: TagModel) {
        activity.startActivity(TagPageActivity.createIntent(pageName, model.tagId.toString(), model.tagName))
    }

    private fun handleFollowClick(activity: FragmentActivity, v: View, model: TagModel) {
        val isUserLogin = AccountManager.instance().isLogin()
        if (isUserLogin) {
            // Private circles work through applications. With applyStatus NOT_JOIN the circle page
            // opens in apply mode instead of a request being sent, with JOINING a confirm dialog
            // comes first, and any other status does nothing.
            if (model.isPrivateCircle) {
                if (model.applyStatus == TagInfoModel.NOT_JOIN) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                    activity.startActivity(TagPageActivity.createIntent(pageName, model.tagId.toString(), model.tagName, startForApply = true))
                } else if (model.applyStatus == TagInfoModel.JOINING) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "not_join")
                    mDialogFactory.showLeaveCircleDialog(object: Action0 {
                        override fun action() {
                            // Runs only after the user confirms in the leave dialog.
                            updateFollowState(model, false)
                        }
                    })
                }
            } else {
                // The log label comes from the state before the toggle, so a followed circle logs
                // "not_join" and is then unfollowed.
                ButtonClickLogHelper.clickFollowCircle(pageName, if (model.isFollowing) "not_join" else "join")
                updateFollowState(model, !model.isFollowing)
            }
        } else {
            // Logged-out users are sent to login, and no follow request is sent.
            ButtonClickLogHelper.clickFollowCircle(pageName, "join")
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
        }
    }

    private fun openOwnerPage(activity: FragmentActivity, model: TagModel) {
        // siteId is null when there is no owner to show, and it is passed on as it is.
        val siteId = model.getShowOwner()?.siteId
        activity.startActivity(UserPagerActivity.newIntent(activity, siteId, pageName, referContentId))
    }

    override val isLoadMoreEnabled: Boolean
        get() = false

    override fun firstLoad() {
        // 需要在visible时候加载
        if (isVisibleToUser) {
            loadData(false)
        }
    }

    /**
     * Both arguments are ignored, and the whole list reloads.
     */
    override fun reLoad(topPostId: String, position: String) {
        loadData(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        firstLoad()
    }

    fun onEventMainThread(event: TagFollowEvent) {
        val tagId = event.tagModel.tagId
        // Only the first row with the event's tagId is synced, and events for circles that are not
        // in this list are dropped.
        val itemTagModel = mAdapter.getData().firstOrNull { it.tagId == tagId } ?: return
        notifyItemFollowChanged(itemTagModel, event.followState, event.tagModel)
    }

    /**
     * Without eventModel (a local success), followState is applied by status: for a private circle
     * NOT_JOIN becomes JOINED on follow, JOINING becomes NOT_JOIN on leave, and other cases change
     * nothing; a public circle takes followState as isFollowing. With eventModel, the row copies
     * applyStatus or isFollowing from it whenever they differ. Only a real change refreshes the
     * row.
     */
    protected open fun notifyItemFollowChanged(itemModel: TagModel, followState: Boolean, eventModel: TagModel? = null) {
        val notifyItem: Boolean
        if (eventModel == null) {
            if (itemModel.isPrivateCircle) {
                if (itemModel.applyStatus == TagInfoModel.NOT_JOIN) {
                    notifyItem = followState
                    if (followState) {
                        itemModel.applyStatus = TagInfoModel.JOINED
                    }
                } else if (itemModel.applyStatus == TagInfoModel.JOINING) {
                    notifyItem = !followState
                    if (!followState) {
                        itemModel.applyStatus = TagInfoModel.NOT_JOIN
                    }
                } else {
                    notifyItem = false
                }
            } else {
                notifyItem = itemModel.isFollowing != followState
                itemModel.isFollowing = followState
            }
        } else {
            // 来自外界的信息传令，只要目标状态与当前状态不一致，就应该改变自己的状态
            if (itemModel.isPrivateCircle && itemModel.applyStatus != eventModel.applyStatus) {
                notifyItem = true
                itemModel.applyStatus = eventModel.applyStatus
            } else if (!itemModel.isPrivateCircle && itemModel.isFollowing != eventModel.isFollowing) {
                notifyItem = true
                itemModel.isFollowing = eventModel.isFollowing
            } else {
                notifyItem = false
            }
        }
        if (notifyItem) {
            val circleAdapter = mAdapter
            // -1 when this object is no longer in the adapter's data, and then nothing is
            // refreshed.
            val indexOf = circleAdapter.getData().indexOf(itemModel)
            if (indexOf >= 0) {
                // Adapter positions include headers, so with one header the item at index 2 is at
                // position 3; "follow" is passed to the rebind as a payload.
                circleAdapter.notifyItemChanged(circleAdapter.headerLayoutCount + indexOf, "follow")
            }
        }
    }
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun updateFollowState(v: TagModel, followState: Boolean) {
        // The handler's lifecycle() ties the request to this fragment as its PageLifecycle.
        TagApi.requestTagApply(v.tagId, followState, object: JsonResponseHandler<EmptyResult>() {
            override fun success(data: EmptyResult) {
                // The local row is updated before the event is posted, so its refresh does not
                // depend on the bus.
                notifyItemFollowChanged(v, followState)
                EventBus.getDefault().post(TagFollowEvent(v, followState))
                LogFacade.circleFollow(FeedTagModel.getCircleType(v.tagType), v.tagId.toString(), v.tagName, pageName, followState, "item")
            }

            override fun lifecycle(): PageLifecycle {
                return this@BaseCircleListFragment
            }
        })
    }
}
