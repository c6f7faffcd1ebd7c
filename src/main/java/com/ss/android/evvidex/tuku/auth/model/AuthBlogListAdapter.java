/*
 * Lays out a list in which each entry is a group of PostCards, choosing a one-, two- or three-post
 * holder by group size. getActualItemViewType maps size 1 to type 0, size 2 to type 1 and any
 * other size to type 2. onCreateActualViewHolder builds the matching holder with the shared page
 * lifecycle and postIds list and wires postClickAction into it. onBindActualViewHolder then hands
 * the group and its position to the holder.
 */
package com.ss.android.evvidex.tuku.auth.model;

import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.util.action.Action2;

public class AuthBlogListAdapter extends BaseRecyclerWithLoadMoreAdapter<List<PostCard>> {
    private ArrayList<String> postIds;
    private PageLifecycle pageLifecycle;

    /**
     * Read only when a holder is created, so it must be set before rows are first created for
     * those holders to receive it.
     */
    public Action2<PostCard, CheckedTextView> postClickAction;

    public AuthBlogListAdapter(PageLifecycle pageLifecycle, ArrayList<String> postIds) {
        super();
        this.postIds = postIds;
        this.pageLifecycle = pageLifecycle;
    }

    @Override
    public BaseViewHolder onCreateActualViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            AuthBlogSinglePostViewHolder holder = AuthBlogSinglePostViewHolder.make(pageLifecycle, postIds);
            holder.setPostClickAction(postClickAction);
            return holder;
        } else if (viewType == 1) {
            AuthBlogDoublePostViewHolder holder = AuthBlogDoublePostViewHolder.make(pageLifecycle, postIds);
            holder.setPostClickAction(postClickAction);
            return holder;
        } else if (viewType == 2) {
            AuthBlogThreePostViewHolder holder = AuthBlogThreePostViewHolder.make(pageLifecycle, postIds);
            holder.setPostClickAction(postClickAction);
            return holder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindActualViewHolder(@NotNull BaseViewHolder<List<PostCard>> itemViewHolder, int position) {
        if (itemViewHolder != null) {
            itemViewHolder.setItem(items.get(position));
            itemViewHolder.setPosition(position);
        }

    }

    /**
     * Example: a group of 3 or 4 posts, or an empty group, gives type 2. A position past the end,
     * or a null items list, gives -1, for which onCreateActualViewHolder returns null.
     */
    @Override
    public int getActualItemViewType(int position) {
        if (items == null || position >= items.size()) {
            return -1;
        }
        int size = items.get(position).size();
        if (size == 1) {
            return 0;
        } else if (size == 2) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getActualItemCount() {
        return items == null ? 0 : items.size();
    }

}
