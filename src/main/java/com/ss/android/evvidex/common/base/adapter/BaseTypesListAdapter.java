/*
 * Rows come from a private copy of the list given to setList(), and each row's view is built by
 * the subclass's getItemView().
 */
package com.ss.android.evvidex.common.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over rows of several view types: subclasses tell the types and make each
 * row's view in getItemView().
 */
public abstract class BaseTypesListAdapter<T> extends BaseAdapter {

    protected List<T> mList;

    public void setList(List<T> list) {
        // Copying keeps the caller's later edits from changing the rows behind the adapter; a null
        // list gives an empty one.
        mList = list != null ? new ArrayList<>(list) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract View getItemView(int position, View view, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed on so the subclass can reuse a recycled row.
        return getItemView(position, convertView, parent);
    }
}
