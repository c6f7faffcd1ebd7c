package com.ss.android.evvidex.common.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article web view of a text post. It does not scroll itself: it is as tall as its content
 * and the enclosing DetailScrollView scrolls it.
 */
public class DetailWebView extends WebView {

    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
