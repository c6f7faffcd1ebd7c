package com.ss.android.evvidex.common.base;

/**
 * The main page, which a page inside it asks to go back to the tab named key.
 */
public interface OnMainFragmentCallBack {
    void onPageBack(String key, String pageName, boolean refresh);
}
