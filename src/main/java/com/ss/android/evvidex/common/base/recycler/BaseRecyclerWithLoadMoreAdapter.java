/*
 * Drives paging from one extra row placed after the headers, items and footers. Binding that row
 * calls requestLoadMore, which sets loading and runs loadMoreAction. The later addItems, setItems,
 * setError or setNoMoreData clears loading and pushes the new status to the view. The four flags
 * are the shared state: getStatus reads them for the footer, and requestLoadMore checks them
 * before asking again. Item holders made here route clicks and long clicks to the adapter's
 * actions.
 */
package com.ss.android.evvidex.common.base.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import platform.util.action.Action1;

/**
 * A BaseRecyclerAdapter with a LoadMoreView after the items and footers.
 * When the load-more row comes into view while more data may come, loadMoreAction runs once, until
 * the next page arrives (addItems/setItems), setNoMoreData or setError. After an error, a click
 * on the footer asks again.
 */
public abstract class BaseRecyclerWithLoadMoreAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Negative, so it never meets the base class's header and footer ranges; item types must not
     * use it either.
     */
    private static final int VIEW_TYPE_LOAD_MORE = -20000;

    private LoadMoreView loadMoreView;

    public Action1<String> loadMoreAction;
    public Action1<BaseViewHolder<T>> itemClickAction;
    public Action1<BaseViewHolder<T>> itemLongClickAction;

    private boolean noMoreData = false;
    private boolean error = false;
    private boolean loading = false;
    private boolean checkable = false;
    private boolean idle = false;

    public void addLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
        if (loadMoreView != null) {
            // Clicks act only in the error state, and clearing error first lets requestLoadMore
            // pass its checks.
            loadMoreView.setOnClickListener(v -> {
                if (error) {
                    setError(false);
                    requestLoadMore();
                }
            });
        }
        // Adding or removing the view changes getItemCount by one.
        notifyDataSetChanged();
    }

    public LoadMoreStatus getStatus() {
        // The order settles ties: with error and noMoreData both set, the footer shows ERROR.
        if (error) {
            return LoadMoreStatus.ERROR;
        }
        if (noMoreData) {
            return LoadMoreStatus.NO_MORE;
        }
        return loading ? LoadMoreStatus.LOADING : LoadMoreStatus.IDLE;
    }

    public boolean getNoMoreData() {
        return noMoreData;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    /** An idle list asks for no more pages until it is set busy again. */
    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        this.loading = false;
        updateLoadMoreView();
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
        this.loading = false;
        updateLoadMoreView();
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<T> items) {
        // noMoreData is kept; only loading and error are reset before the new list is shown.
        loading = false;
        error = false;
        super.setItems(items);
        updateLoadMoreView();
    }

    @Override
    public void addItems(List<T> newItems) {
        loading = false;
        error = false;
        if (newItems == null || newItems.isEmpty()) {
            updateLoadMoreView();
            return;
        }
        int start = getHeaderViewCount() + getActualItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
        updateLoadMoreView();
    }

    private void updateLoadMoreView() {
        if (loadMoreView != null) {
            loadMoreView.setStatus(getStatus());
        }
    }

    private void requestLoadMore() {
        if (idle || loading || noMoreData || error || loadMoreAction == null) {
            return;
        }
        // Set before the action runs, so a rebind of the footer asks nothing more until the page
        // or an error comes back.
        loading = true;
        updateLoadMoreView();
        loadMoreAction.action("");
    }

    private boolean hasLoadMoreView() {
        return loadMoreView != null;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasLoadMoreView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 header, 4 items and no footers, super counts 5, so position 5 is the load-more
        // row and getItemCount is 6.
        if (position >= super.getItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            return new WrapperHolder<>(detach(loadMoreView));
        }
        final BaseViewHolder<T> holder = super.onCreateViewHolder(parent, viewType);
        if (holder instanceof WrapperHolder) {
            return holder;
        }
        // A holder's own action is kept. The adapter's action is read at click time, so it can be
        // set after holders exist.
        if (holder.itemClickAction == null) {
            holder.itemClickAction = h -> {
                if (itemClickAction != null) {
                    itemClickAction.action(h);
                }
            };
        }
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickAction == null) {
                // Returning false leaves the long press unconsumed when no action is set.
                return false;
            }
            itemLongClickAction.action(holder);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        // The footer is found by its view, not its position, and each bind refreshes its status
        // and may ask for the next page.
        if (holder.itemView == loadMoreView) {
            updateLoadMoreView();
            requestLoadMore();
            return;
        }
        super.onBindViewHolder(holder, position);
    }
}
