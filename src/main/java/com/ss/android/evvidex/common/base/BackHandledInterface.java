package com.ss.android.evvidex.common.base;

/**
 * An activity that lets its selected BackHandledFragment handle the back key first.
 */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);

    default BackHandledFragment getSelectedFragment() {
        return null;
    }
}
