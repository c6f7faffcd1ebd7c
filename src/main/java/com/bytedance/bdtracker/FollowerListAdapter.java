/*
 * Binds a list of SiteEntity rows, each showing an avatar, a name, an optional worn medal, a
 * topic-master tag, a description and a follow check box. Holders are built from one layout and
 * cached as the row view's tag, then filled in onBindViewHolder. Follow-box clicks go to the
 * ClickListener given at construction, which can read the row position from the box's tag. Medal
 * clicks send the site id to actionCallback. Whether the follow box shows depends on
 * hideFollowButton and on whether the row is the current account.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kedian.wei.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.adapter.BaseListAdapter;
import com.ss.android.evvidex.common.base.adapter.ViewHolder;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.AvatarImageView;
import com.ss.android.ui.tools.ViewInflater;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

public class FollowerListAdapter extends BaseListAdapter<SiteEntity> implements View.OnClickListener {
    public interface ClickListener {
        void onClick(View view);
    }

    /**
     * The owner sets this to receive the site id when a medal is tapped; while it is null, medal
     * taps do nothing.
     */
    public Action1<String> actionCallback;
    private Context context;
    private ClickListener listener;
    /**
     * Changing this does not refresh any rows; it applies from the next bind onward.
     */
    private boolean hideFollowButton = false;
    private PageLifecycle pageLifecycle;

    public FollowerListAdapter(Context context, PageLifecycle pageLifecycle, ClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.pageLifecycle = pageLifecycle;
    }

    protected FollowerViewHolder createHolder(int viewType, ViewGroup parent) {
        View view = ViewInflater.inflate(parent, R.layout.follower_list_item);
        FollowerViewHolder holder = new FollowerViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        return createHolder(viewType, parent);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    @Override
    public void onBindViewHolder(final int position, ViewHolder holder) {
        FollowerViewHolder vh = (FollowerViewHolder) holder;
        final SiteEntity site = getItem(position);
        vh.avatar.updateItem(pageLifecycle, site.getIcon(), site.verifications, site.verification_list);
        vh.avatar.setTag(site.site_id);

        vh.nameView.setText(site.name);

        // The medal shows only when at least one medal is obtained and a worn medal is set.
        // Otherwise it is hidden, so a recycled row does not keep another user's medal.
        int obtainedNum = site.userMedal.getObtainedNum();
        if (obtainedNum > 0 && site.userMedal.getWearMedalMode() != null) {
            vh.medalView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(pageLifecycle, site.userMedal.getWearMedalMode().iconActiveUrl, vh.medalView,
                    R.drawable.transparent);
            vh.medalView.setOnClickListener(view -> onMedalClick(site, view));
        } else {
            vh.medalView.setVisibility(View.GONE);
        }
        vh.topicMasterTag.setVisibility(site.membership == 1 ? View.VISIBLE : View.GONE);

        // The first verification reason wins when a verification title should show. Next comes the
        // site description, then empty text, which clears whatever a recycled row held.
        if (site.showVerificationTitle()) {
            vh.descView.setText(site.verification_list.get(0).verification_reason);
        } else if (!TextUtils.isEmpty(site.description)) {
            vh.descView.setText(site.description);
        } else {
            vh.descView.setText("");
        }
        vh.followCheckBox.setText(Utils.getFollowText(site.is_following, site.is_follower));
        vh.followCheckBox.setChecked(site.is_following);
        // The row whose site id matches the current account's user id never shows the follow box,
        // whatever hideFollowButton says.
        if (TextUtils.equals(site.site_id, AccountManager.instance().getUserId())) {
            vh.followCheckBox.setVisibility(View.GONE);
        } else {
            vh.followCheckBox.setVisibility(hideFollowButton ? View.GONE : View.VISIBLE);
        }
        // This adapter is the listener for every box, so the stored position is what lets the
        // shared handler tell rows apart.
        vh.followCheckBox.setTag(position);
        vh.followCheckBox.setOnClickListener(this);
    }

    private void onMedalClick(SiteEntity site, View view) {
        // A medal tap needs both a callback and a non-empty site id before anything is sent.
        if (actionCallback != null && !TextUtils.isEmpty(site.site_id)) {
            actionCallback.action(site.site_id);
        }
    }

    public void setHideFollowButton(boolean hideFollowButton) {
        this.hideFollowButton = hideFollowButton;
    }

    class FollowerViewHolder extends ViewHolder {
        AvatarImageView avatar;
        TextView nameView;
        ImageView medalView;
        TextView descView;
        CheckBox followCheckBox;
        View topicMasterTag;

        public FollowerViewHolder(View root) {
            super(root);
            bindViews(root);
        }

        private void bindViews(View root) {
            avatar = root.findViewById(R.id.follow_avatar);
            nameView = root.findViewById(R.id.follow_name);
            medalView = root.findViewById(R.id.iv_user_medal_mark);
            descView = root.findViewById(R.id.follow_desc);
            followCheckBox = root.findViewById(R.id.follow_set);
            topicMasterTag = root.findViewById(R.id.follow_item_item_topic_master_tag);
        }
    }
}
