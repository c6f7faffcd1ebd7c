/*
 * Keeps the reasons in mList and the checked ones in mChecked, keyed by list position. setList
 * clears both, so checks never carry over to a new list. Each row is a TextView built in code
 * whose colours follow mChecked, and a click toggles that position and redraws the grid.
 */
package com.bytedance.bdtracker;

import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.evvidex.common.model.bean.DislikeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons of the dislike bubble, in a grid: a tap checks or unchecks a reason.
 * getCheckedReasons() gives the checked ones by position, or null when none is checked.
 */
public class DislikeReasonAdapter extends BaseAdapter {

    private final List<DislikeInfo> mList = new ArrayList<>();
    /**
     * Keyed by position rather than by reason, so it is only meaningful until the next setList.
     */
    private final SparseArray<DislikeInfo> mChecked = new SparseArray<>();

    public void setList(List<DislikeInfo> list) {
        mList.clear();
        mChecked.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SparseArray<DislikeInfo> getCheckedReasons() {
        // Returns a clone, so the caller's copy does not change with later taps.
        return mChecked.size() == 0 ? null : mChecked.clone();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DislikeInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused. Layout, text size, text and colours are all reset on
        // every bind, so a reused view keeps nothing from its previous row.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // 36 dp converted to pixels; on a screen with density 3 the row is 108 px high.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                parent.getResources().getDisplayMetrics());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setText(mList.get(position).text);
        boolean checked = mChecked.get(position) != null;
        view.setTextColor(checked ? Color.rgb(0xFF, 0x5A, 0x5F) : Color.rgb(0x22, 0x22, 0x22));
        view.setBackgroundColor(checked ? Color.rgb(0xFF, 0xEB, 0xEE) : Color.rgb(0xF2, 0xF2, 0xF2));
        // The listener is set again on every bind and captures this row's position.
        view.setOnClickListener(v -> {
            if (mChecked.get(position) != null) {
                mChecked.remove(position);
            } else {
                mChecked.put(position, mList.get(position));
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
