/*
 * Grid adapter for post cards, with load-more support from its base class. The constructor divides
 * the screen width by the column count to get a square cell size and hands it to each view holder.
 * Binding stores the position and then the item. The holder marks the first three positions with a
 * hot icon and loads the card's image at that square size, or shows a fallback drawable when the
 * item is null.
 */
package com.ss.android.evvidex.photomovie.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.annotation.LayoutResource;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.model.bean.PostCard;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;

public class MusicAlbumGridListAdapter extends BaseRecyclerWithLoadMoreAdapter<PostCard> {

    private Context context;
    private int itemSize;
    private PageLifecycle pageLifecycle;

    public MusicAlbumGridListAdapter(PageLifecycle pageLifecycle, Context context, int column) {
        this.context = context;
        // Integer division gives the cell edge; for example, 1080 px across 3 columns gives 360
        // px. A column count of 0 throws ArithmeticException.
        itemSize = UIUtils.getScreenWidth(this.context.getApplicationContext()) / column;
        this.pageLifecycle = pageLifecycle;
    }

    @Override
    public int getActualItemCount() {
        // Counts only the post cards in items; the base class adds anything else it shows.
        return items.size();
    }

    @Override
    public BaseViewHolder<PostCard> onCreateActualViewHolder(ViewGroup parent, int viewType) {
        return MusicAlbumGridViewHolder.make(pageLifecycle, context, itemSize);
    }

    @Override
    public void onBindActualViewHolder(@NotNull BaseViewHolder<PostCard> viewHolder, final int position) {
        // The position is stored before the item because updateWithItem reads it through
        // getItemPosition to decide on the hot icon.
        viewHolder.setPosition(position);
        PostCard post = items.get(position);
        viewHolder.setItem(post);
    }

    @LayoutResource(value = R.layout.item_grid_music_album)
    public static class MusicAlbumGridViewHolder extends BaseViewHolder<PostCard> {

        ImageView imageView;
        View hotIconView;
        TextView labelTv;
        private Context context;
        private int itemSize;
        private PageLifecycle pageLifecycle;

        public static MusicAlbumGridViewHolder make(PageLifecycle pageLifecycle, Context context, int itemSize) {
            return new MusicAlbumGridViewHolder(pageLifecycle, makeView(MusicAlbumGridViewHolder.class), context, itemSize);
        }

        MusicAlbumGridViewHolder(PageLifecycle pageLifecycle, @NotNull View itemView, Context context, int itemSize) {
            super(itemView);
            this.pageLifecycle = pageLifecycle;
            this.context = context;
            this.itemSize = itemSize;
        }

        @Override
        public void init() {
            imageView = itemView.findViewById(R.id.photo_imagview);
            hotIconView = itemView.findViewById(R.id.music_same_album_iv_hot_icon);
        }

        @Override
        public void updateWithItem(@NotNull PostCard item) {
            // Positions 0, 1 and 2 get the icon, and position 3 onward hides it. Both branches set
            // visibility, so a reused view never keeps an icon from its earlier position.
            if (getItemPosition() >= 0 && getItemPosition() <= 2) {
                hotIconView.setVisibility(View.VISIBLE);
            } else {
                hotIconView.setVisibility(View.GONE);
            }

            if (item != null) {
                // The image is requested at itemSize by itemSize, which matches the square cell
                // computed by the adapter.
                item.displayImage(pageLifecycle, context, "g", imageView, itemSize, itemSize);
            } else {
                imageView.setImageResource(R.drawable.retry_btn_default);
            }
        }
    }
}
