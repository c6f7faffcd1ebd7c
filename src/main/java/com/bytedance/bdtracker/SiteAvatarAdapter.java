/*
 * Feeds a row of small avatar images to an AdapterView from a list of SiteBase entries, capped at
 * six cells. When there are more than six sites, the list becomes the first five plus a new
 * SiteBase. Entries with an empty site id show the more icon. Each cell's ImageView gets min and
 * max sizes of 20dp. Entries with a site id get their position and cleaned id stored as view tags.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bytedance.common.utility.UIUtils;
import com.kedian.wei.R;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;

public class SiteAvatarAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SiteBase> sites = new ArrayList<>();
    private Context context;
    private int avatarSize;
    private PageLifecycle pageLifecycle;

    public SiteAvatarAdapter(PageLifecycle pageLifecycle, Context context, List<SiteBase> sites) {
        this.pageLifecycle = pageLifecycle;
        this.context = context;
        inflater = LayoutInflater.from(context);
        avatarSize = (int) UIUtils.dip2Px(this.context, 20f);
        fillSites(sites);
    }

    /**
     * A null list leaves the current entries as they are. Above six sites, say eight, the first
     * five are kept and a new SiteBase is appended, giving six cells; exactly six sites are all
     * kept.
     */
    private void fillSites(List<SiteBase> sites) {
        if (sites == null) {
            return;
        }
        this.sites.clear();
        if (sites.size() > 6) {
            this.sites.addAll(sites.subList(0, 5));
            this.sites.add(new SiteBase());
        } else {
            this.sites.addAll(sites);
        }
    }

    /**
     * A null list still triggers the redraw, which then shows the old entries.
     */
    public void updateSites(List<SiteBase> sites) {
        fillSites(sites);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return getSite(position);
    }

    public SiteBase getSite(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvatarHolder holder;
        // Rows are recycled: a new view gets a holder stored in its tag, and a reused view hands
        // its holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.avatar_imageview_layout, null);
            holder = new AvatarHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AvatarHolder) convertView.getTag();
        }

        SiteBase siteBase = sites.get(position);

        // Entries with an empty site id get the more drawable instead of a loaded icon, and no new
        // tags are set.
        if (!TextUtils.isEmpty(siteBase.getSite_id())) {
            ImageLoaderUtils.displayImage(pageLifecycle, siteBase.icon, holder.avatar);
            holder.avatar.setTag(R.id.item_position, position);
            // Every ".0" in the id is removed, so "123.0" becomes "123".
            holder.avatar.setTag(R.id.site_id, siteBase.getSite_id().replace(".0", ""));
        } else {
            holder.avatar.setImageResource(R.drawable.feed_header_more);
        }
        return convertView;
    }

    class AvatarHolder {
        ImageView avatar;

        public AvatarHolder(View itemView) {
            super();
            avatar = (ImageView) itemView;
            // Min and max bounds are both avatarSize, the pixel value of 20dp computed once in the
            // constructor.
            avatar.setMinimumWidth(avatarSize);
            avatar.setMinimumHeight(avatarSize);
            avatar.setMaxWidth(avatarSize);
            avatar.setMaxHeight(avatarSize);
        }
    }
}
