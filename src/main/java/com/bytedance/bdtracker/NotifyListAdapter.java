/*
 * Feeds notifications to a list view. setList swaps the backing list and redraws, and getView
 * inflates or reuses a row layout and fills its text from the item's content.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.NotifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the system notification list: one text row per notification.
 */
public class NotifyListAdapter extends BaseAdapter {

    /**
     * Implemented by the page that shows the list.
     */
    public interface Callback {
    }

    private final Context context;
    private final Callback callback;
    private List<NotifyEntity> list = new ArrayList<>();

    public NotifyListAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Keeps the given list itself (not a copy) and redraws.
     */
    public void setList(List<NotifyEntity> list) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.list = list == null ? new ArrayList<NotifyEntity>() : list;
        notifyDataSetChanged();
    }

    public List<NotifyEntity> getList() {
        // Returns the live list; changes made through it appear only after the next
        // notifyDataSetChanged.
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is taken to be this row layout. A new row is inflated against the
        // parent for its layout params but is not attached to it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_notify_list_item, parent, false);
        TextView content = view.findViewById(R.id.notify_item_tv_content);
        content.setText(list.get(position).content);
        return view;
    }
}
