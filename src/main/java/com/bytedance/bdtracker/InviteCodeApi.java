/*
 * Binds an invite code to an event. The event id fills the URL template, the code is sent as the
 * only POST parameter, and the handler is passed along.
 */
package com.bytedance.bdtracker;

import com.ss.android.evvidex.common.http.Urls;

import java.util.HashMap;
import java.util.Map;

import platform.http.HttpAgent;
import platform.http.responsehandler.SimpleJsonResponseHandler;

public class InviteCodeApi {
    public static void bindInviteCode(String eventId, String code, SimpleJsonResponseHandler responseHandler) {
        String url = String.format(Urls.TC_EVENT_BIND_INVITE_CODE, eventId);
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        HttpAgent.post(url, params, responseHandler);
    }
}
