/*
 * A single shared instance keeps chat state for one peer at a time: a paged conversation list, the
 * open chat's messages (oldest first) and local copies of sent messages. Each request goes through
 * HttpAgent with a JSON handler whose result comes back through a callback, and message results
 * carry a notifyStart/notifyEnd range for the UI. Sending shows a pending item at once, then posts
 * it; on success the item gets a sentinel id and a new-messages fetch removes it and appends the
 * server's items. Polling on a HandlerThread calls that fetch every 3 seconds until reset stops
 * the thread.
 */
package com.bytedance.bdtracker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.ss.android.evvidex.chat.ChatAuthResult
import com.ss.android.evvidex.chat.ChatConversationListItem
import com.ss.android.evvidex.chat.ChatConversationListResult
import com.ss.android.evvidex.chat.ChatMessageItem
import com.ss.android.evvidex.chat.ChatMessageListResult
import com.ss.android.evvidex.chat.ChatPostMessageResult
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.dynamic.model.NewsTotalResultModel
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import java.util.Collections
import java.util.Date

/**
 * The constructor is private, so every caller shares the state held by getInstance's single
 * instance.
 */
class ChatManager private constructor() {

    /**
     * 最后一条消息id
     */
    private var lastMsgId: String? = ""
    /**
     * The peer whose messages are held, blank when none; fetchMessages compares against it and
     * updateConversationFromMessage looks up its conversation with it.
     */
    private var peerSiteId: String = ""
    /**
     * Sent as the "type" query value: old for the first and earlier pages, new for messages after
     * lastMsgId.
     */
    private val typeOld = "old"
    private val typeNew = "new"

    /**
     * Sentinel ids on local messages: pendingMsgId while the post is in flight, removedMsgId once
     * the post succeeded so loadNewMessages drops the local copy; "-2" marks a failed send and
     * keeps it.
     */
    private val pendingMsgId = "-1"
    private val removedMsgId = "-3"

    /**
     * Replaced wholesale by several methods, so a caller keeping an old reference won't see later
     * changes.
     */
    var conversations: MutableList<ChatConversationListItem> = Collections.synchronizedList(mutableListOf())

    var messages: MutableList<ChatMessageItem> = Collections.synchronizedList(mutableListOf())
        private set

    private var sentMessages: MutableList<ChatMessageItem> = Collections.synchronizedList(mutableListOf())


    /**
     * Both stay null until startPolling; reset quits the thread and nulls the handler, which also
     * ends the TimeoutHandler chain.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    val pageSize = 20
    private var page = 1

    /**
     * Restarts paging at page 1 and replaces the list with the first page; calls back null if the
     * request fails or has no list.
     */
    fun loadConversations(fragment: BaseFragment, callback: (result: ChatConversationListResult?) -> Unit) {
        page = 1

        fetchConversationPage(fragment, page) { result ->
            if (result?.data?.conversationList == null) {
                callback.invoke(null)
                return@fetchConversationPage
            }

            conversations = result.data?.conversationList!!

            callback.invoke(result)
        }
    }

    /**
     * The page number is bumped before the request and rolled back on a null result, so a retry
     * asks for the same page.
     */
    fun loadMoreConversations(fragment: BaseFragment, callback: (result: ChatConversationListResult?) -> Unit) {
        page++

        fetchConversationPage(fragment, page) { result ->
            if (result?.data?.conversationList == null) {
                page--
                callback.invoke(null)
                return@fetchConversationPage
            }

            conversations.addAll(result.data?.conversationList!!)

            dedupeConversations()

            // appendSize is the page's raw count before dedupe, and the result's list becomes the
            // merged list. Example: held [A,B], page [B,C] gives appendSize 2 and list [A,B,C].
            result.appendSize = result.data?.conversationList!!.size

            result.data?.conversationList = conversations

            callback.invoke(result)
        }
    }

    /**
     * Keeps the first entry per user site_id, so an entry already held wins over a repeat from a
     * later page; entries with a null user share one key and only the first stays.
     */
    private fun dedupeConversations() {
        val unique = HashSet<String?>()
        val temp = mutableListOf<ChatConversationListItem>()

        for (c in conversations) {
            if (unique.add(c.user?.site_id)) {
                temp.add(c)
            }
        }

        conversations = temp.toMutableList()
    }

