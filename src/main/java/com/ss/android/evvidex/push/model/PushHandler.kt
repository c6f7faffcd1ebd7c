/*
 * Turns pass-through push payloads into system notifications and routes notification clicks to app
 * screens. handleMessagePush parses the JSON payload, makes sure the notification channel exists
 * through createChannelIfNotExist, and posts a notification whose tap opens NotifyActivity with
 * the payload in its extras. handleClick takes a click URI, sends its "extra_" parameters to the
 * push log, and tries a bridge page first. If no bridge page opens, it switches on the "type"
 * parameter. Any case that does not navigate falls back to the default main tab.
 */
package com.ss.android.evvidex.push.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MainTabHelper
import com.bytedance.common.utility.Logger
import com.bytedance.push.NotifyActivity
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.dynamic.controller.FavoritesActivity
import com.ss.android.evvidex.dynamic.controller.UserCommentActivity

import org.json.JSONException
import org.json.JSONObject

import platform.android.extension.toIntSafely

/**
 * 处理透传消息
 */
object PushHandler {

    const val channelId = "tcpush"
    const val channelName = "消息通知"
    @JvmField
    var TAG = "PushHandler"

    @JvmStatic
    fun instance(): PushHandler {
        return this
    }

    /**
     * Builds and posts one notification from a JSON payload. A null obj is parsed as an empty
     * string, so JSONObject throws, the payload is logged and nothing is posted. For example,
     * {"id":5,"title":"A","text":"B"} posts notification 5 with title A and text B.
     */
    fun handleMessagePush(
            context: Context,
            type: Int,
            obj: String?,
            from: Int,
            extra: String?
    ) {
        var jsonObj: JSONObject
        try {
            jsonObj = JSONObject(obj ?: "")
        } catch (e: JSONException) {
            Logger.e("PushHandler", "json: ${obj ?: ""}")
            return
        }
        val msgId = jsonObj.optInt("id")
        val title = jsonObj.optString("title")
        val digest = jsonObj.optString("text")
        val openUrl = jsonObj.optString("open_url")
        // optString gives "" for missing keys, so a payload without a title or text is dropped
        // silently.
        if (title == "" || digest == "") {
            return
        }

        val intent = Intent(context, NotifyActivity::class.java)
        // A missing open_url becomes an empty Uri, not null.
        intent.setData(Uri.parse(openUrl))
        intent.putExtra("from_notification", true)
        intent.putExtra("msg_from", from)
        intent.putExtra("msg_id", msgId)
        intent.putExtra("message_type", type)
        // The sender value is stored under both "msg_from" and "message_from", so readers of
        // either key get it.
        intent.putExtra("message_obj", obj)
        intent.putExtra("message_from", from)
        intent.putExtra("message_extra", extra)
        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications with the same open_url share
        // one PendingIntent, and the newest extras replace the older ones.
        val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On Android O and later, a notification posted to a channel that does not exist is not
        // shown, so the channel is made first.
        createChannelIfNotExist(context, channelId, channelName)

        // The channel id constructor is used only on O and later, where channels exist.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, channelId)
        } else {
            NotificationCompat.Builder(context)
        }
        val notif = builder
                .setSmallIcon(AppUtils.getStatusIconRes())
                .setContentTitle(title)
                .setContentText(digest)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // msgId is the notification id. A missing id becomes 0, and payloads with the same id
        // replace each other's notification.
        manager.notify(msgId, notif)
    }

    /**
     * Returns true below O, where channels do not exist, and false for an empty id or name.
     * Otherwise it creates a high-importance channel with badge, vibration and lights if the
     * channel is absent. An existing channel is left as it is, and the method still returns true.
     */
    @JvmStatic
    fun createChannelIfNotExist(
            context: Context,
            channelId: String,
            channelName: String
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
            return false
        }
        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notificationChannel = notificationManager.getNotificationChannel(channelId)
        if (null == notificationChannel) {
            notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.setShowBadge(true)
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            notificationManager.createNotificationChannel(notificationChannel)
            LogcatUtils.e("new Channel")
        } else {
            LogcatUtils.e("Channel existed $channelId")
        }
        return true
    }

    /**
     * Routes a notification click in three stages: log the extras, try a bridge page, then
     * dispatch on the "type" query parameter, with the default main tab as the fallback.
     */
    fun handleClick(context: Context, id: Long, uri: Uri) {
        var type = uri.getQueryParameter("type") ?: ""
        var ret = false

        // forward the "extra_" query parameters to the push log
        try {
            // Only the logging is inside this try, so any failure here is swallowed and navigation
            // still happens. replace removes every "extra_" in the name, not only the prefix:
            // "extra_a_extra_b=1" is logged as "a_b" -> "1".
            val queryNames: Set<String> = uri.queryParameterNames
            val extras = HashMap<String,String>()
            for (name in queryNames) {
                val value = uri.getQueryParameter(name) ?: ""
                if (name.startsWith("extra_")) {
                    val extraName = name.replace("extra_","")
                    extras.put(extraName, value)
                }
            }
            LogFacade.pushLog(extras)
        } catch (e: Exception) {

        }

        // If the whole URI is a page the bridge can open and opening it succeeds, handling stops
        // here. Otherwise the type switch below runs.
        val pageEntity = BridgeUtil.parseWebViewUrl(uri.toString())
        if (pageEntity != null) {
            if (BridgeUtil.openPageFromType(context, null, pageEntity, TAG)) {
                return
            }
        }

        // Each branch sets ret only when it starts navigation. Login-gated branches with no
        // logged-in user, missing ids and unknown types all leave ret false.
        when (type) {
            "common" -> {
                MainTabHelper.dispatchDefaultPage { tabName, tabPageName ->
                    IntentUtils.startMainActivity(context, tabName, tabPageName, TAG)
                }
                ret = true
            }
            "post" -> {
                val postId = uri.getQueryParameter("post_id") ?: ""
                if (postId.isNotEmpty()) {
                    IntentUtils.startBlogDetailActivity(context, postId, null, TAG)
                    ret = true
                }
            }
            "comment" -> {
                if(AccountManager.instance().isLogin()) {
                    IntentUtils.startActivity(context, Intent(context, UserCommentActivity::class.java))
                    ret = true
                }
            }
            "favorite" -> {
                if(AccountManager.instance().isLogin()) {
                    IntentUtils.startActivity(context, Intent(context, FavoritesActivity::class.java))
                    ret = true
                }
            }
            "following" -> {
                if(AccountManager.instance().isLogin()) {
                    IntentUtils.startFollowListActivity(context, AccountManager.instance().userId, 1, TAG)
                    ret = true
                }
            }
            "switch" -> {
                // Picks the home tab page from id: id=0 opens "follow", and any other value, such
                // as id=3, opens "recommend".
                val id = uri.getQueryParameter("id").toIntSafely()
                IntentUtils.startMainActivity(context, "home", if (id == 0) {
                    "follow"
                } else {
                    "recommend"
                }, TAG)
                ret = true
            }
            "event" -> {
                val tagId = uri.getQueryParameter("tag_id") ?: ""
                if (tagId.isNotEmpty()) {
                    val intent = EventPageActivity.createIntent(TAG, tagId, "")
                    intent.setClass(context, EventPageActivity::class.java)
                    IntentUtils.startActivity(context, intent)
                    ret = true
                }
            }
            "link" -> {
                // A link the bridge can parse is opened through it, and ret takes its result. Any
                // other non-empty link opens in the web view.
                val linkUrl =  uri.getQueryParameter("link_url") ?: ""
                if (linkUrl.isNotEmpty()) {
                    val linkPageEntity = BridgeUtil.parseWebViewUrl(linkUrl.trim())
                    if (linkPageEntity != null) {
                        ret = BridgeUtil.openPageFromType(context, null, linkPageEntity, TAG)
                    } else {
                        IntentUtils.startWebViewActivity(context, linkUrl, "")
                        ret = true
                    }
                }
            }
            "reply" -> {
                if(AccountManager.instance().isLogin()) {
                    IntentUtils.startActivity(context, Intent(context, UserCommentActivity::class.java))
                    ret = true
                }
            }
        }

        // This is the fallback for every click that did not navigate, so a tap always lands on a
        // screen.
        if (!ret) {
            MainTabHelper.dispatchDefaultPage { tabName, tabPageName ->
                IntentUtils.startMainActivity(context, tabName, tabPageName, TAG)
            }
        }

    }

}
