package com.ss.android.evvidex.common.app;

/**
 * Shows an outside web link (a "link" reference's link_url) with the same url, title and referer
 * extras and the same page as WebViewActivity.
 */
public class RemoteWebViewActivity extends WebViewActivity {
}
