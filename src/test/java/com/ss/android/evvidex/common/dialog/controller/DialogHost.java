package com.ss.android.evvidex.common.dialog.controller;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseActivity;

/** Test page: shows dialogs through its own DialogFactory, as the app's pages do. */
public class DialogHost extends BaseActivity {

    @Override
    protected int getViewLayout() {
        return R.layout.activity_transparent_body;
    }

    @Override
    protected void firstLoad() {
    }
}
