/*
 * List adapter whose rows are each a list of PostCard objects, drawn with a one-, two- or
 * three-image layout depending on how many cards the row holds. getItemViewType maps the row size
 * to a type. getItemView inflates the matching layout and its view holder on first use and keeps
 * the holder in the view tag; recycled rows reuse that holder. The lifecycle and postClickAction
 * are handed to every holder.
 */
package com.bytedance.bdtracker;

import android.view.View;
import android.view.ViewGroup;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.adapter.BaseTypesListAdapter;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.publish.view.DoubleImageViewHolder;
import com.ss.android.evvidex.publish.view.SingleImageViewHolder;
import com.ss.android.evvidex.publish.view.ThreeImageViewHolder;
import com.ss.android.ui.tools.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

public class PostCardListAdapter extends BaseTypesListAdapter<List<PostCard>> {

    private PageLifecycle lifecycle;
    /**
     * Public and read on every bind, so a value set after construction also reaches rows bound
     * later, recycled ones included.
     */
    public Action1<PostCard> postClickAction;

    public PostCardListAdapter(PageLifecycle lifecycle,
                               List<List<PostCard>> postCardRows) {
        this.lifecycle = lifecycle;

        // A null row list is replaced by an empty one.
        if (postCardRows != null) {
            setList(postCardRows);
        } else {
            setList(new ArrayList<>());
        }

    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns for rows, which is 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null && position < mList.size()) {
            List<PostCard> element = mList.get(position);

            // Examples: 1 card gives 0, 2 cards give 1, and 3 or more (e.g. 5) give 2; an empty
            // row falls through to the base class's type.
            int viewType = 0;
            switch (element.size()) {
                case 1:
                    viewType = 0;
                    break;
                case 2:
                    viewType = 1;
                    break;
                case 3:
                    viewType = 2;
                    break;
                default:
                    // 三张及以上都按三图处理
                    viewType = element.size() >= 3 ? 2 : super.getItemViewType(position);
                    break;
            }
            return viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        // The type is recomputed from the row so it matches the layout the list recycles into this
        // position; a recycled view's tag is then cast to the holder class for that layout.
        int viewType = getItemViewType(position);
        List<PostCard> postCardList = mList.get(position);
        // First use: inflate, create the holder, bind it and store it in the tag so later binds
        // skip inflation.
        if (view == null) {
            switch (viewType) {
                case 0: // one image
                    view = ViewInflater.inflate(parent, R.layout.historyblog_list_item_single_image);
                    SingleImageViewHolder viewHolder1 = new SingleImageViewHolder(lifecycle, view);
                    viewHolder1.setPostClickAction(postClickAction);
                    viewHolder1.setItem(postCardList);
                    view.setTag(viewHolder1);
                    break;
                case 1: // two images
                    view = ViewInflater.inflate(parent, R.layout.historyblog_list_item_double_image);
                    DoubleImageViewHolder viewHolder2 = new DoubleImageViewHolder(lifecycle, view);
                    viewHolder2.setPostClickAction(postClickAction);
                    viewHolder2.setItem(postCardList);
                    view.setTag(viewHolder2);

                    break;
                case 2: // three images
                    view = ViewInflater.inflate(parent, R.layout.historyblog_list_item_three_image);
                    ThreeImageViewHolder viewHolder3 = new ThreeImageViewHolder(lifecycle, view);
                    viewHolder3.setPostClickAction(postClickAction);
                    viewHolder3.setItem(postCardList);
                    view.setTag(viewHolder3);

                    break;
            }
        } else {
            // Recycled view: only the click action and the row data are bound again on the stored
            // holder.
            switch (viewType) {
                case 0: // one image
                    SingleImageViewHolder imageViewHolder1 = (SingleImageViewHolder) view.getTag();
                    imageViewHolder1.setPostClickAction(postClickAction);
                    imageViewHolder1.setItem(postCardList);
                    break;
                case 1: // two images
                    DoubleImageViewHolder imageViewHolder2 = (DoubleImageViewHolder) view.getTag();
                    imageViewHolder2.setPostClickAction(postClickAction);
                    imageViewHolder2.setItem(postCardList);
                    break;
                case 2: // three images
                    ThreeImageViewHolder imageViewHolder3 = (ThreeImageViewHolder) view.getTag();
                    imageViewHolder3.setPostClickAction(postClickAction);
                    imageViewHolder3.setItem(postCardList);
                    break;
            }
        }
        return view;
    }
}
