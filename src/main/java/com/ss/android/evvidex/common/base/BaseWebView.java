/*
 * A WebView subclass whose constructors all apply one set of settings: JavaScript, DOM storage,
 * zoom, a wide viewport and a user agent with the app version appended. loadUrl(String) adds the
 * shared request headers and passes only http and https URLs on. canScrollHor reports whether
 * horizontal scrolling is still possible in a given direction.
 */
package com.ss.android.evvidex.common.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.app.EvviDexHeaderHelper;

import java.util.Map;

public class BaseWebView extends WebView {

    private static final String DEFAULT_URL = "http://www.photoapp.example";

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(true);
        // Appends " Photoapp/" with the app version and "(android)" to the platform's default user
        // agent, so pages can detect the app.
        mWebSettings.setUserAgentString(getSettings().getUserAgentString() + " Photoapp/" + EvviDexAppContext.instance().getVersion() + "(android)");
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging of web contents is turned on only for builds whose application flags
        // mark them debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        mWebSettings.setUseWideViewPort(true);
    }

    @Override
    public void loadUrl(String url) {
        Map<String, String> headers = EvviDexHeaderHelper.instance().headers();
        // URLs with any other scheme, such as javascript: or file:, are silently ignored. A null
        // url throws here.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            loadUrl(url, headers);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down, nudge scrollY by one pixel and restore it.
            int currentScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), currentScrollY);
        }
        return super.onTouchEvent(event);
    }

    /**
     * range is the scrollable distance, the content width minus the visible width; for example, a
     * range of 1000 and an extent of 400 give 600. An offset of 599 then reports no scrolling to
     * the right (599 < 599 is false), and an offset of 0 reports no scrolling to the left.
     */
    public boolean canScrollHor(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
