/*
 * Watches a WebView's JavaScript prompts and file-chooser requests. A prompt from a URL starting
 * with Urls.TC_WEB_HOST_URL goes, with the bridge set through setJSBridge, to
 * BridgeUtil.parseJSBridgeMessage and is closed without a dialog. Other prompts, and every prompt
 * made before a bridge is set, get the default behavior. The three openFileChooser forms and
 * onShowFileChooser each become an ACTION_GET_CONTENT intent for openable content. That intent and
 * the WebView's callback are then passed to one of two hook methods, whose bodies are empty in
 * this class.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.evvidex.common.http.Urls;

public class CustomWebChromeClient extends WebChromeClient {
    private IBridge mIBridge;

    public void setJSBridge(IBridge bridge) {
        this.mIBridge = bridge;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only the app's own pages speak to the bridge through prompt; any other prompt is the
        // browser's to show.
        if (mIBridge != null && url != null && url.startsWith(Urls.TC_WEB_HOST_URL)) {
            BridgeUtil.parseJSBridgeMessage(message, mIBridge);
            // Cancelling finishes the prompt so the page's prompt() call returns at once instead
            // of waiting; returning true tells the WebView not to show its own dialog.
            result.cancel();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Receives the ready intent and the WebView's multi-file callback; the body is empty here, so
     * starting a picker belongs in an override.
     */
    public void openFileChooserCallBackforAndroid5(ValueCallback<Uri[]> uploadMsgs, Intent intent) {
    }

    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, Intent intent) {
    }

    /**
     * The one- and two-argument forms fill the missing arguments with null and end in the
     * three-argument form. The capture argument is dropped there and never reaches the intent.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, null);
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        openFileChooser(valueCallback, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        openFileChooserImpl(valueCallback, acceptType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView this client will answer filePathCallback; the WebView
        // expects onReceiveValue to be called at some point, with null when the user cancels.
        openFileChooserImplForAndroid5(filePathCallback, fileChooserParams);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        String type = null;
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            type = fileChooserParams.getAcceptTypes()[0];
        }
        type = TextUtils.isEmpty(type) ? "*/*" : type;
        content.setType(type);

        openFileChooserCallBackforAndroid5(uploadMsgs, content);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg, String acceptType) {
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        acceptType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
        content.setType(acceptType);

        openFileChooserCallBack(uploadMsg, content);
    }
}
