/*
 * Adapts a list of events to a RecyclerView in which each row is one post, not one event, on top
 * of a load-more base adapter. The fragment assigns the two click actions, and
 * createItemViewHolder copies them into each new holder. onBind passes only the flat row position
 * to the holder, which also keeps a reference to this adapter.
 */
package com.ss.android.evvidex.mine.model;

import android.view.ViewGroup;

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

public class UserEventAdapterNew extends BaseRecyclerWithLoadMoreAdapter<UserEventResultModel.Event> {

    private PageLifecycle pageLifecycle;
    /**
     * Points only at the most recently created holder; each new creation overwrites it.
     */
    public UserEventItemViewHolder itemViewHolder;
    public Action1<UserEventResultModel.EventPost> blogClickAction;
    public Action1<UserEventResultModel.Event> eventClickAction;

    public UserEventAdapterNew(PageLifecycle pageLifecycle) {
        this.pageLifecycle = pageLifecycle;
    }


    @Override
    public BaseViewHolder onCreateActualViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The actions are copied when a holder is created, so they must be set before the first holder
     * is built. Reassigning them later does not reach holders that already exist.
     */
    protected UserEventItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        UserEventItemViewHolder itemViewHolder = UserEventItemViewHolder.make(pageLifecycle);
        this.itemViewHolder = itemViewHolder;
        itemViewHolder.setAdapter(this);
        itemViewHolder.mBlogClickAction = blogClickAction;
        itemViewHolder.mEventClickAction = eventClickAction;
        return itemViewHolder;
    }

    @Override
    public void onBindActualViewHolder(@NotNull BaseViewHolder<UserEventResultModel.Event> holder,
                                       int position) {
        // Holders of any other type are left unbound here.
        if (holder instanceof UserEventItemViewHolder) {
            ((UserEventItemViewHolder) holder).setItem(position);
            holder.setPosition(position);
        }
    }

    @Override
    public int getActualItemCount() {
        return countPosts();
    }

    // one row per post across all events
    private int countPosts() {
        // Example: events holding 2 and 3 posts give 5 rows, and an event with an empty postList
        // adds none.
        int count = 0;
        for (UserEventResultModel.Event event : items) {
            count += event.postList.size();
        }
        return count;
    }
}
