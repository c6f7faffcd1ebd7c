/*
 * Drives a looping image carousel. With more than one image it reports two extra pages: the first
 * shows the last image and the last shows the first. onBindViewHolder maps each pager position
 * back to an image index. An entry is either a URL loaded through ImageLoaderUtils or a
 * res_id-prefixed drawable resource id set as the background. A click on a page reports that
 * page's image index to the registered listener.
 */
package com.ss.android.evvidex.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;

public class CycleViewPagerAdapter extends BaseReusePagerAdapter<CycleViewPagerAdapter.CycleViewPagerViewHolder> implements View.OnClickListener {

	public static final String RES_ID_PREFIX = "res_id";
	private ArrayList<String> mImageUrlList;
	private LayoutInflater mInflater;
	private OnPagerClickListener mOnClickCallBack;
	private int resLayoutId = R.layout.explore_cycleviewpager_item;
	private PageLifecycle mPageLifecycle;
	private Context mContext;
	public CycleViewPagerAdapter(PageLifecycle pageLifecycle, Context context, List<String> imageUrlList) {
		super(true);
		mPageLifecycle = pageLifecycle;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Copied, so changes to the caller's list don't alter the pages.
		mImageUrlList = new ArrayList<String>(imageUrlList);
	}
	
	public interface OnPagerClickListener{
		void onPagerClick(int position);
	}
	
	public void setOnPagerClickListener(OnPagerClickListener onClickCallBack){
		mOnClickCallBack = onClickCallBack;
	}
	
	public void setOnPagerItemLayout(int resLayoutId) {
		// Zero is ignored, which keeps the default item layout.
		if (resLayoutId == 0) {
			return;
		}
		this.resLayoutId = resLayoutId;
	}

	@Override
	public int getItemCount() {
		// Defers to the overridden getCount, so the base class sees the padded count.
		return this.getCount();
	}

	public CycleViewPagerViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
		View view = mInflater.inflate(this.resLayoutId, container, false);
		CycleViewPagerViewHolder holder = new CycleViewPagerViewHolder(view);
		// All pages share this one listener, and onClick tells them apart by the view's tag.
		holder.mImageView.setOnClickListener(this);
		return holder;
	}

	public void onBindViewHolder(CycleViewPagerViewHolder holder, int position) {
		int realPosition = holder.index;
		// The first and last pages are wrap-around copies of the last and first images
		if (position == 0) {
			// For example, with 3 images there are 5 positions: 0 shows image 2, 4 shows image 0,
			// and 1 to 3 show images 0 to 2.
			realPosition = mImageUrlList.size() -1;
		} else if (position == mImageUrlList.size() + 1) {
			realPosition = 0;
		} else {
			realPosition = position - 1;
		}

		holder.index = realPosition;
		String url = mImageUrlList.get(realPosition);
		if (url.startsWith(RES_ID_PREFIX)) {
			// The rest of the string after the prefix is parsed as the id; any parse or resource
			// failure is swallowed and the view is left as it was.
			String resId = url.replace(RES_ID_PREFIX,"");
			try {
				int id = Integer.valueOf(resId);
				holder.mImageView.setBackgroundResource(id);
			} catch (Throwable e) {
			}
		} else {
			ImageLoaderUtils.displayImage(mPageLifecycle, url, holder.mImageView);
		}
		
		// onClick reads this plain tag, which is separate from the keyed tag the base class uses.
		holder.mImageView.setTag(holder);
	}

	public void onDestroyViewHolder(CycleViewPagerViewHolder holder, int position) {
		ImageLoaderUtils.clearView(mPageLifecycle, holder.itemView.getContext(), holder.mImageView);
	}

	@Override
	public int getCount() {
		int realImageSize = mImageUrlList.size();
		// One image or none gets no wrap-around copies.
		if (realImageSize > 1) {
			return mImageUrlList.size()+2;
		}
		return realImageSize;
	}
	
	@Override 
    public CharSequence getPageTitle(int position) { 
        return "title" + position; 
    } 
	
	@Override
	public void onClick(View v) {
		CycleViewPagerViewHolder holder = (CycleViewPagerViewHolder) v.getTag();
		if (holder != null) {
			if (mOnClickCallBack != null) {
				if (holder.index < mImageUrlList.size() && holder.index >= 0) {
					mOnClickCallBack.onPagerClick(holder.index);
				}
			}
		}
	}
	
	class CycleViewPagerViewHolder extends Holder {

		ImageView mImageView;
		int index;

		CycleViewPagerViewHolder(View itemView) {
			super(itemView);
			// The inflated layout's root must itself be an ImageView for this cast to succeed.
			this.mImageView = (ImageView) itemView;
		}

		@Override
		public void updateWithItem(@NotNull Object item) {

		}
	}


}
