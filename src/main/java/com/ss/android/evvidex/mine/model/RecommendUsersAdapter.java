/*
 * Binds recommended-user cards to the rows of a BaseQuickAdapter list. convert hands each row to
 * bindCard, which fills the avatar, name, description, follow button and recommend reason.
 * bindCard then calls loadCardImage for three fixed thumbnail slots. The ids registered through
 * addOnClickListener let the host's child-click listener tell a tap on the whole row from a tap on
 * the follow button. pageLifecycle goes to the avatar and to the image loader along with each URL.
 */
package com.ss.android.evvidex.mine.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.model.bean.SiteCard;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.AvatarImageView;

import java.util.List;

import platform.http.PageLifecycle;

public class RecommendUsersAdapter extends BaseQuickAdapter<SiteCard, BaseViewHolder> {

    private PageLifecycle pageLifecycle;
    private String pageName;

    public RecommendUsersAdapter(PageLifecycle pageLifecycle, Context context, String pageName) {
        super(R.layout.recommend_user_list_item);
        this.pageLifecycle = pageLifecycle;
        this.pageName = pageName;
    }

    protected void bindCard(BaseViewHolder viewHolder, SiteCard card) {

        viewHolder.addOnClickListener(R.id.recommend_user_item_layout);
        AvatarImageView avatarImageView = viewHolder.getView(R.id.author_avatar);
        avatarImageView.updateItem(pageLifecycle, card.getIcon(), card.verifications, card.verification_list);

        viewHolder.setText(R.id.author_name, card.name);

        TextView textView = viewHolder.getView(R.id.author_desc);
        // An empty or null description hides the line completely with GONE, so the layout closes
        // up.
        if (TextUtils.isEmpty(card.description)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(card.description);
            textView.setVisibility(View.VISIBLE);
        }
        // The label depends on both directions of the follow relationship, while the checked state
        // below follows is_following alone.
        viewHolder.setText(R.id.ctv_user_follow, Utils.getFollowText(card.is_following, card.is_follower));

        if (card.is_following) {
            viewHolder.setChecked(R.id.ctv_user_follow, true);
        } else {
            viewHolder.setChecked(R.id.ctv_user_follow, false);
        }
        viewHolder.addOnClickListener(R.id.ctv_user_follow);

        List<ImageEntity> images = card.images;
        // Always makes three passes, one per slot, regardless of how many images the card has.
        for (int i = 0; i < 3; i++) {
            loadCardImage(card, images, viewHolder, i);
        }
        viewHolder.setText(R.id.recommend_reason_tv, "推荐理由：" + card.recommendReason);
    }


    /**
     * Maps index 0, 1 or 2 to one of three image views; any other index finds no view and returns.
     * With two images, slots 0 and 1 load and slot 2 becomes INVISIBLE, which keeps its space in
     * the layout.
     */
    private void loadCardImage(SiteEntity siteEntity, List<ImageEntity> imageEntities, BaseViewHolder portfolio, int index) {
        ImageView coverPostView = null;
        switch (index) {
            case 0:
                coverPostView = portfolio.getView(R.id.recommend_user_pic_1);
                break;
            case 1:
                coverPostView = portfolio.getView(R.id.recommend_user_pic_2);
                break;
            case 2:
                coverPostView = portfolio.getView(R.id.recommend_user_pic_3);
                break;
        }

        if (coverPostView == null) {
            return;
        }

        if (imageEntities.size() > index) {
            coverPostView.setVisibility(View.VISIBLE);
            // The square thumbnail URL is built from the card's site id and that image's id.
            String squareImageUrl = Post.getSquareImageUrl(coverPostView.getContext(), siteEntity.site_id, imageEntities.get(index).getImg_id());
            ImageLoaderUtils.displayImage(pageLifecycle, squareImageUrl, coverPostView);
        } else {
            coverPostView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, SiteCard item) {
        bindCard(helper, item);
    }
}
