/*
 * Receives bridge messages that page JavaScript passes to connect and moves them onto the thread
 * of the Handler given at construction. There they go, with the bridge set through setJSBridge, to
 * BridgeUtil.parseJSBridgeMessage.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.ss.android.evvidex.common.applog.LogUtil;

public class JavascriptObject {
    public final String mJSBridgeClassName = "Evvidex";
    private Handler mHandler = null;
    private IBridge mIBridge;

    /**
     * The handler must be non-null, because connect posts to it without a check.
     */
    public JavascriptObject(Handler handler) {
        mHandler = handler;
    }

    public void setJSBridge(IBridge bridge){
        mIBridge = bridge;
    }

    @JavascriptInterface
    public void connect(final String jsonString) {
        LogUtil.i("JavascriptInterface=" + jsonString);
        // WebView calls @JavascriptInterface methods on a background thread; posting moves parsing
        // and every IBridge call onto the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bridge is read when the Runnable runs, not when connect is called. A message
                // that arrives before setJSBridge, or after the bridge is cleared, is dropped.
                if (mIBridge != null) {
                    BridgeUtil.parseJSBridgeMessage(jsonString, mIBridge);
                }
            }
        });
    }
}
