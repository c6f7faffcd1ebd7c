/*
 * Shows one collection of recommended circles as a paged list and lets the user follow or join
 * circles from the rows. The base list fragment drives paging through fetchData, which hands each
 * page to handleSuccess and handleResult. onCreate reads the collection type from the arguments,
 * and onViewCreated registers with EventBus and loads the first page. A follow tap runs
 * onJoinClick, then requestFollow, then setFollowState, and then posts a TagFollowEvent. Every
 * registered instance handles that event in onEventMainThread to sync its own copy of the row,
 * until onDestroyView unregisters it.
 */
package com.ss.android.evvidex.topic.controller

import android.os.Bundle
import android.view.View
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
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.evvidex.topic.model.CircleListAdapter
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.TagInfoModel
import com.ss.android.evvidex.topic.model.TopicCollectionListResultModel
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult
import platform.util.action.Action0

class RecommendCircleListFragment : BaseRecyclerListFragment<TagModel, BaseViewHolder, CircleListAdapter>() {

    /**
     * Stays null when the arguments lack "tag_collection_type", and it sets both the page name and
     * the collection that gets requested.
     */
    private var tagCollectionType: String? = null
    private var postId: String? = null

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): RecommendCircleListFragment {
            val fragment = RecommendCircleListFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun createArguments(pageName: String, tagCollectionType: String): Bundle {
            val bundle = Bundle()
            bundle.putString("referer", pageName)
            bundle.putString("tag_collection_type", tagCollectionType)
            return bundle
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return createLinearLayoutManager()
    }

    override fun createAdapter(): CircleListAdapter {
        return createCircleListAdapter()
    }

    override fun getPageName(): String {
        // Unknown or null types map to "", so a null type reports an empty page name even though
        // getCollectionType fetches "hot".
        return when (tagCollectionType) {
            "hot" -> {
                "page_hot_circle_list"
            }
            "interest" -> {
                "page_interesting_circle_list"
            }
            "study" -> {
                "page_learn_circle_list"
            }
            "campus" -> {
                "page_school_circle_list"
            }
            "region" -> {
                "page_territory_circle_list"
            }
            else -> ""
        }
    }

    // Falls back to the hot circles when no collection type was passed in.
    private fun getCollectionType(): String {
        return tagCollectionType ?: "hot"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            tagCollectionType = bundle.getString("tag_collection_type")
            // The default "" is returned when the key is missing, so postId is non-null whenever
            // arguments exist.
            postId = bundle.getString("post_id", "")
        }

    }

    override fun firstLoad() {
        loadData(false)
    }

    /**
     * Ignores both arguments and reloads from the first page, since loadMore is false.
     */
    override fun reLoad(topPostId: String, position: String) {
        loadData(false)
    }

    override fun fetchData(pager: Pager, loadMore: Boolean) {
        TagApi.fetchTopicCollections(getCollectionType(), pager, object : JsonResponseHandler<TopicCollectionListResultModel>() {
            override fun success(resultModel: TopicCollectionListResultModel) {
                // The last argument is the inverse of the server's more flag, so more == false
                // marks the end of the list.
                handleSuccess(loadMore, 0, resultModel.tagList, !resultModel.more)
            }

            // Binds the request's callbacks to this fragment as their page lifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@RecommendCircleListFragment
            }

            override fun end(iResult: IResult) {
                handleResult(iResult)
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                super.errNoFailed(r)
                // Error number 1 closes the host activity, clears all accounts and opens the login
                // screen with a bottom slide-in animation; nothing happens once the fragment is
                // detached.
                if (r.errNo == 1) {
                    val activity = activity
                    if (activity != null) {
                        activity.finish()
                        AppUtil.clearAllAccount()
                        IntentUtils.startLoginStartActivity(activity, getPageName(), getPageName(), null)
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    }
                }
            }
        })
    }

    fun createCircleListAdapter(): CircleListAdapter {
        val adapter = CircleListAdapter(this, pageName)
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Reads the row from this fragment's mAdapter rather than the callback's adapter,
                // and skips the click when getItem yields null.
                val tagModel = (this@RecommendCircleListFragment.mAdapter).getItem(position)
                if (tagModel != null) {
                    // Dispatches on the clicked child's view id: the follow button, the whole row,
                    // or the circle-manager label; any other id is ignored.
                    if (view.id == R.id.ctv_tag_follow) {
                        onJoinClick(tagModel)
                    } else {
                        if (view.id == R.id.tag_list_item_layout) {
                            val activity = activity
                            if (activity != null) {
                                activity.startActivity(TagPageActivity.createIntent(pageName, tagModel.tagId.toString(), tagModel.tagName))
                                // Logs a 1-based rank, so the row at position 0 is reported as 1.
                                LogFacade.recommendInsertAction(tagModel.tagId.toString(), pageName, "", "into", position + 1)
                            }
                        } else {
                            if (view.id == R.id.tv_circle_manager) {
                                val activity = activity
                                if (activity != null) {
                                    activity.startActivity(
                                            UserPagerActivity.newIntent(activity, tagModel.getShowOwner()?.siteId, pageName, referContentId))
                                    ButtonClickLogHelper.clickFollowCircle(pageName, "circle_owner")
                                }
                            }
                        }
                    }
                }
            }
        }
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration must happen before the first load and is undone in onDestroyView, so events
        // are only received while the view exists.
        EventBus.getDefault().register(this)
        firstLoad()
    }

    fun createLinearLayoutManager(): LinearLayoutManager {
        // Uses recyclerView's context, so it needs recyclerView to be initialised when called.
        return LinearLayoutManager(recyclerView.context)
    }

    fun onEventMainThread(followEvent: TagFollowEvent) {
        val tagModels = mAdapter.data
        // Matches by tagId, because the event's model can be a different object describing the
        // same circle; only the first match is updated.
        tagModels.firstOrNull {
            it.tagId == followEvent.tagModel.tagId
        }?.let { tagModel ->
            setFollowState(tagModel, followEvent.followState, followEvent.tagModel)
        }
    }

    /**
     * Without tagFollowModel, followState is applied as a transition. For a private circle, JOINED
     * plus false becomes NOT_JOIN, NOT_JOIN plus true becomes JOINING, and every other case
     * changes nothing. With tagFollowModel, its applyStatus or isFollowing is copied only when it
     * differs. For example, requestFollow already updates the row, so the echoed TagFollowEvent
     * finds equal state and skips the refresh.
     */
    fun setFollowState(tagModel: TagModel, followState: Boolean, tagFollowModel: TagModel? = null) {
        var needNotify = true
        if (tagFollowModel == null) {
            if (tagModel.isPrivateCircle) {
                if (tagModel.applyStatus == TagInfoModel.JOINED) {
                    if (!followState) {
                        tagModel.applyStatus = TagInfoModel.NOT_JOIN
                    }
                    needNotify = !followState
                } else if (tagModel.applyStatus == TagInfoModel.NOT_JOIN) {
                    if (followState) {
                        tagModel.applyStatus = TagInfoModel.JOINING
                    }
                    needNotify = followState
                } else {
                    needNotify = false
                }
            } else {
                val followBefore = tagModel.isFollowing
                tagModel.isFollowing = followState
                // Public circles refresh only when the flag actually flipped.
                needNotify = (followBefore != followState)
            }
        } else {
            if (tagModel.isPrivateCircle) {
                if (tagModel.applyStatus != tagFollowModel.applyStatus) {
                    tagModel.applyStatus = tagFollowModel.applyStatus
                    needNotify = true
                } else {
                    needNotify = false
                }
            } else {
                needNotify = if (tagModel.isFollowing == tagFollowModel.isFollowing) {
                    false
                } else {
                    tagModel.isFollowing = tagFollowModel.isFollowing
                    true
                }
            }
        }
        if (needNotify) {
            val circleListAdapter = mAdapter
            // indexOf relies on TagModel equality. Adapter positions count header views, so one
            // header and list index 2 refresh adapter position 3.
            val indexOf = circleListAdapter.data.indexOf(tagModel)
            if (indexOf >= 0) {
                // The "follow" payload lets the adapter rebind only the follow state instead of
                // the whole row.
                circleListAdapter.notifyItemChanged(circleListAdapter.headerLayoutCount + indexOf, "follow")
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun requestFollow(tagModel: TagModel, follow: Boolean) {
        // The row changes and the event is posted only after the server reports success, so a
        // failed request leaves the list as it was.
        TagApi.requestTagApply(tagModel.tagId, follow, object : JsonResponseHandler<EmptyResult>() {
            override fun lifecycle(): RecommendCircleListFragment {
                return this@RecommendCircleListFragment
            }

            override fun success(data: EmptyResult) {
                setFollowState(tagModel, follow)
                // Other registered instances, and this one too, receive the event and sync the
                // same circle.
                EventBus.getDefault().post(TagFollowEvent(tagModel, follow))
                LogFacade.circleFollow(
                        FeedTagModel.getCircleType(tagModel.tagType),
                        tagModel.tagId.toString(),
                        tagModel.tagName,
                        pageName,
                        follow,
                        "item"
                )
            }
        })
    }

    /**
     * Guests are sent to the login screen. For private circles, NOT_JOIN opens the circle page,
     * JOINED asks for confirmation before leaving, and JOINING does nothing. Public circles toggle
     * isFollowing directly.
     */
    private fun onJoinClick(tagModel: TagModel) {
        val isLogin = AccountManager.instance().isLogin
        if (isLogin) {
            if (tagModel.isPrivateCircle) {
                if (tagModel.applyStatus == TagInfoModel.NOT_JOIN) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                    if (activity != null) {
                        activity?.startActivity(TagPageActivity.createIntent(pageName, tagModel.tagId.toString(), tagModel.tagName, false, true))
                    }
                } else if (tagModel.applyStatus == TagInfoModel.JOINED) {
                    ButtonClickLogHelper.clickFollowCircle(pageName, "not_join")
                    // The leave request is sent only if the user confirms the dialog.
                    mDialogFactory.showLeaveCircleDialog(object : Action0 {
                        override fun action() {
                            requestFollow(tagModel, false)
                        }
                    })
                }
            } else {
                ButtonClickLogHelper.clickFollowCircle(pageName, if (tagModel.isFollowing) "not_join" else "join")
                // The new state is the inverse of the current flag; the row itself is only updated
                // once the request succeeds.
                requestFollow(tagModel, !tagModel.isFollowing)
            }
        } else {
            val activity = activity
            if (activity != null) {
                ButtonClickLogHelper.clickFollowCircle(pageName, "join")
                IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        }
    }
}
