package com.ss.android.evvidex.common.dialog.controller

/**
 * Asks the showing web page to load again, after a web dialog has changed what it shows.
 */
class WebViewRefreshEvent
