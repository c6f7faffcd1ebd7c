/*
 * List adapter that shows each AddressBean's name in one row inflated from address_list_item,
 * keeping the row's holder as the row view's tag.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.AddressBean;
import com.ss.android.ui.tools.ViewInflater;

public class AddressListAdapter extends BaseListAdapter<AddressBean> {
    private Context context;


    public AddressListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(int position, @NonNull ViewGroup parent) {
        return createItemHolder(position, parent);
    }

    /**
     * The position is not used; every row comes from the same layout.
     */
    protected AddressViewHolder createItemHolder(final int position, @NonNull ViewGroup parent) {
        View itemView = ViewInflater.inflate(parent, R.layout.address_list_item);
        AddressViewHolder viewHolder = new AddressViewHolder(itemView);
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tagPos = Integer.parseInt(v.getTag().toString());
        }
    };

    @Override
    public void onBindViewHolder(int position, @NonNull ViewHolder holder) {
        AddressViewHolder tagViewHolder = (AddressViewHolder) holder;
        AddressBean tagBean = getItem(position);
        // Assumes getItem returns a non-null bean for every bound position.
        tagViewHolder.nameView.setText(tagBean.getName());
    }

    class AddressViewHolder extends ViewHolder {
        private TextView nameView;


        public AddressViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself must be the TextView; any other root type makes this cast
            // throw ClassCastException.
            nameView = (TextView) itemView;

        }

    }

}
