/*
 * Builds the footer under a text post: a wrapped row of tag buttons, a grid of sites, a favorite
 * count, and a reward panel that the constructor appends to the item_bottom layout. The host sets
 * the public Action fields for clicks and calls setPostCard, which rebuilds every section from the
 * card. The site and favorite click handlers read postCard when tapped, so they follow the latest
 * card.
 */
package com.ss.android.evvidex.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppData;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.view.WordWrapView;
import com.ss.android.ui.tools.ViewInflater;

import java.util.List;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

public class BlogDetailTextBottomView extends FrameLayout {

    private WordWrapView tagsView;
    private GridView sitesGrid;
    private TextView favoriteCountView;

    private Context context;

    /**
     * Click callbacks set by the host: a tag passes its TagEntity, a site its site id, and the
     * favorite count the post's id.
     */
    public Action1<TagEntity> onTagClick;
    public Action1<String> onSiteClick;
    public Action1<String> onFavoriteClick;
    /**
     * Created in the constructor and added to item_bottom; setPostCard shows or hides it by the
     * card's rewardable flag.
     */
    public DetailRewardView rewardView;

    private PostCard postCard;

    public void setPostCard(PageLifecycle lifecycle, PostCard card) {
        // A null card is ignored and the previous content stays.
        if (card == null) return;
        this.postCard = card;
        // Clears old tag buttons even when the new card has none and bindTags only hides the view.
        tagsView.removeAllViews();
        bindTags();
        bindSites(lifecycle, this.postCard.users);
        if (this.postCard.rewardable&&rewardView!=null) {
            rewardView.setVisibility(VISIBLE);
        }else {
            rewardView.setVisibility(GONE);
        }
    }

    public BlogDetailTextBottomView(@NonNull Context context) {
        this(context, null);
    }

    public BlogDetailTextBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlogDetailTextBottomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates into this frame, then appends the reward view to item_bottom before bindViews
        // looks up the other children.
        LayoutInflater.from(context).inflate(R.layout.detail_post_text_bottom, this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.item_bottom);
        rewardView = new DetailRewardView(context);
        linearLayout.addView(rewardView);
        bindViews();
    }

    private void bindViews() {
        tagsView = findViewById(R.id.lables_view);
        sitesGrid = findViewById(R.id.sites_gridView);
        favoriteCountView = findViewById(R.id.favorite_count);
    }

    private void bindTags() {
        List<TagEntity> tags = postCard.getTags();
        if (tags != null && tags.size() > 0) {
            tagsView.setVisibility(VISIBLE);
            tagsView.removeAllViews();
            for (final TagEntity tag : tags) {
                // Event tags use lable_2_layout and others use lable_1_layout; each button's
                // listener captures its own tag.
                int layoutResId = tag.isEventTag() ? R.layout.lable_2_layout : R.layout.lable_1_layout;
                TextView tagButton = (TextView) ViewInflater.inflate(context, layoutResId);
                tagButton.setText(tag.tag_name);
                tagButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick.action(tag);
                    }
                });
                tagsView.addView(tagButton);
            }
        } else {
            tagsView.setVisibility(GONE);
        }
    }

    private void bindSites(PageLifecycle lifecycle, final List<SiteBase> userModels) {
        if (userModels != null && userModels.size() > 0) {
            sitesGrid.setVisibility(VISIBLE);
            // A tap at grid position p reports the site id of postCard.users[p], the same list
            // setPostCard passes in as userModels.
            AppData.inst().getDetailHeaderGridViewList(lifecycle, context, userModels, sitesGrid, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onSiteClick.action(postCard.users.get(position).getSite_id());
                }
            });
        } else {
            sitesGrid.setVisibility(GONE);
        }

        // Shown only for a positive count, e.g. 12 favorites fills feed_favorite_count with "12";
        // zero or less hides the view.
        if (postCard.getFavorites() > 0) {
            favoriteCountView.setVisibility(VISIBLE);
            favoriteCountView.setText(context.getString(R.string.feed_favorite_count, String.valueOf(postCard.getFavorites())));
            favoriteCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavoriteClick.action(postCard.getPost_id());
                }
            });
        } else {
            favoriteCountView.setVisibility(GONE);
        }

    }
}
