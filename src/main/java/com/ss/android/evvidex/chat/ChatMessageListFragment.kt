/*
 * Shows a one-to-one chat thread as a list with a text input at the bottom, using the ChatManager
 * instance from getInstance as its message source. When the view is created it reads the peer's
 * user id from the arguments. If the id is non-empty, it starts four callback-driven flows: an
 * auth check, a first page load, polling for new messages, and older pages loaded when the list is
 * pulled from the top. The auth check switches the bottom bar between send mode and follow mode.
 * Every message callback copies the controller's messages list into the adapter, then scrolls or
 * notifies; onDestroy resets the controller and clears the reference.
 */
package com.ss.android.evvidex.chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.bdtracker.ChatManager
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseListFragment
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import de.greenrobot.event.EventBus
import platform.android.extension.findViewByIdCompat
import platform.android.util.ToastUtils
import platform.util.action.Action1

class ChatMessageListFragment : BaseListFragment<ChatMessageItem>() {
    private var inputEditText: EditText? = null
    private var confirmButton: TextView? = null

    private var userId: String? = null
    private var chatController: ChatManager? = null
    /**
     * Starts true so the bar opens in send mode until checkChatAuth answers, which then overwrites
     * it with the result's isAuth.
     */
    private var authorized: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        chatController = ChatManager.getInstance()
        loadUserIdFromArguments()
        // Send mode is drawn first with empty text, so the send button starts disabled;
        // loadFollowStatus may switch the bar to follow mode later.
        updateFollowUi(true, "")
        // When the argument is missing the id is "", so nothing loads and no loading indicator
        // appears; the later userId!! calls depend on this check having passed.
        if (!TextUtils.isEmpty(userId)) {
            // The loading state opened here is closed by loadingFinished in the callback of
            // loadLatestMessages.
            showLoading()
            loadFollowStatus()
            loadLatestMessages()
            startLoopToLoadNewMessage()
        }
    }

    override fun createAdapter(): BaseRecyclerWithLoadMoreAdapter<ChatMessageItem> {
        val adapter = ChatMessageAdapter(this)
        // A tap on an avatar opens that author's profile; site_id is null when the item has no
        // author.
        adapter.setOnAvatarClickAction(Action1<ChatMessageItem> { t ->
            val item = t as ChatMessageItem
            val intent = UserPagerActivity.newIntent(activity, item.author?.site_id, pageName, "")
            intent.setClass(activity, UserPagerActivity::class.java)
            // Assigning flags replaces any flags newIntent may have set, leaving only
            // FLAG_ACTIVITY_CLEAR_TOP.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        })
        return adapter
    }

    private fun bindViews(view: View) {
        inputEditText = view.findViewByIdCompat(R.id.chat_message_list_et_input) as EditText
        confirmButton = view.findViewByIdCompat(R.id.chat_message_list_tv_confirm) as TextView
        // Stays disabled until the text watcher sees non-blank input.
        confirmButton?.setEnabled(false)
        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit re-checks the whole current text; updateSendButton trims it, so
            // whitespace-only input counts as empty.
            override fun afterTextChanged(s: Editable?) {
                updateSendButton(s?.toString())
            }
        })
    }

    override fun onLoadMoreFromTop() {
        super.onLoadMoreFromTop()
        val adapter = mAdapter
        // An older page needs existing items to load before, so with an empty or missing list the
        // top loader is simply stopped.
        if (adapter == null || adapter.items == null || adapter.items!!.isEmpty()) {
            loadMoreFromTopFinished()
            return
        }
        chatController?.loadOlderMessages(this, userId!!) { result ->
            loadMoreFromTopFinished()
            chatController?.refreshUnreadCount()
            if (result != null) {
                // Top loading ends once notifyEnd is below pageSize; for example, notifyEnd 12
                // with pageSize 20 stops further requests.
                setNoMoreFromTop(result.notifyEnd < chatController!!.pageSize)
                val messageAdapter = mAdapter
                messageAdapter?.let {
                    // Headers are removed before the items are replaced. mJumpQueueHeader is
                    // re-added 200 ms later, but only if the fragment still exists, followed by a
                    // full redraw.
                    messageAdapter.clearHeaderViews()
                    messageAdapter.setItems(chatController!!.messages)
                    messageAdapter.notifyItemRangeInserted(result.notifyStart, result.notifyEnd)
                    mRecyclerView?.postDelayed(Runnable {
                        if (isDestroyed()) return@Runnable
                        if (mJumpQueueHeader != null) {
                            messageAdapter.addHeaderView(mJumpQueueHeader!!)
                            messageAdapter.notifyDataSetChanged()
                        }
                    }, 200)
                }
            }
        }
    }

    private fun loadLatestMessages() {
        chatController?.loadInitialMessages(this, userId!!) { result ->
            loadingFinished()
            chatController?.refreshUnreadCount()
            if (result == null) {
                showError()
            } else {
                // notifyEnd - notifyStart is the number of messages loaded; for example, 0 to 15
                // with pageSize 20 is a short page, so no older page is offered.
                setNoMoreFromTop(result.notifyEnd - result.notifyStart < chatController!!.pageSize)
                val adapter = mAdapter
                if (adapter != null) {
                    adapter.setItems(chatController!!.messages)
                    adapter.notifyDataSetChanged()
                    // Scrolling to itemCount - 1 shows the newest message after the first load.
                    mRecyclerView?.scrollToPosition(adapter.itemCount - 1)
                }
                // The title comes from the first message, in list order, whose author site_id
                // equals userId; if the peer has not written yet, the title is left unchanged.
                if (activity is ChatMessageListActivity) {
                    if (chatController!!.messages.size > 0) {
                        for (item in chatController!!.messages) {
                            if (item.author?.site_id == userId) {
                                (activity as ChatMessageListActivity).updateTitle(item.author?.name)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadFollowStatus() {
        chatController?.checkChatAuth(this, userId!!) {
            authorized = it.isAuth
            // The current input text is passed so the send button's enabled state matches what is
            // already typed when the mode is redrawn.
            updateFollowUi(authorized, inputEditText?.text?.toString())
        }
    }

    private fun startLoopToLoadNewMessage() {
        chatController?.startPolling(this, userId!!) { result ->
            if (result == null) return@startPolling
            if (result.responseMessages == null) return@startPolling
            // A null result or a null message list is ignored. When the user is at the bottom,
            // resetItems replaces the list and scrolls to the end; otherwise the items are
            // replaced and only the new range is announced, so the view stays where the user is
            // reading.
            if (isLastItemVisible) {
                resetItems(result.responseMessages!!)
            } else {
                mAdapter?.let {
                    mAdapter?.setItems(result.responseMessages!!)
                    mAdapter?.notifyItemRangeInserted(result.notifyStart, result.notifyEnd - result.notifyStart)
                }
            }
        }
    }

    private fun updateFollowUi(hasFollowed: Boolean, defaultText: String?) {
        // Send mode enables the input and sends on tap; follow mode disables the input, shows a
        // hint and makes the button follow the peer. Each call installs a new click listener,
        // replacing the previous one.
        if (hasFollowed) {
            inputEditText?.isEnabled = true
            inputEditText?.hint = ""
            confirmButton?.let {
                it.text = getString(R.string.ss_send)
                it.setBackgroundColor(resources.getColor(android.R.color.transparent))
                // For example, defaultText "  " trims to empty, so the button is disabled and
                // drawn gray.
                it.isEnabled = !TextUtils.isEmpty(defaultText?.trim())
                val color = if (it.isEnabled) R.color.chat_detail_item_blue else R.color.chat_text_light_gray
                it.setTextColor(resources.getColor(color))
                it.setOnClickListener {
                    chatController?.let {
                        it.sendMessage(this@ChatMessageListFragment,
                                userId!!,
                                inputEditText?.text?.toString()?.trim()) { result ->
                            val adapter = mAdapter
                            if (adapter != null) {
                                adapter.setItems(chatController!!.messages)
                                mRecyclerView?.scrollToPosition(adapter.itemCount - 1)
                                adapter.notifyDataSetChanged()
                                // The logged time is the postedAt of the last entry in the
                                // controller's messages list.
                                LogFacade.clickSendChatAction(pageName, pageRefer, userId,
                                        chatController!!.messages[chatController!!.messages.size - 1].postedAt.toString())
                            }
                        }
                    }
                    // Clearing runs as soon as the send is issued, not in its callback; the text
                    // was already read and trimmed as the argument to sendMessage.
                    inputEditText?.setText("")
                }
            }
        } else {
            inputEditText?.isEnabled = false
            inputEditText?.hint = getString(R.string.chat_after_followed)
            confirmButton?.let {
                it.isEnabled = true
                it.text = getString(R.string.ss_go_follow)
                it.setTextColor(resources.getColor(R.color.black))
                it.setBackgroundResource(R.drawable.bg_chat_message_list_follow)
                it.setOnClickListener {
                    UserApi.followFromFragment(this@ChatMessageListFragment, true, userId!!, pageName) { contributionModel ->
                        contributionModel?.let {
                            ToastUtils.showCenter(contributionModel.isShowPoint())
                            EventBus.getDefault().post(UserSiteUpdateEvent())
                            LogFacade.follow(userId!!, "Y", "chat", pageName, pageRefer)
                            updateFollowUi(true, "")
                            chatController?.let {
                                it.appendLocalMessage(getString(R.string.already_followed_goto_say_hi)) { result ->
                                    if (result == null) return@appendLocalMessage
                                    if (result.responseMessages == null) return@appendLocalMessage
                                    resetItems(result.responseMessages!!)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun resetItems(iterable: Iterable<*>) {
        super.resetItems(iterable)
        // After the base class replaces the items, the list jumps to the last position so the
        // newest message is visible.
        mAdapter?.let { mRecyclerView?.scrollToPosition(mAdapter!!.itemCount - 1) }
    }

    private fun updateSendButton(text: String?) {
        confirmButton?.let {
            it.isEnabled = !TextUtils.isEmpty(text?.trim())
            val color = if (it.isEnabled) R.color.chat_detail_item_blue else R.color.chat_text_light_gray
            it.setTextColor(resources.getColor(color))
        }
    }

    /**
     * True only when the last visible position equals the final adapter index; for example, 30
     * items with last visible 29 gives true. It is false without a recycler or adapter, and the
     * cast requires a LinearLayoutManager.
     */
    private val isLastItemVisible: Boolean
        get() {
            val recyclerView = mRecyclerView
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                if (mAdapter != null) {
                    return lastPosition == mAdapter!!.itemCount - 1
                }
            }
            return false
        }

    private fun loadUserIdFromArguments() {
        // A missing key yields "", which onViewCreated treats as nothing to load; arguments!!
        // throws if no Bundle was set.
        userId = arguments!!.getString("chat_message_list_user_id", "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_chat_message_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.chat_message_list_rv_body
    }

    override fun getSwipeLayoutId(): Int {
        return R.id.chat_message_list_fl_swipe_layout
    }

    /**
     * Turns on the base list's pull-from-top loading, which calls onLoadMoreFromTop.
     */
    override fun needLoadMoreFromTop(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseController()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    private fun releaseController() {
        // reset runs before the reference is dropped; later safe calls through chatController then
        // do nothing.
        chatController?.reset()
        chatController = null
    }
}
