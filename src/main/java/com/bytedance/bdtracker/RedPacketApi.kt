/*
 * Issues red packet requests: fetching the tip, opening a packet with a signed request, and
 * claiming a packet by id. The tip and open calls return results through the caller's handler. The
 * claim result is instead posted on the default EventBus as an OpenRedPacketEvent, so it only
 * reaches registered subscribers.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.account.model.OpenRedPacketModel
import com.ss.android.evvidex.account.model.RedPacketResultModel
import com.ss.android.evvidex.common.entity.OpenRedPacketResult
import com.ss.android.evvidex.common.eventbus.OpenRedPacketEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.StringUtil
import de.greenrobot.event.EventBus
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import java.security.SecureRandom

object RedPacketApi{

    @JvmStatic
    fun getRedPacketTip(handler: JsonResponseHandler<RedPacketResultModel>){
        HttpAgent.get(Urls.TC_RED_PACKET_TIP, null, handler)
    }

    @JvmStatic
    fun openRedPacket(handler: JsonResponseHandler<OpenRedPacketModel>){
        val url = Urls.TC_OPEN_RED_PACKET
        val params = HashMap<String, String>()
        // Whole seconds since the epoch, e.g. 5999 ms becomes "5".
        val timestamp = (System.currentTimeMillis() / 1000).toLong().toString()
        val nonce = java.lang.Long.toString(SecureRandom().nextLong())

        // The timestamp, the random nonce and a fixed string are sorted as strings, joined and
        // SHA-1 hashed. For example, parts "9", "-4" and "12" sort to "-4", "12", "9".
        val signatureParts = arrayListOf(timestamp, nonce, "APP_SECRET_PLACEHOLDER")
        signatureParts.sort()

        val builder = StringBuilder()
        for (part in signatureParts) {
            builder.append(part)
        }
        val signature = StringUtil.sha1(builder.toString())
        // If hashing returns null, the request is still sent, only without a signature field.
        if (signature != null) {
            params["signature"] = signature
        }
        params["timestamp"] = timestamp
        params["nonce"] = nonce

        HttpAgent.post(url, params, handler)
    }

    @JvmStatic
    fun assignRedPacket(gotId: Int) {
        val url = Urls.TC_ASSIGNMENT_HONGBAO
        val params = HashMap<String, String>()
        params["id"] = gotId.toString()
        HttpAgent.get(url, params, object : JsonResponseHandler<OpenRedPacketResult>() {
            public override fun success(result: OpenRedPacketResult) {
                postOpenRedPacketEvent(result)
            }

            fun postOpenRedPacketEvent(result: OpenRedPacketResult) {
                // Only the packet entity from the result travels in the event.
                EventBus.getDefault().post(OpenRedPacketEvent(result.redPacketEntity))
            }
        })
    }
}
