/*
 * Lays out one list as header rows, then the items, then footer rows, and maps each adapter
 * position either to a stored header or footer view or to an index into items. getItemViewType
 * gives headers and footers types from two fixed bases. onCreateViewHolder turns those types back
 * into WrapperHolders around the stored views, and any other type goes to
 * onCreateActualViewHolder. Binding skips WrapperHolders and hands items their position minus the
 * header count. Headers and footers change the row count, so each change to them ends in
 * notifyDataSetChanged.
 */
package com.ss.android.evvidex.common.base.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items, with header views before them and footer views after them:
 * subclasses make and bind the holders of the actual items, at positions without the headers;
 * a click on a holder's view goes to the holder's itemClickAction.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    /** Header and footer rows take view types from here on, above those of the actual items. */
    private static final int VIEW_TYPE_HEADER_BASE = 100000;
    private static final int VIEW_TYPE_FOOTER_BASE = 200000;

    /**
     * The list passed to setItems is stored as it is, not copied, so addItems appends to that same
     * list.
     */
    protected List<T> items = new ArrayList<>();

    protected final List<View> headerViews = new ArrayList<>();
    protected final List<View> footerViews = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Taken before addAll: with 1 header and 3 items, adding 2 reports positions 4 and 5 as
        // inserted, and the footers move down after them.
        int start = getHeaderViewCount() + getActualItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addHeaderView(View view) {
        addHeaderView(view, headerViews.size());
    }

    public void addHeaderView(View view, int index) {
        if (view != null && !headerViews.contains(view)) {
            // The index is clamped into 0..size: with 2 headers, index 5 appends at 2 and -1
            // inserts at 0; null and a view already present are ignored.
            headerViews.add(Math.max(0, Math.min(index, headerViews.size())), view);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public void clearHeaderViews() {
        if (!headerViews.isEmpty()) {
            headerViews.clear();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    public void clearFooterViews() {
        if (!footerViews.isEmpty()) {
            footerViews.clear();
            notifyDataSetChanged();
        }
    }

    public int getActualItemCount() {
        return items.size();
    }

    /**
     * Types returned here share one number space with header and footer types, and a value inside
     * a used header or footer range would be built as that header or footer.
     */
    public int getActualItemViewType(int actualPosition) {
        return 0;
    }

    public abstract BaseViewHolder<T> onCreateActualViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindActualViewHolder(BaseViewHolder<T> holder, int actualPosition);

    public void onBindActualViewHolder(BaseViewHolder<T> holder, int actualPosition, List<Object> payloads) {
        onBindActualViewHolder(holder, actualPosition);
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= VIEW_TYPE_HEADER_BASE && viewType < VIEW_TYPE_HEADER_BASE + headerViews.size()) {
            return new WrapperHolder<>(detach(headerViews.get(viewType - VIEW_TYPE_HEADER_BASE)));
        }
        if (viewType >= VIEW_TYPE_FOOTER_BASE && viewType < VIEW_TYPE_FOOTER_BASE + footerViews.size()) {
            return new WrapperHolder<>(detach(footerViews.get(viewType - VIEW_TYPE_FOOTER_BASE)));
        }
        return onCreateActualViewHolder(parent, viewType);
    }

    /**
     * A view can have only one parent, and adding a view that still has one throws, so it is taken
     * out of any old parent before a new holder wraps it.
     */
    static View detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        // Items get their index in items: position 3 with 2 headers binds item 1.
        if (!(holder instanceof WrapperHolder)) {
            onBindActualViewHolder(holder, position - getHeaderViewCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView calls this form; with no payloads, or for a header or footer, it falls
        // through to the two-argument form, which subclasses can override to catch their own rows.
        if (payloads.isEmpty() || holder instanceof WrapperHolder) {
            onBindViewHolder(holder, position);
        } else {
            onBindActualViewHolder(holder, position - getHeaderViewCount(), payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 5 items and 1 footer, positions 0 and 1 give 100000 and 100001,
        // positions 2 to 6 ask getActualItemViewType for 0 to 4, and position 7 gives 200000 + 5 -
        // 5 = 200000.
        if (position < getHeaderViewCount()) {
            return VIEW_TYPE_HEADER_BASE + position;
        }
        int actualPosition = position - getHeaderViewCount();
        if (actualPosition >= getActualItemCount()) {
            return VIEW_TYPE_FOOTER_BASE + actualPosition - getActualItemCount();
        }
        return getActualItemViewType(actualPosition);
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getActualItemCount() + getFooterViewCount();
    }

    /** In a grid, header, footer and load-more rows take a whole row; items keep the grid's own spans. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            // The lookup already on the grid is kept and asked only about item rows, with the
            // unchanged adapter position; in a 3-span grid with one header, position 0 gets all 3
            // spans.
            final GridLayoutManager.SpanSizeLookup itemSpans = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int actualPosition = position - getHeaderViewCount();
                    return actualPosition < 0 || actualPosition >= getActualItemCount()
                            ? grid.getSpanCount() : itemSpans.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder<T> holder) {
        holder.onViewRecycled();
    }

    /** Holds a header or footer view. */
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
