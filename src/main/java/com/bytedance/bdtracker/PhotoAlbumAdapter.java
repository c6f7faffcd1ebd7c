/*
 * Binds media buckets to rows that show a thumbnail, a name and an item count, and highlights one
 * selected row. The page lifecycle passed in goes to every image load or clear call, and changing
 * the selection rebinds the whole list.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.MediaBucket;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.ui.tools.ViewInflater;

import platform.http.PageLifecycle;

public class PhotoAlbumAdapter extends BaseListAdapter<MediaBucket> {
    private PageLifecycle lifecycle;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public PhotoAlbumAdapter(PageLifecycle lifecycle, Context context) {
        this.lifecycle = lifecycle;
    }

    @Override
    public ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        return createAlbumViewHolder(viewType, parent);
    }

    /**
     * Kept separate from onCreateViewHolder so a subclass can supply another layout, but the
     * holder must still be an AlbumViewHolder because onBindViewHolder casts to it.
     */
    protected AlbumViewHolder createAlbumViewHolder(int viewType, ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.photo_album_list_item);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(int position, ViewHolder holder) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        MediaBucket item = getItem(position);
        if (item != null) {
            // Both branches set a background, so a recycled row never keeps an old highlight.
            if (position == selectedPosition) {
                albumHolder.itemView.setBackgroundResource(R.color.sezhi_3);
            } else {
                albumHolder.itemView.setBackgroundResource(R.drawable.photo_list_item_bg);
            }

            albumHolder.nameView.setText(item.bucketName);
            albumHolder.countView.setText(String.valueOf(item.mediaList.size()));

            // The bucket's first item supplies the thumbnail as a file URI. An empty bucket clears
            // the view so a recycled row does not show another bucket's picture.
            if (item.mediaList.size() > 0) {
                String path = "file://" + item.mediaList.get(0).filePath;
                ImageLoaderUtils.displayImage(lifecycle, path, albumHolder.imageView);

            } else {
                ImageLoaderUtils.clearView(lifecycle, albumHolder.imageView.getContext(), albumHolder.imageView);
            }
        }
    }

    /**
     * Every row is redrawn because the old and the new selected rows both need their background
     * reset.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once, when the row is created, so binding does not search the layout
     * again.
     */
    class AlbumViewHolder extends ViewHolder {
        View itemView;
        ImageView imageView;
        TextView nameView;
        TextView countView;

        AlbumViewHolder(View view) {
            super(view);
            itemView = view;
            imageView = (ImageView) view.findViewById(R.id.album_image);
            nameView = (TextView) view.findViewById(R.id.album_name);
            countView = (TextView) view.findViewById(R.id.album_count);
        }
    }

}