    /**
     * GET for one page of pageSize entries; the callback gets the parsed result, or null on
     * failure, and the fragment's lifecycle is attached to the request.
     */
    private fun fetchConversationPage(fragment: BaseFragment, pageIndex: Int, callback: (result: ChatConversationListResult?) -> Unit) {
        val queryMap = hashMapOf(
                "page" to pageIndex.toString(),
                "count" to pageSize.toString()
        )

        HttpAgent.get(Urls.TC_CHAT_CONVERSATION_LIST, queryMap,
                object : JsonResponseHandler<ChatConversationListResult>() {
                    override fun success(data: ChatConversationListResult) {
                        onConversationsLoaded(data)
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return fragment
                    }

                    fun onConversationsLoaded(data: ChatConversationListResult) {
                        callback.invoke(data)

                        // This runs after the callback; in loadMoreConversations the callback has
                        // already swapped in the merged list, so the merged list is what gets
                        // assigned here, not the bare page.
                        if (data.data?.conversationList != null) {
                            conversations = data.data?.conversationList!!
                        }
                    }


                    override fun failed(r: FailedResult) {
                        super.failed(r)
                        callback.invoke(null)
                    }
                })
    }

    /**
     * siteId is put into the URL format; ChatAuthHandler overrides only success, so the callback
     * runs only when a result is parsed.
     */
    fun checkChatAuth(pageLifecycle: PageLifecycle?, siteId: String?, callback: (result: ChatAuthResult) -> Unit) {
        val url = String.format(Urls.TC_CHAT_CHATABLE, siteId)

        HttpAgent.get(url, HashMap<String, String>(), ChatAuthHandler(pageLifecycle, callback))
    }

    private class ChatAuthHandler(var pageLifecycle: PageLifecycle?, var callback: (result: ChatAuthResult) -> Unit)
        : JsonResponseHandler<ChatAuthResult>() {
        override fun lifecycle(): PageLifecycle? {
            return pageLifecycle
        }

        override fun success(data: ChatAuthResult) {
            onAuthResult(data)
        }

        fun onAuthResult(data: ChatAuthResult) {
            callback.invoke(data)
        }
    }

    /**
     * If another peer's messages are held, all message state is reset (which also stops polling)
     * and null is returned without a request; a second call then goes through for the new peer.
     * The comparison trims peerId, but the stored id is untrimmed.
     */
    private fun fetchMessages(fragment: BaseFragment, type: String, peerId: String?, msgId: String, function: (result: ChatMessageListResult?) -> Unit) {
        if (peerSiteId.isNotBlank() && peerSiteId != peerId?.trim()) {
            reset()
            function.invoke(null)
            return
        }

        peerSiteId = peerId ?: ""

        val queryMap = HashMap<String, String>()

        // Blank values are left out of the query, so the first load sends no last_msg_id.
        if (msgId.trim().isNotBlank()) queryMap.put("last_msg_id", msgId)
        if (type.trim().isNotBlank()) queryMap.put("type", type)

        val url = String.format(Urls.TC_CHAT_MESSAGE_LIST, peerId)

        HttpAgent.get(url, queryMap,
                MessageListHandler(fragment, function))
    }

    /**
     * Uses the oldest held message as the anchor and returns null when nothing is held or its id
     * is blank.
     */
    fun loadOlderMessages(fragment: BaseFragment, peerId: String?, callback: (result: ChatMessageListResult?) -> Unit) {

        val startMsgId = when (messages.size > 0) {
            true -> messages[0].msgId
            else -> ""
        }

        if (startMsgId == null || startMsgId.trim().isBlank()) {
            callback.invoke(null)
            return
        }

        fetchMessages(fragment, typeOld, peerId, startMsgId) { result ->
            if (result == null) {
                callback.invoke(null)
                return@fetchMessages
            } else {

                if (result.responseMessages != null) {

                    result.notifyStart = 0
                    result.notifyEnd = result.responseMessages!!.size

                    // The older page goes in front of the held messages, and messages is refilled
                    // in place from that list. Example: 5 held and 20 returned gives 25 with
                    // notify range 0..20.
                    result.responseMessages?.addAll(messages)

                    messages.clear()
                    messages.addAll(result.responseMessages!!)
                }

                callback.invoke(result)
                return@fetchMessages
            }
        }
    }

