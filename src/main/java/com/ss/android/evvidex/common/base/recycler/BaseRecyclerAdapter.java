package com.ss.android.evvidex.common.base.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import platform.util.action.Action1;

/**
 * A list adapter over items: subclasses make and bind the holders of the actual items;
 * a click on a holder's view goes to the holder's itemClickAction, else to the adapter's.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    protected List<T> items = new ArrayList<>();

    private Action1<BaseViewHolder<T>> adapterItemClickAction;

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
        int start = getItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public Action1<BaseViewHolder<T>> getItemClickAction() {
        return adapterItemClickAction;
    }

    public void setItemClickAction(Action1<BaseViewHolder<T>> action) {
        this.adapterItemClickAction = action;
    }

    public int getActualItemCount() {
        return items.size();
    }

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
        final BaseViewHolder<T> holder = onCreateActualViewHolder(parent, viewType);
        if (holder.itemClickAction == null) {
            holder.itemClickAction = h -> {
                if (getItemClickAction() != null) {
                    getItemClickAction().action(h);
                }
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        onBindActualViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onBindActualViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getActualItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getActualItemCount();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder<T> holder) {
        holder.onViewRecycled();
    }
}
