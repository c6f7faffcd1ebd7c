package com.ss.android.evvidex.common.view.cycleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cycling cover pictures of a user's page.
 */
public class UserPagerCycleViewPager extends CycleViewPager {

    public UserPagerCycleViewPager(Context context) {
        super(context);
    }

    public UserPagerCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
