package com.ss.android.evvidex.common.base.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import platform.util.action.Action1;

/**
 * A BaseRecyclerAdapter with header views before the items and a LoadMoreView after them.
 * When the footer comes into view while more data may come, loadMoreAction runs once, until
 * the next page arrives (addItems/setItems), setNoMoreData or setError. After an error, a click
 * on the footer asks again.
 */
public abstract class BaseRecyclerWithLoadMoreAdapter<T> extends BaseRecyclerAdapter<T> {

    private static final int VIEW_TYPE_HEADER_BASE = -10000;
    private static final int VIEW_TYPE_LOAD_MORE = -20000;

    protected final List<View> headerViews = new ArrayList<>();
    private LoadMoreView loadMoreView;

    public Action1<String> loadMoreAction;
    public Action1<BaseViewHolder<T>> itemClickAction;
    public Action1<BaseViewHolder<T>> itemLongClickAction;

    private boolean noMoreData = false;
    private boolean error = false;
    private boolean loading = false;
    private boolean checkable = false;
    private boolean idle = false;

    public void addHeaderView(View view) {
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view, int index) {
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(Math.max(0, Math.min(index, headerViews.size())), view);
            notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public void addLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
        if (loadMoreView != null) {
            loadMoreView.setOnClickListener(v -> {
                if (error) {
                    setError(false);
                    requestLoadMore();
                }
            });
        }
        notifyDataSetChanged();
    }

    public LoadMoreStatus getStatus() {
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
        loading = true;
        updateLoadMoreView();
        loadMoreAction.action("");
    }

    private boolean hasLoadMoreView() {
        return loadMoreView != null;
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getActualItemCount() + (hasLoadMoreView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderViewCount()) {
            return VIEW_TYPE_HEADER_BASE + position;
        }
        int actualPosition = position - getHeaderViewCount();
        if (actualPosition >= getActualItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return getActualItemViewType(actualPosition);
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            detach(loadMoreView);
            return new WrapperHolder<>(loadMoreView);
        }
        if (viewType >= VIEW_TYPE_HEADER_BASE && viewType < VIEW_TYPE_HEADER_BASE + headerViews.size()) {
            View header = headerViews.get(viewType - VIEW_TYPE_HEADER_BASE);
            detach(header);
            return new WrapperHolder<>(header);
        }
        final BaseViewHolder<T> holder = onCreateActualViewHolder(parent, viewType);
        if (holder.itemClickAction == null) {
            holder.itemClickAction = h -> {
                if (itemClickAction != null) {
                    itemClickAction.action(h);
                } else if (getItemClickAction() != null) {
                    getItemClickAction().action(h);
                }
            };
        }
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickAction == null) {
                return false;
            }
            itemLongClickAction.action(holder);
            return true;
        });
        return holder;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        if (holder instanceof WrapperHolder) {
            if (holder.itemView == loadMoreView) {
                updateLoadMoreView();
                requestLoadMore();
            }
            return;
        }
        onBindActualViewHolder(holder, position - getHeaderViewCount());
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder instanceof WrapperHolder) {
            onBindViewHolder(holder, position);
        } else {
            onBindActualViewHolder(holder, position - getHeaderViewCount(), payloads);
        }
    }

    /** Holds a header view or the load-more footer. */
    static class WrapperHolder<T> extends BaseViewHolder<T> {
        WrapperHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void init() {
        }

        @Override
        public void updateWithItem(T item) {
        }
    }
}
