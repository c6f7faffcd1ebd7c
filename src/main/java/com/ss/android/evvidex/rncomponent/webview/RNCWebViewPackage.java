/*
 * Registers one React Native view manager that backs the RNCWebView component with an Android
 * WebView. Views are created with JavaScript on and a default WebViewClient. Setting the source
 * prop loads its uri, and no other prop is handled here.
 */
package com.ss.android.evvidex.rncomponent.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.List;

/**
 * The React Native "RNCWebView" component: a WebView that loads the uri of its source.
 */
public class RNCWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNCWebViewManager());
    }

    public static class RNCWebViewManager extends SimpleViewManager<WebView> {
        @Override
        public String getName() {
            return "RNCWebView";
        }

        @Override
        protected WebView createViewInstance(ThemedReactContext context) {
            WebView webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            // With a WebViewClient set, links that the page follows open inside this WebView
            // instead of being handed to another app.
            webView.setWebViewClient(new WebViewClient());
            return webView;
        }

        @ReactProp(name = "source")
        public void setSource(WebView view, ReadableMap source) {
            // A null source, or one without a uri key, changes nothing, and the page already
            // loaded stays.
            if (source != null && source.hasKey("uri")) {
                // Setting the prop again with a new uri loads that page in the same view.
                view.loadUrl(source.getString("uri"));
            }
        }
    }
}
