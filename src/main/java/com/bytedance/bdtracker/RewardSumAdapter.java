/*
 * Single-selection list of reward amounts, with each amount in cents shown as a CheckBox labelled
 * in whole currency units. selectedPosition marks the one checked row (−1 for none). Taps report
 * to clickCallBack and then update the selection, and the initially selected row reports once
 * automatically when first bound.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.OnClickCallBack;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.ui.tools.ViewInflater;

import java.util.Locale;

public class RewardSumAdapter extends BaseListAdapter<Integer> {


    private Context context;


    private OnClickCallBack clickCallBack;

    private int selectedPosition = -1;//选中金额的索引

    // The callback is triggered once for the initially selected item
    private boolean pendingAutoClick = true;

    public RewardSumAdapter(Context context, OnClickCallBack clickCallBack, int selectPos) {
        this.context = context;
        this.clickCallBack = clickCallBack;
        this.selectedPosition = selectPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, @NonNull ViewGroup parent) {
        return createItemHolder(position, parent);
    }

    /**
     * Rebinds every row so only the new position shows as checked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    protected RewardSumViewHolder createItemHolder(final int position, @NonNull ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.reward_sum_item_layout);
        RewardSumViewHolder viewHolder = new RewardSumViewHolder(itemView);
        itemView.setTag(viewHolder);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the selection changes, so it sees the box's new checked
                // state while selectedPosition still holds the old value.
                clickCallBack.onClick(v);
                // Relies on the index tag that onBindViewHolder sets for every item.
                int index = (int) v.getTag(R.id.tag_item_index);
                if (v instanceof CheckBox) {
                    boolean ischeck = ((CheckBox) v).isChecked();
                    // Checking a box makes it the only selection; unchecking it leaves nothing
                    // selected.
                    if (ischeck) {
                        setSelectedPosition(index);
                    } else {
                        setSelectedPosition(-1);
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(int position, @NonNull ViewHolder rawHolder) {
        RewardSumViewHolder holder = (RewardSumViewHolder) rawHolder;
        Integer item = getItem(position);
        if (item > 0) {
            // For example, 500 cents shows as "¥ 5".
            String title = "¥ " + formatPrice(item);
            holder.checkBox.setText(title);
        }
        // The click listener reads this tag to find which amount was tapped.
        holder.checkBox.setTag(R.id.tag_item_index, position);

        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
            // Fires only on the first bind of a selected row, so later rebinds from
            // setSelectedPosition do not repeat the callback.
            if(pendingAutoClick){
                pendingAutoClick = false;
                clickCallBack.onClick(holder.checkBox);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
    }


    private static final String SPLIT_NUMBER = "%d";

    /**
     * Both branches produce whole units from integer division, so 500 gives "5" and 150 gives "1";
     * zero or negative gives "".
     */
    public static String formatPrice(int price) {
        String result = "";
        // 0 转化为当无
        if (price > 0) {
            if ((price % 100) == 0) {
                result = String.valueOf(price / 100);
            } else result = String.format(Locale.ENGLISH, SPLIT_NUMBER, price / 100);
        }
        return result;
    }


    class RewardSumViewHolder extends ViewHolder {
        CheckBox checkBox;

        public RewardSumViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView;
        }
    }

}
