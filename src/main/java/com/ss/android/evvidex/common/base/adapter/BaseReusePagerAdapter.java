/*
 * Recycles pager pages per view type. instantiateItem takes a holder from that type's cache list
 * or creates one, binds it, adds its itemView to the container and records it as visible.
 * destroyItem removes the view and drops the holder from the visible list. When useCache is set,
 * destroyItem also pushes the holder onto the cache, then calls onDestroyViewHolder. The object
 * handed to the pager is the holder's itemView, and the holder is found again through the
 * reuse_holder_id tag set when it was created.
 */
package com.ss.android.evvidex.common.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ss.android.evvidex.R;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseReusePagerAdapter<VH extends BaseReusePagerAdapter.Holder> extends PagerAdapter {
    /**
     * Spare holders keyed by view type; only destroyItem fills it, and only when useCache is true.
     */
    private SparseArray<LinkedList<VH>> cacheHolderArray = new SparseArray<>(1);
    /**
     * Holders whose views are currently attached, keyed by view type.
     */
    private SparseArray<LinkedList<VH>> visibleHolderArray = new SparseArray<>(1);
    protected boolean useCache = true;

    public BaseReusePagerAdapter(boolean useCache) {
        this.useCache = useCache;
    }

    public abstract int getItemCount();

    /**
     * Returns type 0 unless overridden, so all holders then share one cache list and one visible
     * list.
     */
    public int getItemViewType(int position) {
        return  0;
    }

    public abstract VH onCreateViewHolder(ViewGroup container, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract void onDestroyViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return this.getItemCount();
    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int tempViewType = getItemViewType(position);
        // Null until destroyItem has cached a holder of this type.
        LinkedList<VH> tempCacheHolderList = this.cacheHolderArray.get(tempViewType);
        VH tempHolder;
        if (tempCacheHolderList == null) {
            tempHolder = this.onCreateViewHolder(container, tempViewType);
            // This tag is how destroyItem gets the holder back from the page view.
            tempHolder.itemView.setTag(R.id.reuse_holder_id, tempHolder);
        } else {
            // pollLast takes from the tail while destroyItem pushes onto the head, so the holder
            // cached earliest is reused first.
            tempHolder = tempCacheHolderList.pollLast();
            if (tempHolder == null) {
                tempHolder = this.onCreateViewHolder(container, tempViewType);
                tempHolder.itemView.setTag(R.id.reuse_holder_id, tempHolder);
            }
        }

        // Position and type are rewritten on every reuse; destroyItem relies on viewType to find
        // the right lists.
        tempHolder.position = position;
        tempHolder.viewType = tempViewType;
        this.onBindViewHolder(tempHolder, position);
        container.addView(tempHolder.itemView);
        LinkedList<VH> tempVisibleHolderList = this.visibleHolderArray.get(tempViewType);
        if (tempVisibleHolderList == null) {
            tempVisibleHolderList = new LinkedList<>();
            this.visibleHolderArray.append(tempViewType, tempVisibleHolderList);
        }
        tempVisibleHolderList.add(tempHolder);

        // The view itself is returned, which is what makes the identity check in isViewFromObject
        // match.
        return tempHolder.itemView;
    }

    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View tempView = (View) object;
        container.removeView(tempView);
        Holder tempHolderObj = (Holder) tempView.getTag(R.id.reuse_holder_id);
        VH tempHolder = (VH) tempHolderObj;
        int viewType = tempHolder.viewType;
        LinkedList<VH> tempVisibleHolderList = this.visibleHolderArray.get(viewType);
        // This type's visible list exists, because instantiateItem created it before adding the
        // holder.
        tempVisibleHolderList.remove(tempHolder);
        if (useCache) {
            LinkedList<VH> tempCacheHolderList = this.cacheHolderArray.get(viewType);
            if (tempCacheHolderList == null) {
                tempCacheHolderList = new LinkedList<>();
                this.cacheHolderArray.append(viewType, tempCacheHolderList);
            }
            tempCacheHolderList.push(tempHolder);
        }

        // Runs whether or not the holder was cached, after it is already in the cache.
        this.onDestroyViewHolder(tempHolder, position);
    }

    public LinkedList<VH> getCacheHolders(int type) {
        return this.cacheHolderArray.get(type);
    }

    public LinkedList<VH> getVisibleHolders(int type) {
        return this.visibleHolderArray.get(type);
    }

    /**
     * Forgets only spare holders; visible holders stay tracked.
     */
    public void clearCache() {
        this.cacheHolderArray.clear();
    }

    /**
     * Restores alpha, translation and scale to their defaults on every attached page view, across
     * all view types.
     */
    public void resetChildViews() {
        int typeCount = this.visibleHolderArray.size();

        for(int i = 0; i < typeCount; ++i) {
            int type = this.visibleHolderArray.keyAt(i);
            LinkedList<VH> tempHolders = this.visibleHolderArray.get(type);
            if (tempHolders != null) {
                int holderCount = tempHolders.size();

                for(int j = 0; j < holderCount; ++j) {
                    VH tempHolder = tempHolders.get(j);
                    View childView = tempHolder.itemView;
                    if (childView != null) {
                        childView.setAlpha(1.0F);
                        childView.setTranslationX(0.0F);
                        childView.setScaleX(1.0F);
                        childView.setScaleY(1.0F);
                    }
                }
            }
        }

    }

    /**
     * Per-page state: instantiateItem sets position and viewType, and itemView is fixed at
     * construction.
     */
    public static abstract class Holder<T> {
        public int position;
        public int viewType;
        public View itemView;
        @Nullable
        public T item;

        @Nullable
        public T getItem() {
            return this.item;
        }


        /**
         * updateWithItem runs only for a non-null value; passing null just clears the field.
         */
        public void setItem(@Nullable T value) {
            this.item = value;
            if (value != null) {
                this.updateWithItem(value);
            }
        }

        public abstract void updateWithItem(@NotNull T item);

        public Holder(@NotNull View itemView) {
            this.itemView = itemView;
        }
    }
}
