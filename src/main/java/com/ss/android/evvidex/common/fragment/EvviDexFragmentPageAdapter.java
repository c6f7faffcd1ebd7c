package com.ss.android.evvidex.common.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import platform.util.action.Action1;

/**
 * A FragmentPagerAdapter that tells its primary action when another fragment becomes the
 * shown one.
 */
public abstract class EvviDexFragmentPageAdapter extends FragmentPagerAdapter implements IPrimaryAction {

    private Action1<Fragment> mPrimaryAction;
    private Fragment mCurrentFragment;
    public final FragmentManager mFragmentManager;

    public EvviDexFragmentPageAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /**
     * The tag under which FragmentPagerAdapter adds the page at position to a container of id
     * viewId, so a page restored after a re-creation can be found again.
     */
    public String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + getItemId(position);
    }

    @Override
    public void setPrimaryAction(Action1<Fragment> action) {
        mPrimaryAction = action;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment && object != mCurrentFragment) {
            mCurrentFragment = (Fragment) object;
            if (mPrimaryAction != null) {
                mPrimaryAction.action(mCurrentFragment);
            }
        }
    }
}
