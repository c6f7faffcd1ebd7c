/*
 * An activity base class that attaches a SwipeBackLayout to each subclass and changes the back
 * action when the activity is the root of its task. Backing out of a root activity relaunches the
 * app's launch intent and does not leave the task empty.
 */
package com.ss.android.evvidex.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;

/**
 * This is a Base Activity, which is used to extend SwipBackLayout
 *
 */
public abstract class BaseSwipeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swipe layout is inflated and attached before super.onCreate, so it is in place
        // before BaseActivity's own creation runs.
        SwipeBackLayout view = (SwipeBackLayout)LayoutInflater.from(this).inflate(R.layout.base_swipe_layout, null);
        view.attachToActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        Intent intent = null;
        // The relaunch is used only for a task root; if no launch intent is found, intent stays
        // null and the default back behaviour runs.
        if (isTaskRoot()) {
            intent = ToolUtils.getLaunchIntentForPackage(this, this.getPackageName());
        }

        if (intent != null) {
            finish();
            startActivity(intent);
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right);
        } else {
            super.onBackPressed();
        }
    }
}
