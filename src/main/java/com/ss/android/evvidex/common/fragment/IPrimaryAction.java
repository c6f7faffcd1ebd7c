package com.ss.android.evvidex.common.fragment;

import androidx.fragment.app.Fragment;

import platform.util.action.Action1;

/**
 * A pager adapter that tells which fragment became the shown (primary) one.
 */
public interface IPrimaryAction {
    void setPrimaryAction(Action1<Fragment> action);
}
