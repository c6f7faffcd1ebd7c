package com.ss.android.evvidex.chat

import android.os.Bundle
import android.view.View

import com.bytedance.bdtracker.ChatManager
import com.bytedance.bdtracker.RedDotState
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BaseListFragment
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.dynamic.controller.DynamicActivity

import de.greenrobot.event.EventBus

import platform.util.action.Action1

class ChatConversationListFragment: BaseListFragment<ChatConversationListItem>(){
    private var conversationModel: ChatManager? = null



    override fun getPageName(): String {
        return "page_msg_chat"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        conversationModel = ChatManager.getInstance()
        if (mAdapter != null) {
            mAdapter.isIdle = true
        }

        if (activity is DynamicActivity) {
            (activity as DynamicActivity).setBackPressedInterface(this)
        }
    }

    override fun firstLoad() {
        super.firstLoad()
        showLoading()

        refresh()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onRefresh() {
        super.onRefresh()
        refresh()
    }

    override fun pullToRefreshEnabled(): Boolean {
        return true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            refresh()
        }
    }

    override fun createAdapter(): BaseRecyclerWithLoadMoreAdapter<ChatConversationListItem> {
        val adapter = ChatConversationListAdapter(this)
        adapter.itemClickAction = Action1<BaseViewHolder<ChatConversationListItem>> {
            val item = it.item
            if (item?.user != null) {
                startActivity(ChatMessageListActivity.createIntent(this, item.user!!.site_id, item.user!!.name))
            }
        }
        return adapter
    }

    override fun loadMoreEnabled(): Boolean {
        return true
    }

    override fun onLoadMore() {
        super.onLoadMore()

        conversationModel?.loadMoreConversations(this) { result ->
            conversationModel?.refreshUnreadCount()
            updateList()
            if (result != null && result.data?.conversationList != null && mAdapter != null) {
                mAdapter.setNoMoreData(result.appendSize < conversationModel!!.pageSize)
                mAdapter.setItems(conversationModel!!.conversations)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun updateList() {
        if (mAdapter != null && conversationModel != null) {
            mAdapter.setItems(conversationModel!!.conversations)
            mAdapter.notifyDataSetChanged()
            var shouldShowRecommend = false
            for (item in conversationModel!!.conversations) {
                if (!item.read) {
                    shouldShowRecommend = true
                    break
                }
            }
            SharedPrefHelper.getInstance().getSp().edit().putBoolean("should_recommend_show_message", shouldShowRecommend).apply()
        }
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    override fun onPause() {
        super.onPause()

        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer)
    }

    fun refresh(refreshDot: Boolean=true) {
        if (conversationModel == null) {
            return
        }

        conversationModel!!.loadConversations(this) { result ->
            loadingFinished()
            pullToRefreshFinished()
            if (refreshDot) {
                conversationModel?.refreshUnreadCount()
            }
            if (result == null || result.data == null || result.data!!.conversationList == null) {
                showError()
            } else if (result.data!!.conversationList!!.size <= 0) {
                showNoReview()
            } else {
                updateList()
                if (mAdapter != null && conversationModel != null && conversationModel!!.conversations != null) {
                    mAdapter.setItems(conversationModel!!.conversations)
                    mAdapter.setNoMoreData(mAdapter.items.size < conversationModel!!.pageSize)
                    mAdapter.isIdle = mAdapter.isNoMoreData
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun onEventMainThread(event: RedDotState) {
        if (isViewCreated && isViewValid) {
            refresh(event.updateRedDotInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseConversationModel()
        EventBus.getDefault().unregister(this)
    }

    private fun releaseConversationModel() {
        if (conversationModel != null) {
            conversationModel!!.resetConversations()
        }
        conversationModel = null
    }


}
