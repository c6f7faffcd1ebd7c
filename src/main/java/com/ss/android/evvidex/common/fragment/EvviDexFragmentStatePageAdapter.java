/*
 * Keeps a live fragment for each page position of a state-saving pager adapter, and tells the
 * primary action each time a different fragment becomes the shown page. instantiateItem and
 * destroyItem keep mFragments in step with the pages the pager holds, so getFragment can answer by
 * position. setPrimaryItem tracks the shown page in mCurrentFragment.
 */
package com.ss.android.evvidex.common.fragment;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import platform.util.action.Action1;

/**
 * A FragmentStatePagerAdapter that tells its primary action when another fragment becomes the
 * shown one.
 */
public abstract class EvviDexFragmentStatePageAdapter extends FragmentStatePagerAdapter implements IPrimaryAction {

    private Action1<Fragment> mPrimaryAction;
    private Fragment mCurrentFragment;
    /**
     * Keyed by page position; it holds only the pages the pager currently keeps made.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public EvviDexFragmentStatePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryAction(Action1<Fragment> action) {
        mPrimaryAction = action;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * The live fragment of the page at position, or null while that page is not made.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof Fragment) {
            mFragments.put(position, (Fragment) page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super destroys the page, so getFragment stops returning it.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this on every update, even when the page has not changed; the identity
        // check makes the action fire once per change.
        if (object instanceof Fragment && object != mCurrentFragment) {
            mCurrentFragment = (Fragment) object;
            if (mPrimaryAction != null) {
                mPrimaryAction.action(mCurrentFragment);
            }
        }
    }
}
