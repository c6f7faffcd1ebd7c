/*
 * Feeds a RecyclerView with a row of site avatars. The constructor and updateSites pass the list
 * through fillSites, which copies it into the adapter's own list and shortens long lists. The
 * RecyclerView callbacks delegate to createItemViewHolder and bindItemViewHolder, which load each
 * icon through ImageLoaderUtils with the page lifecycle. A site with an id shows its icon, and
 * tapping it sends its position to the registered OnItemClickListener through onClick. A site with
 * no id shows the "more" image and ignores taps.
 */
package com.ss.android.evvidex.feed.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.ImageViewHolder;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;

public class SiteHeadImageListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<SiteBase> sites = new ArrayList<>();
    /**
     * One density-independent pixel converted to pixels for this context.
     */
    public float itemSpacing;
    private PageLifecycle lifecycle;

    public SiteHeadImageListAdapter(PageLifecycle pageLifecycle, Context context, List<SiteBase> sites) {
        this.context = context;
        lifecycle = pageLifecycle;
        this.itemSpacing = UIUtils.dip2Px(this.context, 1);
        inflater = LayoutInflater.from(context);
        if (sites != null) {
            fillSites(sites);
        }
    }

    @Override
    public void onClick(View view) {
        // The position tag is set only on avatars whose site has an id, because only those avatars
        // get this listener.
        int position = (Integer) view.getTag(R.id.item_position);
        itemClickListener.onItemClick(view, position);
    }

    private void fillSites(List<SiteBase> sites) {
        if (sites == null) {
            return;
        }
        // Clearing first makes each call replace the previous list rather than append to it.
        this.sites.clear();
        // Long lists show the first five sites followed by an empty "more" entry
        if (sites.size() > 6) {
            this.sites.addAll(sites.subList(0, 5));
            this.sites.add(new SiteBase());
        } else {
            this.sites.addAll(sites);
        }
    }

    /**
     * A null list leaves the current sites unchanged. The RecyclerView is not notified here, so a
     * caller that wants the new list shown must notify the adapter.
     */
    public void updateSites(List<SiteBase> sites) {
        fillSites(sites);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View itemView = inflater.inflate(R.layout.avatar_imageview_layout, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindItemViewHolder(ImageViewHolder holder, int position) {
        SiteBase site = sites.get(position);
        // The placeholder SiteBase from fillSites has no id and so takes the else branch.
        if (!TextUtils.isEmpty(site.getSite_id())) {
            ImageLoaderUtils.displayImage(lifecycle, site.icon, holder.avatar);
            holder.avatar.setTag(R.id.item_position, position);
            // Every ".0" is removed from the id, so "42.0" is stored as "42".
            holder.avatar.setTag(R.id.site_id, site.getSite_id().replace(".0", ""));
            holder.avatar.setOnClickListener(this);
        } else {
            holder.avatar.setImageResource(R.drawable.feed_header_more);
            // Clearing the tag and listener matters because holders are recycled and may still
            // carry a real site's values.
            holder.avatar.setTag(R.id.item_position, null);
            holder.avatar.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    //====================ViewHolder Start===========================

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ImageViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
