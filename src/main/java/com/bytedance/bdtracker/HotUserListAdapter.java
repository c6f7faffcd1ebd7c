/*
 * Binds a list of hot-user entries to rows that show an avatar, a name, a description, a follow
 * checkbox and up to three preview pictures. The base list adapter asks onCreateViewHolder for a
 * row, which inflates the layout and wraps its child views in a holder. It then calls
 * onBindViewHolder to fill that holder from the item at the given position. Images load through
 * ImageLoaderUtils tied to the supplied page lifecycle. Taps on a follow checkbox come back to
 * this adapter, which forwards the clicked view to the caller's ItemClickListener.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.kedian.wei.R;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.HotUserEntity;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.ui.tools.ViewInflater;

import platform.http.PageLifecycle;

public class HotUserListAdapter extends BaseListAdapter<HotUserEntity> implements View.OnClickListener{

    /**
     * Passed to every image load so that loading is tied to the owning page.
     */
    private PageLifecycle pageLifecycle;
    private Context context;
    private int screenWidth;
    private ItemClickListener clickListener;


    /**
     * The position is passed where inflateViewHolder expects a view type; every row uses the same
     * layout, so the value is ignored there.
     */
    @Override
    public ViewHolder onCreateViewHolder(int position, ViewGroup parent) {
        return inflateViewHolder(position, parent);
    }

    public HotUserListAdapter(PageLifecycle pageLifecycle, Context context, ItemClickListener clickListener) {
        this.pageLifecycle = pageLifecycle;
        this.context = context;
        this.screenWidth = UIUtils.getScreenWidth(this.context.getApplicationContext());
        this.clickListener = clickListener;
    }

    protected HotUserViewHolder inflateViewHolder(int viewType, ViewGroup parent) {
        View convertView =  ViewInflater.inflate(parent, R.layout.hot_user_list_item);
        HotUserViewHolder viewHolder = new HotUserViewHolder(convertView);

        // Also stores the holder on the root view, so code that has only the view can get the
        // holder back.
        convertView.setTag(viewHolder);
        return viewHolder;
    }


    /**
     * Only the follow checkboxes register this listener, and each one's tag holds the Integer
     * position set in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public void onBindViewHolder(int position, ViewHolder holder) {
        HotUserViewHolder viewHolder = (HotUserViewHolder) holder;

        HotUserEntity hotUser = getItem(position);

        ImageLoaderUtils.displayImage(pageLifecycle, hotUser.getIcon(), viewHolder.avatarView, R.drawable.all_head88);

        viewHolder.nameView.setText(hotUser.name);

        // Null and empty descriptions both end as an empty string, so a recycled row never keeps
        // the previous user's text.
        if (TextUtils.isEmpty(hotUser.description)) {
            viewHolder.descView.setText("");
        } else {
            viewHolder.descView.setText(hotUser.description);
        }

        // The label depends on both is_following and is_follower, while the checked state uses
        // is_following alone.
        viewHolder.followCheckBox.setText(Utils.getFollowText(hotUser.is_following, hotUser.is_follower));
        viewHolder.followCheckBox.setChecked(hotUser.is_following);
        // Tag and listener are reset on every bind; otherwise a recycled checkbox would report the
        // position of the row it was last bound to.
        viewHolder.followCheckBox.setTag(position);
        viewHolder.followCheckBox.setOnClickListener(this);
        // Copies the first three entries into fixed slots and ignores the rest. For example, five
        // images fill pic1 to pic3 and drop the last two, while one image leaves pic2Url and
        // pic3Url as empty strings.
        int i = 0;
        String pic1Url = "";
        String pic2Url = "";
        String pic3Url = "";
        if (hotUser.images != null) {
            for (String image : hotUser.images) {
                if (i == 0) {
                    pic1Url = image;
                } else if (i == 1) {
                    pic2Url = image;
                } else if (i == 2) {
                    pic3Url = image;
                }
                i++;
            }
        }
        // The picture strip is shown if any slot is non-empty; null images, an empty list or only
        // empty strings hide it. When it is shown, all three views are loaded, and empty slots get
        // an empty URL.
        if(!TextUtils.isEmpty(pic1Url) || !TextUtils.isEmpty(pic2Url) || !TextUtils.isEmpty(pic3Url)){
            viewHolder.imageContainer.setVisibility(View.VISIBLE);
            // 图片 1 2 3
            ImageLoaderUtils.displayImage(pageLifecycle, pic1Url, viewHolder.pic1View);
            ImageLoaderUtils.displayImage(pageLifecycle, pic2Url, viewHolder.pic2View);
            ImageLoaderUtils.displayImage(pageLifecycle, pic3Url, viewHolder.pic3View);
        }else{
            viewHolder.imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once at creation, so binding does not search the view hierarchy
     * again.
     */
    class HotUserViewHolder extends ViewHolder{
        ImageView avatarView;
        TextView nameView;
        TextView descView;
        CheckBox followCheckBox;
        ImageView pic1View;
        ImageView pic2View;
        ImageView pic3View;
        View imageContainer;

        public HotUserViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View convertView) {

            avatarView = (ImageView) convertView.findViewById(R.id.hotuser_avatar);
            nameView = (TextView) convertView.findViewById(R.id.hotuser_name);
            descView = (TextView) convertView.findViewById(R.id.hotuser_desc);
            followCheckBox = (CheckBox) convertView.findViewById(R.id.hotuser_follow);

            pic1View = (ImageView) convertView.findViewById(R.id.hotuser_pic_1);
            pic2View = (ImageView) convertView.findViewById(R.id.hotuser_pic_2);
            pic3View = (ImageView) convertView.findViewById(R.id.hotuser_pic_3);
            imageContainer = convertView.findViewById(R.id.hot_user_list_ll_image_container);

        }
    }

    /**
     * Implemented by the adapter's owner; receives the clicked follow checkbox.
     */
    public interface ItemClickListener{
        void onClick(View view);
    }
}
