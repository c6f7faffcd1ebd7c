/*
 * Backs the image preview pager: each page is inflated from image_preview_item, loads one URL
 * through ImageLoaderUtils under the given lifecycle, and shows a position counter.
 */
package com.ss.android.evvidex.detail.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.adapter.BasePagerAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;

public class ImagePreviewAdapter extends BasePagerAdapter {
    private PageLifecycle lifecycle;
    private Context context;
    private ArrayList<String> imageUrls;

    public ImagePreviewAdapter(PageLifecycle lifecycle, Context context) {
        this.context = context;
        this.lifecycle = lifecycle;
    }

    public void setImageUrls(List<String> imageUrls) {
        // Copies the list, so later changes to the caller's list do not change the pages until
        // setImageUrls is called again.
        this.imageUrls = new ArrayList<>(imageUrls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are zero pages until setImageUrls has been called.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public View getView(View convertView, int position) {

        // convertView is not reused; every call inflates a new item view and holder.
        View itemView = LayoutInflater.from(context).inflate(R.layout.image_preview_item, null, false);
        ImageItemHolder holder = new ImageItemHolder(itemView);

        String imagePath = imageUrls.get(position);
        ImageLoaderUtils.displayImage(lifecycle, imagePath, holder.imageView);

        // One-based counter over the total, e.g. position 0 of 5 shows 1/5.
        holder.countView.setText(String.valueOf(position + 1) + "/" + getCount());
        return itemView;
    }

    class ImageItemHolder extends ViewHolder {
        ZoomImageView imageView;
        TextView countView;

        public ImageItemHolder(View itemView) {
            super(itemView);

            this.imageView = (ZoomImageView) itemView.findViewById(R.id.preview_image);
            this.countView = (TextView) itemView.findViewById(R.id.image_count);
        }
    }

}
