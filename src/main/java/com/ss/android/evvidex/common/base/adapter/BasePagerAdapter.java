package com.ss.android.evvidex.common.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

/**
 * A pager adapter that reuses the views of destroyed pages: getView() gets a recycled view (or
 * null) and returns the page's view.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<>();
    /** The view each live page shows, by position. */
    protected final SparseArray<View> mPageViews = new SparseArray<>();

    public abstract View getView(View convertView, int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getView(recycledViews.poll(), position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        mPageViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        if (mPageViews.get(position) == view) {
            mPageViews.remove(position);
        }
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