    /**
     * Needs a lastMsgId from loadInitialMessages; until then every poll returns null without a
     * request.
     */
    private fun loadNewMessages(fragment: BaseFragment, peerId: String?, function: (result: ChatMessageListResult?) -> Unit) {
        if (lastMsgId?.trim().isNullOrBlank()) {
            function.invoke(null)
            return
        }

        fetchMessages(fragment, typeNew, peerId, lastMsgId!!) { result ->
            if (result == null) {
                function.invoke(null)
                return@fetchMessages
            } else {

                if (result.responseMessages != null) {
                    val responseMessages = result.responseMessages!!

                    if (result.responseMessages!!.size > 0) {

                        // a message still being sent: skip this round
                        val lastPending = sentMessages.find { msg -> msg.msgId == pendingMsgId }
                        // While any send is still pending, the whole round is dropped and
                        // lastMsgId stays unchanged, so the next poll asks for the same messages
                        // again.
                        if (lastPending != null) {
                            function.invoke(null)
                            return@fetchMessages
                        }

                        val sent = mutableListOf<ChatMessageItem>()

                        // Posted local copies are removed from messages before server items are
                        // appended; pending and failed copies stay in sentMessages.
                        for (item in sentMessages) {
                            if (item.msgId == removedMsgId) {
                                messages.remove(item)
                            } else {
                                sent.add(item)
                            }
                        }

                        sentMessages = sent.toMutableList()

                        // The range covers the items actually appended. Example: 10 held and
                        // 3 new returned gives 10..13. Items whose msgId is already present are
                        // skipped and not counted.
                        result.notifyStart = messages.size

                        result.responseMessages?.forEach({ item ->
                            if (messages.find { i -> i.msgId == item.msgId } == null) {
                                messages.add(item)
                            }
                        })
                        result.notifyEnd = messages.size

                        // From here the result carries the whole held list, not only the new
                        // items.
                        result.responseMessages = messages

                        // Taken from the response's last item, even if that item was skipped as
                        // already present.
                        lastMsgId = responseMessages[responseMessages.size - 1].msgId

                        updateConversationFromMessage(responseMessages[responseMessages.size - 1])
                    }
                }

                function.invoke(result)
                return@fetchMessages
            }
        }
    }

    /**
     * Uses the last conversation whose user matches peerSiteId. It moves to the top only when the
     * message time differs, but it is always marked read and its excerpt updated.
     */
    private fun updateConversationFromMessage(message: ChatMessageItem) {
        var con: ChatConversationListItem? = null

        conversations.forEach { c ->
            if (c.user?.site_id == peerSiteId) {
                con = c
            }
        }

        if (con != null) {
            con!!.apply {
                if (updated != message.postedAt) {
                    updated = message.postedAt
                    moveConversationToTop(con!!)
                }

                read = true
                excerpt = message.parsedContent
            }
        }
    }

    /**
     * Swapping each earlier index with e moves obj to index 0 and shifts the rest down one.
     * Example: [A,B,C,D] with D: [D,B,C,A], [D,A,C,B], [D,A,B,C]. If obj is absent, e is -1 and
     * nothing moves.
     */
    private fun moveConversationToTop(obj: ChatConversationListItem) {
        val s = 0
        val e = conversations.indexOfFirst { item ->
            item === obj
        }

        for (i in s until e) {
            conversations.swap(i, e)
        }
    }


