/*
 * Holds a numeric status, a message and a Gson JSON payload.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.JsonObject;

public class CallBackData {
    public int conde = 0;
    public String message = "";
    public JsonObject data = null;
}
