/*
 * Generic wrapper for one bridge message: method name, JS and native ids, typed payload.
 */
package com.ss.android.evvidex.common.base.JSBridge;

public class BridgeResult<T> {
    public String method = "";
    public int response_id = 0; //JS
    public int native_id = 0; //Native
    public T data;
}
