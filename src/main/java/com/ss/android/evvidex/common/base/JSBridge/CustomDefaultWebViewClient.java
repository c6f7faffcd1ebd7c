/*
 * Sends every navigation inside the WebView through an optional predicate. When the predicate is
 * absent or returns false, the client reloads the URL itself with the headers from
 * EvviDexHeaderHelper. Both shouldOverrideUrlLoading overloads apply the same rule, so the result
 * does not depend on which one the WebView calls. Each returns true, so the WebView never loads a
 * URL on its own without those headers.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ss.android.evvidex.common.app.EvviDexHeaderHelper;

import rx.functions.Func2;

public class CustomDefaultWebViewClient extends WebViewClient {
    @Nullable
    private Func2<WebView,String,Boolean> mOverrideUrlLoadingFunc = null;

    /**
     * A null predicate is allowed; a predicate that returns true has handled the URL itself, and
     * the client then loads nothing.
     */
    public CustomDefaultWebViewClient(@Nullable Func2<WebView,String, Boolean> overrideUrlLoadingFunc) {
        mOverrideUrlLoadingFunc = overrideUrlLoadingFunc;
    }

    @RequiresApi(api = 21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (mOverrideUrlLoadingFunc == null || !mOverrideUrlLoadingFunc.call(view,url)) {
            view.loadUrl(url, EvviDexHeaderHelper.instance().headers());
        }
        // True also covers the case the predicate handled, since the client has already loaded the
        // URL or left it to the predicate.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mOverrideUrlLoadingFunc == null || !mOverrideUrlLoadingFunc.call(view,url)) {
            view.loadUrl(url, EvviDexHeaderHelper.instance().headers());
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
