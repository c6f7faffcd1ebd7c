package com.ss.android.evvidex.common.app;

import android.app.Activity;

/**
 * A page that can tell the page it opens who opened it: its own name, the page that opened it
 * and the content it was showing.
 */
public interface PageRefer {
    Activity getActivityContext();

    String getPageRefer();

    String getPageName();

    String getReferContentId();
}
