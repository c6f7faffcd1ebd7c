/*
 * Makes the page the pager reports as primary become the scroll container that HeaderViewPager
 * asks about, so its downward drags follow that page's list. Pages that do not implement
 * ScrollableContainer leave the previous container in place.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.ss.android.evvidex.common.view.fragment.TabFragmentPagerAdapter;

/**
 * The tabbed pager under a HeaderViewPager: the shown page, when it is a
 * HeaderScrollHelper.ScrollableContainer, becomes the header's scrollable container.
 */
public class HeaderViewPagerTabFragmentPagerAdapter extends TabFragmentPagerAdapter {

    private final HeaderViewPager mHeaderViewPager;

    public HeaderViewPagerTabFragmentPagerAdapter(Context context, FragmentManager fm, HeaderViewPager headerViewPager) {
        super(context, fm);
        mHeaderViewPager = headerViewPager;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can be called many times for the same page; this only stores a reference,
        // so repeating it is harmless.
        if (mHeaderViewPager != null && object instanceof HeaderScrollHelper.ScrollableContainer) {
            mHeaderViewPager.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) object);
        }
    }
}
