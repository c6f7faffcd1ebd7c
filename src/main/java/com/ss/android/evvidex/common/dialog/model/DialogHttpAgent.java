package com.ss.android.evvidex.common.dialog.model;

import com.ss.android.evvidex.common.http.Urls;

import java.util.HashMap;
import java.util.Map;

import platform.http.HttpAgent;
import platform.http.responsehandler.ResponseHandler;

/**
 * The requests that the dialogs send.
 */
public class DialogHttpAgent {

    /** Reports a user (site) with the reason the reporter picked. */
    public static void postReportUser(String siteId, String reason, ResponseHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("reason", reason);
        HttpAgent.post(String.format(Urls.TC_POST_USERS_REPORT, siteId), params, handler);
    }
}