    /**
     * Does nothing while a thread exists; the first poll fires 3000 ms after start.
     */
    fun startPolling(fragment: BaseFragment, peerId: String?, callback: (result: ChatMessageListResult?) -> Unit) {
        if (handlerThread == null) {
            handlerThread = HandlerThread(peerId)
            handlerThread?.start()

            val interval = 3000L
            handler = TimeoutHandler(fragment, peerId, interval, callback, handlerThread?.looper)
            handler?.sendMessageDelayed(Message.obtain(), interval)
        }
    }

    /**
     * Appends to messages without clearing them; the notify range spans the returned items, and
     * lastMsgId comes from the last held message.
     */
    fun loadInitialMessages(fragment: BaseFragment, peerId: String?, callback: (result: ChatMessageListResult?) -> Unit) {
        fetchMessages(fragment, typeOld, peerId, "") { result ->
            if (result == null) {
                callback.invoke(null)
                return@fetchMessages
            } else {

                val responseMessages = result.responseMessages
                if (responseMessages != null) {

                    messages.addAll(responseMessages)

                    if (messages.size > 0) {
                        lastMsgId = messages[messages.size - 1].msgId
                    }

                    result.notifyStart = 0
                    result.notifyEnd = responseMessages.size

                    if (responseMessages.size > 0) {
                        updateConversationFromMessage(responseMessages[responseMessages.size - 1])
                    }
                }

                callback.invoke(result)
                return@fetchMessages
            }
        }
    }

    /**
     * Optimistic send: the pending item is appended and the callback fires at once with the whole
     * list, then again after the post with either the new-messages result (possibly null) or, on
     * failure, this same result.
     */
    fun sendMessage(fragment: BaseFragment,userId: String?, content: String?,
                    callback: (result: ChatMessageListResult?) -> Unit) {

        val msg = buildMessage(content)

        val result = ChatMessageListResult()

        messages.add(msg)

        result.responseMessages = messages
        sentMessages.add(msg)


        callback.invoke(result)


        val params = hashMapOf(
                "user_id" to userId,
                "content" to content
        )


        HttpAgent.post(Urls.TC_CHAT_POST_MESSAGE, params,
                PostMessageHandler(fragment, msg,userId, callback, result))
    }

    inner class PostMessageHandler(var fragment: BaseFragment, var msg: ChatMessageItem,var userId: String?,
                                   var callback: (result: ChatMessageListResult?) -> Unit,
                                   var result: ChatMessageListResult) : JsonResponseHandler<ChatPostMessageResult>() {

        override fun lifecycle(): PageLifecycle? {
            return fragment
        }

        override fun success(data: ChatPostMessageResult) {
            onPosted(data)
        }

        /**
         * If another send is still pending, the fetch below returns null and the callback gets
         * null.
         */
        fun onPosted(data: ChatPostMessageResult) {
            msg.msgId = removedMsgId

            loadNewMessages(fragment,userId) { res ->
                callback.invoke(res)
            }
        }

        override fun failed(r: FailedResult) {
            super.failed(r)
            msg.apply {
                msgId = "-2" //failed
            }

            callback.invoke(result)
        }
    }

    /**
     * Only shown locally: a null author keeps it out of findLastAuthoredMessage, and it is never
     * posted.
     */
    fun appendLocalMessage(content: String?, callback: (result: ChatMessageListResult?) -> Unit) {
        val msg = ChatMessageItem()
        msg.author = null
        msg.parsedContent = content

        messages.add(msg)

        val result = ChatMessageListResult()
        result.responseMessages = messages

        callback.invoke(result)
    }

