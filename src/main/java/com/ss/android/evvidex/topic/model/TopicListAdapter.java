/*
 * Binds topic tags into list rows with a cover, a #-prefixed title, participant and work counts,
 * and a follow toggle, and registers row and follow-button clicks with the base adapter. A full
 * bind runs convert, then bindTagItem, then updateFollowButton with the item in hand. A partial
 * bind with the "follow" payload refreshes only the button, fetching the item by adapter position
 * minus header count. With hideFollowIfFollowing set, followed tags hide the button instead of
 * showing it checked.
 */
package com.ss.android.evvidex.topic.model;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.model.bean.FeedTagModel;
import com.ss.android.evvidex.common.model.bean.TagModel;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.List;

import platform.http.PageLifecycle;

public class TopicListAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

    private PageLifecycle pageLifecycle;
    private String sourceTag;
    private boolean hideFollowIfFollowing;

    public TopicListAdapter(PageLifecycle pageLifecycle, String sourceTag, boolean hideFollowIfFollowing) {
        super(R.layout.tag_list_item);
        this.pageLifecycle = pageLifecycle;
        this.sourceTag = sourceTag;
        this.hideFollowIfFollowing = hideFollowIfFollowing;
    }

    @Override
    protected void convert(BaseViewHolder helper, TagModel item) {
        bindTagItem(helper, item);
    }

    /**
     * Passes -1 as position because the item is supplied directly, so updateFollowButton does not
     * look it up.
     */
    protected void bindTagItem(BaseViewHolder helper, TagModel item) {
        helper.addOnClickListener(R.id.tag_list_item_layout);
        helper.addOnClickListener(R.id.ctv_tag_follow);
        ImageView coverImageView = helper.getView(R.id.iv_topic_cover);
        ImageLoaderUtils.displayImage(pageLifecycle, item.getCoverUrl(), coverImageView);
        helper.setText(R.id.tag_title_name, "#" + item.getTagName());
        helper.setText(R.id.tag_attend_people_count, String.format("%d人", item.getParticipantCount()));
        helper.setText(R.id.tag_work_count, String.format("%d件作品", item.postCount));
        updateFollowButton(helper, item, -1);
    }

    /**
     * An item argument takes priority over position. In setGone the second argument is the
     * visibility: false removes the view and true shows it.
     */
    private void updateFollowButton(BaseViewHolder helper, @Nullable TagModel item, int position) {
        if (item == null) {
            item = getItem(position);
        }
        if (item != null) {
            if (hideFollowIfFollowing && item.isFollowing()) {
                helper.setGone(R.id.ctv_tag_follow, false);
            } else {
                helper.setGone(R.id.ctv_tag_follow, true);
                helper.setText(R.id.ctv_tag_follow, FeedTagModel.Companion.getCircleFollowStr(item.isFollowing()));
                helper.setChecked(R.id.ctv_tag_follow, item.isFollowing());
            }
        } else {
            if (hideFollowIfFollowing) {
                helper.setGone(R.id.ctv_tag_follow, false);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Header, loading, footer and empty rows carry no tag, so they always get the base bind.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == HEADER_VIEW
                || itemViewType == LOADING_VIEW
                || itemViewType == FOOTER_VIEW
                || itemViewType == EMPTY_VIEW) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Example: with one header, a "follow" payload at adapter position 3 refreshes the button
        // for data index 2 and skips the full rebind. An empty or other payload list falls through
        // to the base bind, which calls convert.
        boolean isFollowPayLoad = false;
        for (Object payload : payloads) {
            if (payload instanceof String) {
                if (payload.equals("follow")) {
                    isFollowPayLoad = true;
                    updateFollowButton(holder, null, position - getHeaderLayoutCount());
                }
            }
        }
        if (!isFollowPayLoad) {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

}
