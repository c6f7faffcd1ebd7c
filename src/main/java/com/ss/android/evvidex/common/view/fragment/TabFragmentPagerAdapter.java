/*
 * Adapts a list of TabFragmentDelegate entries to a fragment pager. getItem makes a fresh fragment
 * from the entry's class and arguments, and both getItem and instantiateItem store the fragment in
 * the entry so getFragment can return it later. The same list backs the page count, the titles and
 * the tabs the strip asks for; setFragments and add change it and notify the pager.
 */
package com.ss.android.evvidex.common.view.fragment;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ss.android.evvidex.common.fragment.EvviDexFragmentPageAdapter;
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of TabFragmentDelegate pages: each page's fragment is made from its class and
 * arguments, and the tab strip takes each page's tab.
 */
public class TabFragmentPagerAdapter extends EvviDexFragmentPageAdapter implements PagerSlidingTabStrip.TabProvider {

    protected final Context mContext;
    /**
     * The adapter's own copy of the entries; a position in this list is the page position.
     */
    protected final List<TabFragmentDelegate> mFragments = new ArrayList<>();

    public TabFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public void setFragments(List<TabFragmentDelegate> fragments) {
        // The caller's list is copied, so changing it later does not change the pages; null yields
        // no pages.
        mFragments.clear();
        if (fragments != null) {
            mFragments.addAll(fragments);
        }
        notifyDataSetChanged();
    }

    public void add(TabFragmentDelegate delegate) {
        mFragments.add(delegate);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TabFragmentDelegate delegate = mFragments.get(position);
        // Fragment.instantiate loads the class by name and sets the arguments, so each fragment
        // class needs a public no-argument constructor; every call makes a new fragment.
        Fragment fragment = Fragment.instantiate(mContext, delegate.getFragmentClass().getName(), delegate.getArgs());
        delegate.mFragment = fragment;
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Whatever super returns is recorded, whether or not getItem made it on this call, so
        // getFragment gives the fragment the pager actually holds.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mFragments.get(position).mFragment = (Fragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PagerSlidingTabStrip.Tab tab = getTab(position);
        return tab == null ? null : tab.getText();
    }

    @Override
    public PagerSlidingTabStrip.Tab getTab(int position) {
        // Out-of-range positions give null rather than throwing, so getPageTitle also returns null
        // for them.
        return position >= 0 && position < mFragments.size() ? mFragments.get(position).getTab() : null;
    }

    /** The page's fragment, once made; null before. */
    public Fragment getFragment(int position) {
        return position >= 0 && position < mFragments.size() ? mFragments.get(position).getFragment() : null;
    }

    public android.os.Bundle getFragmentArgs(int position) {
        // Unlike getTab, this throws IndexOutOfBoundsException for a position outside the list.
        return mFragments.get(position).getArgs();
    }

    /** Replaces the page's arguments; a fragment already made gets them when it is made again. */
    public void setFragmentArgs(int position, android.os.Bundle args) {
        mFragments.get(position).setArgs(args);
    }
}
