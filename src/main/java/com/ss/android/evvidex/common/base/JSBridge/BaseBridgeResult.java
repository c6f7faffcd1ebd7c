/*
 * Abstract base holding a bridge method name and response id.
 */
package com.ss.android.evvidex.common.base.JSBridge;

public abstract class BaseBridgeResult {
    public String method = "";
    public int response_id = 0;
}
