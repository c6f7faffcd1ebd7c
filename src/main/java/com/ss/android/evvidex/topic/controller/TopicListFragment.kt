package com.ss.android.evvidex.topic.controller

import com.chad.library.adapter.base.BaseViewHolder
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TagFollowEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.TopicListAdapter
import com.ss.android.evvidex.topic.model.TopicListResultModel
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

/**
 * 话题列表
 */
class TopicListFragment : BaseRecyclerListFragment<TagModel, BaseViewHolder, TopicListAdapter>() {

    private var tagType: String? = null
    private var tagListType: String? = null
    private var topTopicId: Int = 0


    override fun createAdapter(): TopicListAdapter {
        return newTopicAdapter()
    }

    /**
     * Falls back to "all" when the fragment was created without a "tag_type" argument.
     */
    private fun getTagType() = tagType ?: "all"

    private fun getTagListType() = tagListType ?: "recommend"

    override fun getPageName(): String {
        return if (isFollowTab()) "circle_follow_page" else "circle_recommend_page"
    }

    fun newTopicAdapter(): TopicListAdapter {
        return TopicListAdapter(this, pageName, isFollowTab())
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(recyclerView.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            tagType = getString("tag_type")
            tagListType = getString("tag_list_type")
            topTopicId = getInt("top_topic_id", 0)
        }
    }

    override fun firstLoad() {
        loadData(false)
    }

    override fun reLoad(topPostId: String, position: String) {
        loadData(false)
    }

    override fun fetchData(pager: Pager, isLoadMore: Boolean) {
        // Only the follow list sends topTopicId. Other list types always send 0, even when a top
        // topic id was passed in.
        val topicId = if (getTagListType() == "follow") topTopicId else 0
        TagApi.fetchTagTopics(getTagListType(), topicId, getTagType(), pager, object : JsonResponseHandler<TopicListResultModel>() {

            override fun lifecycle(): PageLifecycle {
                return this@TopicListFragment
            }

            override fun success(resultModel: TopicListResultModel) {
                handleSuccess(isLoadMore, 0, resultModel.tagList)
            }

            override fun end(result: IResult) = handleResult<TopicListResultModel>(result)

            override fun errNoFailed(result: ErrNoFailedResult) {
                super.errNoFailed(result)
                // errNo 1 clears every account, closes this screen and opens login. The other
                // handling in super still runs first.
                if (result.errNo == 1) {
                    activity?.apply {
                        finish()
                        AppUtil.clearAllAccount()
                        IntentUtils.startLoginStartActivity(this, pageName, pageName, null)
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.setOnItemChildClickListener { _, v, position ->
            mAdapter.getItem(position)?.apply {

                if (v.id == R.id.ctv_tag_follow) {

                    toggleFollow(this@apply)

                } else if (v.id == R.id.tag_list_item_layout) {

                    activity?.startActivity(TagPageActivity.createIntent(pageName, tagId.toString(), tagName))
                }
            }
        }

        // Registered with the view and unregistered in onDestroyView, so events never reach an
        // adapter whose view is gone.
        EventBus.getDefault().register(this);
    }

    private fun isFollowTab() = getTagListType() == "follow"

    fun onEventMainThread(event: TagFollowEvent) {
        // Matches by tagId, not by object, because the event may carry a different TagModel
        // instance. When this fragment posts the event itself, the state already matches, so
        // updateFollowState does nothing.
        val target = mAdapter.data.find { it.tagId == event.tagModel.tagId }
        if (target != null && !isFollowTab()) {
            // 如果此列表已有对应的数据，更新即可
            updateFollowState(target, event.followState)
        } else if (isFollowTab() && isDataFetched()) {
            // 用户新关注了一个标签
            if (target == null && event.followState) {
                // Added as a clone so this list never shares a mutable model with the list that
                // posted the event. The new tag goes first, and only after the first fetch, so it
                // isn't wiped by the initial load.
                adapter.addData(0, event.tagModel.clone())

                if (mAdapter.data.isNotEmpty()) {
                    // 利用LoadingFinished取消加载视图
                    loadingFinished()
                }

            } else if (target != null) {
                updateFollowState(target, event.followState)
            }
        }
    }

    fun updateFollowState(tagModel: TagModel, followState: Boolean) {
        // Skips the redraw when nothing changed. This is what makes a repeated event harmless.
        if (tagModel.isFollowing != followState) {
            tagModel.isFollowing = followState
            val index = mAdapter.data.indexOf(tagModel)
            if (index >= 0) {
                // Adapter positions include header views, so the data index is shifted by the
                // header count. The "follow" payload allows a partial rebind of the item.
                mAdapter.notifyItemChanged(index + mAdapter.headerLayoutCount, "follow")
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView()
    }

    private fun toggleFollow(model: TagModel) {
        if (!AccountManager.instance().isLogin) {
            activity?.apply {
                IntentUtils.startLoginStartActivity(this, pageName, pageName, null)
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        }
        // The requested state is the inverse of the current one. The UI changes only after the
        // server confirms.
        val isStarred = !model.isFollowing
        TagApi.setTagPostStarred(model.tagId, isStarred, object : JsonResponseHandler<EmptyResult>() {

            override fun lifecycle(): PageLifecycle {
                return this@TopicListFragment
            }

            override fun success(data: EmptyResult) {
                updateFollowState(model, isStarred)

                EventBus.getDefault().post(TagFollowEvent(model, isStarred));

                LogFacade.circleFollow(FeedTagModel.getCircleType(model.tagType), model.tagId.toString(), model.tagName,
                        pageName, isStarred, "icon")
            }
        })
    }


    /**
     * These keys must match the ones read in onCreate.
     */
    companion object Arguments {
        @JvmStatic
        fun createArguments(tagType: String, listType: String, topTopicId: Int = 0): Bundle {
            val bundle = Bundle()
            bundle.putString("tag_type", tagType)
            bundle.putString("tag_list_type", listType)
            bundle.putInt("top_topic_id", topTopicId)
            return bundle
        }
    }
}