    /**
     * Each tick fetches new messages and reschedules only while it is still the manager's handler,
     * so reset or a newer handler ends this chain. The callback fires only when the result holds
     * at least one message.
     */
    inner class TimeoutHandler(var fragment: BaseFragment, var peerId: String?, var time: Long, var callback: (result: ChatMessageListResult?) -> Unit,
                               looper: Looper?) : Handler(looper) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            loadNewMessages(fragment,peerId, { result ->
                if (this@ChatManager.handler === this@TimeoutHandler) {
                    this@TimeoutHandler.sendMessageDelayed(Message.obtain(), time)
                }

                if (result?.responseMessages != null && result.responseMessages!!.size > 0) {
                    callback.invoke(result)
                }
            })
        }
    }


    /**
     * The item is stamped with the current time, and its time is shown when no messages are held,
     * no authored message is found, or 15 minutes or more have passed since the last one. Example:
     * last at 10:00, now 10:16, shown. Format or parse errors are swallowed, leaving the time
     * hidden.
     */
    private fun buildMessage(msg: String?): ChatMessageItem {
        val m = ChatMessageItem()

        m.msgId = pendingMsgId

        val ms = System.currentTimeMillis()

        try {
            m.postedAt = DateTimeUtils.DEFAULT.format(Date(ms))
        } catch (e: Exception) {
        }

        m.parsedContent = msg

        if (messages.size <= 0) {
            m.timeVisible = true
        } else {
            try {
                val last = findLastAuthoredMessage()

                if (last != null) {

                    val date = DateTimeUtils.DEFAULT.parse(last.postedAt)
                    if (ms - date.time >= /*15min*/1_000 * 60 * 15) {
                        m.timeVisible = true
                    }
                } else {
                    m.timeVisible = true
                }
            } catch (e: Exception) {
            }
        }

        m.author = SiteEntity()

        m.author?.icon = AccountManager.instance().icon
        m.author?.site_id = AccountManager.instance().siteBase.site_id

        return m
    }

    /**
     * Walks back from the newest item to the first one with an author and non-blank content; null
     * if none.
     */
    private fun findLastAuthoredMessage(): ChatMessageItem? {
        var target: ChatMessageItem? = null

        for (i in messages.size - 1 downTo 0) {
            val item = messages[i]

            if (item.author != null && item.parsedContent?.trim().isNullOrBlank().not()) {
                target = item
                break
            }
        }

        return target
    }

    /**
     * Passes the parsed list, or null on failure, to the callback.
     */
    class MessageListHandler(var fragment: BaseFragment, var function: (result: ChatMessageListResult?) -> Unit) : JsonResponseHandler<ChatMessageListResult>() {
        override fun lifecycle(): PageLifecycle? {
            return fragment
        }

        override fun success(data: ChatMessageListResult) {
            onMessagesLoaded(data)
        }

        fun onMessagesLoaded(data: ChatMessageListResult) {
            function.invoke(data)
        }

        override fun failed(r: FailedResult) {
            super.failed(r)
            function.invoke(null)
        }
    }

    /**
     * Gives messages and sentMessages new list objects and stops polling; conversations are left
     * as they are.
     */
    fun reset() {
        messages = Collections.synchronizedList(mutableListOf())
        sentMessages = Collections.synchronizedList(mutableListOf())

        lastMsgId = ""
        peerSiteId = ""

        handlerThread?.quit()
        handlerThread = null

        handler = null
    }

    /**
     * Starts paging over with a new empty conversation list.
     */
    fun resetConversations() {
        page = 1
        conversations = Collections.synchronizedList(mutableListOf())
    }

    /**
     * Only runs when logged in; a parsed total updates the shared red-dot info.
     */
    fun refreshUnreadCount() {
        if (AccountManager.instance().isLogin) {
            UserMessageApi.getNewsTotal(NewsTotalHandler())
        }
    }

    class NewsTotalHandler : JsonResponseHandler<NewsTotalResultModel>() {
        override fun success(data: NewsTotalResultModel) {
            updateRedDot(data)
        }

        private fun updateRedDot(newsTotal: NewsTotalResultModel) {
            AccountRedDotInfo.updateInstance(AccountRedDotInfo.getInstance().updateFromApiResultModel(newsTotal))
        }
    }

    companion object {

        /**
         * Volatile plus a second check inside synchronized keeps two threads from creating two
         * instances.
         */
        @Volatile
        private var instance: ChatManager? = null

        @JvmStatic
        fun getInstance(): ChatManager {
            return instance ?: synchronized(this) {
                instance ?: ChatManager().also { instance = it }
            }
        }
    }
}

/**
 * Exchanges the elements at s and e in place.
 */
private fun <T> MutableList<T>.swap(s: Int, e: Int) {
    val tmp = get(s)
    set(s, get(e))
    set(e, tmp)
}
