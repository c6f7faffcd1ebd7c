/*
 * Backs a list adapter with an ArrayList and reuses row views through a ViewHolder kept in a keyed
 * tag on each row. getView rebinds the holder on a recycled view when its saved view type matches
 * the current position's type. Otherwise it asks the subclass for a new holder, tags it and binds
 * it. Subclasses supply onCreateViewHolder and onBindViewHolder, and setList and clear replace or
 * empty the data and notify observers.
 */
package com.ss.android.evvidex.common.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ss.android.evvidex.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * A keyed tag slot, so the holder doesn't take the view's plain tag.
	 */
	private final static int TAG_VIEW_HOLDER = R.id.tag_view_holder;
	/**
	 * Null until setList runs; getCount treats null as empty, but getItem needs setList first.
	 */
	protected ArrayList<T> mList;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = getViewHolder(convertView);
			int viewType = getItemViewType(position);
			// A recycled view of another type can't be rebound, so a fresh holder replaces it.
			if (holder.mViewType == viewType) {
				onBindViewHolder(position, holder);
				return holder.mItemView;
			} else {
				holder = onCreateViewHolder(position, parent);
				holder.mViewType = viewType;
				setViewHolderTag(holder.mItemView, holder);
				onBindViewHolder(position, holder);
				return holder.mItemView;
			}
		}
		holder = onCreateViewHolder(position, parent);
		holder.mViewType = getItemViewType(position);

		setViewHolderTag(holder.mItemView, holder);
		onBindViewHolder(position, holder);
		return holder.mItemView;
	}

	public void setList(List<T> list) {
		// The list is copied, so later changes to the caller's list don't reach the adapter.
		this.mList = new ArrayList<>(list);
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public T getItem(int position) {
		return mList.get(position);
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public void clear() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	private static void setViewHolderTag(View view, ViewHolder holder) {
		view.setTag(TAG_VIEW_HOLDER, holder);
	}
	
	private static ViewHolder getViewHolder(View view) {
		return (ViewHolder) view.getTag(TAG_VIEW_HOLDER);
	}

	protected abstract void onBindViewHolder(int position, ViewHolder holder);
	protected abstract ViewHolder onCreateViewHolder(int position, ViewGroup parent);

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
