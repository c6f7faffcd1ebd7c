package com.ss.android.evvidex.common.view.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ss.android.evvidex.common.view.PagerSlidingTabStrip;

/**
 * One page of a tabbed pager: its tab, the fragment class that shows it and that fragment's
 * arguments. The fragment is made when the pager first needs it.
 */
public class TabFragmentDelegate {

    private final PagerSlidingTabStrip.Tab mTab;
    private final Class<?> mFragmentClass;
    private Bundle mArgs;
    Fragment mFragment;

    public TabFragmentDelegate(PagerSlidingTabStrip.Tab tab, Class<?> fragmentClass, Bundle args) {
        mTab = tab;
        mFragmentClass = fragmentClass;
        mArgs = args;
    }

    public PagerSlidingTabStrip.Tab getTab() {
        return mTab;
    }

    public Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public void setArgs(Bundle args) {
        mArgs = args;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
