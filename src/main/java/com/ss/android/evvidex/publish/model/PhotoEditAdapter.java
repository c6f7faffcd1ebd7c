/*
 * Pager adapter giving each photo an editable page, with a zoomable image over a description box.
 * The constructor sizes both once from the screen height below the status and title bars, and each
 * new view holder applies those sizes. setPhotos swaps in a copy of the list and refreshes.
 * getView reuses the holder kept in the view's tag, then fills the text and loads the image.
 */
package com.ss.android.evvidex.publish.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.adapter.BasePagerAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

import platform.http.PageLifecycle;

public class PhotoEditAdapter extends BasePagerAdapter implements View.OnClickListener {

	private PageLifecycle lifecycle;
	private Context context;
	private ColorDrawable placeholderDrawable;

	private int imageHeight;
	private int minDescHeight;
	private int maxDescHeight;
	private ArrayList<PhotoUpImageItem> photoItems;
	private ItemClickListener clickListener;

	public PhotoEditAdapter(PageLifecycle lifecycle, Context context, ItemClickListener clickListener) {
		this.lifecycle = lifecycle;
		this.context = context;
		this.clickListener = clickListener;
		final int screenHeight = UIUtils.getScreenHeight(context.getApplicationContext());
		final int statusBarHeight = UIUtils.getStatusBarHeight(context);
		final float titleBarHeight = context.getResources().getDimension(
				R.dimen.title_bar_height);

		// Example: screen 1920, status bar 60 and title bar 144 give height 1716, image 1372 (80%,
		// truncated), minimum text 344, and maximum text (960 - 204) * 0.8 = 604.
		float height = screenHeight - statusBarHeight - titleBarHeight;
		imageHeight = (int) (height * 0.8);
		minDescHeight = (int) (height - imageHeight);
		maxDescHeight = (int) ((screenHeight / 2 - statusBarHeight - titleBarHeight) * 0.8);
		placeholderDrawable = new ColorDrawable(context.getResources().getColor(R.color.sezhi_7));
	}

	public void setPhotos(List<PhotoUpImageItem> photoItems) {
		this.photoItems = new ArrayList<PhotoUpImageItem>(photoItems);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		clickListener.onClick(v);
	}

	@Override
	public int getCount() {
		if (photoItems != null) {
			return photoItems.size();
		} else {
			return 0;
		}
	}

	@Override
	public View getView(View convertView, int position) {
		EditViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_edit_item, null, false);
			viewHolder = new EditViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EditViewHolder) convertView.getTag();
		}
		// The view id becomes the page index, so the position can be read back from the view, e.g.
		// 0 for the first photo.
		convertView.setId(position);
		PhotoUpImageItem item = photoItems.get(position);
		String desc = item.getDescription();
		viewHolder.descView.setText(desc);
		if (item.getNetPhoto()) {
			String photoUri = Urls.API_IMAGE_SERVER_URL + context.getResources().getString(R.string.image_url, AccountManager.instance().getUserId(), "l", item.getFileUploadId());
			ImageLoaderUtils.displayImage(lifecycle, photoUri, viewHolder.photoView, placeholderDrawable);
		} else {
			ImageLoaderUtils.displayImage(lifecycle, "file://" + item.getFilePath(), viewHolder.photoView, placeholderDrawable);
		}
		return convertView;
	}


	class EditViewHolder extends ViewHolder {

		ZoomImageView photoView;
		EditText descView;

		public EditViewHolder(View view) {
			super(view);
			photoView = (ZoomImageView) view.findViewById(R.id.edit_photo_view);
			// These casts require the photo view to sit in a LinearLayout and the text box in a
			// RelativeLayout in photo_edit_item, or the holder throws ClassCastException.
			LinearLayout.LayoutParams photoLayoutParams = (LinearLayout.LayoutParams) photoView.getLayoutParams();
			photoLayoutParams.height = imageHeight;
			photoView.setLayoutParams(photoLayoutParams);
			descView = (EditText) view.findViewById(R.id.edit_photo_desc);
			RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) descView.getLayoutParams();
			descView.setLayoutParams(descLayoutParams);
			descView.setMinHeight(minDescHeight);
			// The maximum is applied only when it exceeds the minimum, as with 604 over 344 in the
			// example; otherwise the box keeps just its minimum.
			if (maxDescHeight > minDescHeight) {
				descView.setMaxHeight(maxDescHeight);
			} else {
				descView.setMinHeight(minDescHeight);
			}
		}
	}

	public interface ItemClickListener {
		void onClick(View v);
	}

}
