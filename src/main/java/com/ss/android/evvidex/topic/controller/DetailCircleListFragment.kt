/*
 * Shows the circles attached to one post in a single unpaged list and lets the user open a circle,
 * follow, join or leave it, or open its owner's page. onCreate reads the arguments built by
 * newArguments, onViewCreated registers with EventBus and starts the first load, and fetchData
 * sends PostApi.getPostTagList through CircleListHandler, which drops the circle matching tagId
 * before handing the rest to handleSuccess. Follow clicks go through onFollowClick to
 * sendFollowRequest. A successful request updates the row through updateFollowState and posts a
 * TagFollowEvent, and onEventMainThread uses that event to sync matching rows. EventBus
 * registration lasts from onViewCreated until onDestroyView.
 */
package com.ss.android.evvidex.topic.controller

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TagFollowEvent
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.model.DetailTagListResult
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.evvidex.topic.model.CircleListAdapter
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.TagInfoModel

import de.greenrobot.event.EventBus

import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

class DetailCircleListFragment :
    BaseRecyclerListFragment<TagModel, BaseViewHolder, CircleListAdapter>() {
    /**
     * Both fields stay empty until onCreate reads the arguments; an empty tagId means handleTopics
     * removes nothing.
     */
    private var postId = ""
    private var tagId = ""

    override fun getPageRefer(): String {
        // The !! fails if the fragment was created without arguments, unlike through newInstance,
        // which sets them.
        return arguments!!.getString("referer", "")
    }

    override fun createAdapter(): CircleListAdapter {
        return CircleListAdapter(this, pageName)
            .apply {
                // Dispatches on the id of the clicked child view; a position whose item is null is
                // ignored.
                setOnItemChildClickListener { _, view, position ->
                    val tagModel = mAdapter.getItem(position)
                    tagModel?.let {
                        when {
                            view.id == R.id.tag_list_item_layout -> {
                                activity?.let {
                                    it.startActivity(TagPageActivity.createIntent(pageName, tagModel.tagId.toString(), tagModel.tagName))
                                    // Logs a one-based position, so the first row reports 1.
                                    LogFacade.recommendInsertAction(tagModel.tagId.toString(), pageName, "", "into", position + 1)
                                }
                            }
                            view.id == R.id.ctv_tag_follow -> {
                                activity?.let {
                                    // The follow flow runs only while the fragment is attached to
                                    // an activity.
                                    onFollowClick(tagModel)
                                }
                            }
                            view.id == R.id.tv_circle_manager -> {
                                activity?.let {
                                    it.startActivity(
                                        UserPagerActivity.newIntent(it, tagModel.getShowOwner()?.siteId, pageName, referContentId)
                                    )
                                    ButtonClickLogHelper.clickFollowCircle(pageName, "circle_owner")
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun createLayoutManager(): LinearLayoutManager {
        val linearLayoutManager =
            LinearLayoutManager(recyclerView.context)
        return linearLayoutManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The default of "" keeps both fields non-null when a key is missing.
            postId = it.getString("post_id", "")
            tagId = it.getString("tag_id", "")
        }
    }

    override fun firstLoad() {
        loadData(false)
    }

    /**
     * Both arguments are ignored, and the whole list is requested again because it is not paged.
     */
    override fun reLoad(topPostId: String, position: String) {
        loadData(false)
    }

    override fun fetchData(pager: Pager, isRefresh: Boolean) {
        // The pager is unused, since one request returns the full list, matching isLoadMoreEnabled
        // being false.
        PostApi.getPostTagList(postId, CircleListHandler(this, isRefresh))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers before the first load so follow events are caught from the start, and
        // onDestroyView unregisters, so each created view registers once.
        EventBus.getDefault().register(this)
        firstLoad()
    }

    /**
     * The "MainThread" suffix in the name makes greenrobot EventBus deliver this on the UI thread.
     * When the event comes from this fragment's own request, the row is usually the same object as
     * event.tagModel, so updateFollowState finds no difference and skips a second refresh.
     */
    fun onEventMainThread(event: TagFollowEvent) {
        val tagModel = mAdapter.data.firstOrNull { it.tagId == event.tagModel.tagId }
        tagModel?.let { updateFollowState(tagModel, event.followState, event.tagModel) }
    }

    /**
     * Ties the request to the fragment through lifecycle() and carries isRefresh through to
     * handleSuccess.
     */
    class CircleListHandler(private val fragment: DetailCircleListFragment, private val isRefresh: Boolean) : JsonResponseHandler<DetailTagListResult>() {
        override fun lifecycle(): PageLifecycle? {
            return fragment
        }

        override fun success(data: DetailTagListResult) {
            handleTopics(data)
        }

        override fun end(r: IResult) {
            fragment.handleResult(r)
        }

        override fun errNoFailed(r: ErrNoFailedResult) {
            super.errNoFailed(r)
            if (r.errNo == 1) { // 未登录 {1：未登录}
                // Finishes this screen and clears every stored account before opening login; the
                // transition override comes after startActivity so it applies to the login
                // screen's entrance.
                fragment.activity?.let {
                    it.finish()
                    AppUtil.clearAllAccount()
                    IntentUtils.startLoginStartActivity(it, fragment.pageName, fragment.pageName, null)
                    it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                }
            }
        }

        private fun handleTopics(data: DetailTagListResult) {
            // Hides the circle the user came from: with tagId "12", any topic whose tagId prints
            // as "12" is removed. Null topics are passed on unchanged.
            if (fragment.tagId != "") {
                data.topics?.removeAll {
                    it.tagId.toString() == fragment.tagId
                }
            }
            fragment.handleSuccess(isRefresh, 0, data.topics)
        }
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(arguments: Bundle): DetailCircleListFragment {
            val fragment = DetailCircleListFragment()
            fragment.arguments = arguments
            return fragment
        }

        @JvmStatic
        fun newArguments(referer: String, postId: String, tagId: String): Bundle {
            return Bundle().apply {
                putString("referer", referer)
                putString("post_id", postId)
                putString("tag_id", tagId)
            }
        }
    }

    /**
     * Turns off load-more paging in the base list.
     */
    override val isLoadMoreEnabled: Boolean
        get() = false

    override fun getPageName(): String {
        return "page_publish_circle_list"
    }

    // Applies a follow change locally, or syncs with the given model, and refreshes the row if anything changed.
    fun updateFollowState(
        tagModel: TagModel,
        targetFollowing: Boolean,
        shareModel: TagModel? = null
    ) {
        // Starts as true; each branch that leaves the model as it was clears it, so only real
        // changes refresh the row.
        var changed = true
        if (shareModel == null) {
            if (tagModel.isPrivateCircle) {
                // For private circles, leaving a JOINED circle sets NOT_JOIN, and joining from
                // NOT_JOIN sets JOINING, not JOINED. Any other status, such as JOINING, is left
                // alone.
                if (tagModel.applyStatus == TagInfoModel.JOINED) {
                    if (!targetFollowing) {
                        tagModel.applyStatus = TagInfoModel.NOT_JOIN
                    } else {
                        changed = false
                    }
                } else if (tagModel.applyStatus == TagInfoModel.NOT_JOIN) {
                    if (targetFollowing) {
                        tagModel.applyStatus = TagInfoModel.JOINING
                    } else {
                        changed = false
                    }
                } else {
                    changed = false
                }
            } else {
                // For public circles, e.g. following true with target false: the field becomes
                // false and changed is true. With a matching target, changed is false.
                val tempFollowing = tagModel.isFollowing
                tagModel.isFollowing = targetFollowing
                changed = tempFollowing != targetFollowing
            }
        } else {
            // When syncing, only the field that matters for the circle type is copied from
            // shareModel.
            if (tagModel.isPrivateCircle && tagModel.applyStatus != shareModel.applyStatus) {
                tagModel.applyStatus = shareModel.applyStatus
            } else if (!tagModel.isPrivateCircle && tagModel.isFollowing != shareModel.isFollowing) {
                tagModel.isFollowing = shareModel.isFollowing
            } else {
                changed = false
            }
        }

        if (changed) {
            // indexOf matches by equality, and the adapter position adds the header count. For
            // example, data index 2 with one header refreshes position 3, passing the "follow"
            // payload for a partial rebind.
            val index = mAdapter.data.indexOf(tagModel)
            if (index >= 0) {
                mAdapter.notifyItemChanged(index + mAdapter.headerLayoutCount, "follow")
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun sendFollowRequest(tagModel: TagModel, targetFollowing: Boolean) {
        // The local state is changed only after the server reports success, so a failed request
        // leaves the row as it was.
        TagApi.requestTagApply(
            tagModel.tagId,
            targetFollowing,
            object : JsonResponseHandler<EmptyResult>() {
                override fun lifecycle(): PageLifecycle? {
                    return host()
                }

                override fun success(data: EmptyResult) {
                    handleFollowResult(data)
                }

                fun host(): DetailCircleListFragment {
                    return this@DetailCircleListFragment
                }

                fun handleFollowResult(data: EmptyResult) {
                    // Updates this list first, then posts the event so other subscribers can sync;
                    // this fragment also receives that event.
                    updateFollowState(tagModel, targetFollowing)

                    EventBus.getDefault()
                        .post(TagFollowEvent(tagModel, targetFollowing))
                    LogFacade.circleFollow(
                        FeedTagModel.getCircleType(tagModel.tagType),
                        tagModel.tagId.toString(),
                        tagModel.tagName,
                        pageName,
                        targetFollowing,
                        "item"
                    )
                }
            })
    }

    private fun onFollowClick(tagModel: TagModel) {
        if (AccountManager.instance().isLogin) {
            tagModel.also {
                if (it.isPrivateCircle) {
                    // Joining a private circle sends no request here and opens the circle page
                    // instead. Leaving asks for confirmation first. A JOINING circle does nothing.
                    if (it.applyStatus == TagInfoModel.NOT_JOIN) {
                        ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                        activity?.startActivity(TagPageActivity.createIntent(pageName, it.tagId.toString(), it.tagName, false, true))
                    } else if (it.applyStatus == TagInfoModel.JOINED) {
                        ButtonClickLogHelper.clickFollowCircle(pageName, "not_join")
                        mDialogFactory.showLeaveCircleDialog {
                            sendFollowRequest(it, false)
                        }
                    }

                } else {
                    // The log label names the action being taken, so a circle currently followed
                    // logs "not_join".
                    ButtonClickLogHelper.clickFollowCircle(pageName, if (it.isFollowing) {
                        "not_join"
                    } else {
                        "join"
                    })
                    sendFollowRequest(it, !it.isFollowing)
                }
            }
        } else {
            // A logged-out user is sent to login, and the click is logged as "join".
            activity?.let {
                ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                IntentUtils.startLoginStartActivity(it, pageName, pageName, null)
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        }
    }
}
