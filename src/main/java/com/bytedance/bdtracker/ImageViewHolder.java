/*
 * Holds a RecyclerView row whose root view is itself the ImageView; any other root type fails the
 * cast at construction.
 */
package com.bytedance.bdtracker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;

    public ImageViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView;
    }
}
