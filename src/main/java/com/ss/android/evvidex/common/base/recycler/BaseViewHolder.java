package com.ss.android.evvidex.common.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import platform.util.action.Action1;

import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.base.annotation.LayoutResource;
import com.ss.android.evvidex.common.base.annotation.LayoutResourceMap;

/**
 * A holder bound to one item: init() finds the views once, when the holder is made; setItem()
 * keeps the item and shows it through updateWithItem(). A click on the item view goes to
 * itemClickAction. makeView() inflates the layout that
 * LayoutResourceMap or the holder's @LayoutResource names.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T item;

    private int mPosition = RecyclerView.NO_POSITION;

    public Action1<BaseViewHolder<T>> itemClickAction;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (itemClickAction != null) {
                itemClickAction.action(this);
            }
        });
        init();
    }

    public abstract void init();

    public abstract void updateWithItem(T item);

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
        updateWithItem(item);
    }

    /** The item's index in the adapter's items, as the adapter bound it. */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getItemPosition() {
        return mPosition;
    }

    public void onViewRecycled() {
    }

    public static int getLayoutResId(Class<?> holderClass) {
        Integer id = LayoutResourceMap.map.get(holderClass);
        if (id != null && id != 0) {
            return id;
        }
        LayoutResource annotation = holderClass.getAnnotation(LayoutResource.class);
        if (annotation == null || annotation.value() == 0) {
            throw new IllegalArgumentException(holderClass.getName() + " names no layout");
        }
        return annotation.value();
    }

    public static View makeView(Class<?> holderClass) {
        return makeView(holderClass, null);
    }

    public static View makeView(Class<?> holderClass, ViewGroup parent) {
        Context context = parent != null ? parent.getContext() : EvviDexAppContext.getContext();
        return LayoutInflater.from(context).inflate(getLayoutResId(holderClass), parent, false);
    }
}
