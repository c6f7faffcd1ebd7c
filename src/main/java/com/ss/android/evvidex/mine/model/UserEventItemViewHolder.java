/*
 * Renders one row of a flat list in which every row is a single post of an event. The adapter's
 * events are laid end to end by their post counts, and getPostIndex turns a flat position into an
 * [event index, post index] pair. setAdapter must run before setItem, because both setItem and
 * getPostIndex read the adapter's items. setItem stores that pair in postIndex, and updateWithItem
 * reads it to pick the post to bind. When the previous row has the same tagId, the event header
 * and divider are hidden, so consecutive posts of one event sit under one header.
 */
package com.ss.android.evvidex.mine.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.annotation.LayoutResource;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.DateTimeUtils;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.util.action.Action1;

@LayoutResource(R.layout.user_event_item)
public class UserEventItemViewHolder extends BaseViewHolder<UserEventResultModel.Event> implements View.OnClickListener {
    private RelativeLayout mUserEventRl;
    private RelativeLayout mUserBlogRl;
    private TextView mEventTitleTxt;
    private TextView mEventStateTxt;
    private TextView mBlogTitleTxt;
    private TextView mBlogTimeTxt;
    private TextView mBlogOthersTxt;
    private ImageView mBlogImg;
    private View mDivider;
    /**
     * Optional click callbacks, assigned from outside this class; while either is null, a click on
     * its area does nothing.
     */
    Action1<UserEventResultModel.Event> mEventClickAction;
    Action1<UserEventResultModel.EventPost> mBlogClickAction;
    private UserEventAdapterNew mAdapter;
    private List<UserEventResultModel.Event> mItems;
    private int mCurPosition;
    /**
     * Pair of [event index, post index within that event] for the bound position, as returned by
     * getPostIndex; null when the position maps to no post.
     */
    private int[] postIndex;
    /**
     * Kept from postIndex[1] at bind time so that onClick hands out the same post that is on
     * screen.
     */
    private int mCurBlogIdxInEvent;
    private PageLifecycle mPageLifecycle;

    private UserEventItemViewHolder(PageLifecycle pageLifecycle, @NotNull View itemView) {
        super(itemView);
        mPageLifecycle = pageLifecycle;
    }

    public static UserEventItemViewHolder make(PageLifecycle pageLifecycle) {
        View view = makeView(UserEventItemViewHolder.class);
        return new UserEventItemViewHolder(pageLifecycle, view);
    }

    @Override
    public void init() {
        mUserEventRl = (RelativeLayout) itemView.findViewById(R.id.user_event_rl);
        mUserBlogRl = (RelativeLayout) itemView.findViewById(R.id.user_blog_rl);
        mEventTitleTxt = (TextView) itemView.findViewById(R.id.event_title_txt);
        mEventStateTxt = (TextView) itemView.findViewById(R.id.event_state_txt);
        mBlogTitleTxt = (TextView) itemView.findViewById(R.id.blog_title_txt);
        mBlogTimeTxt = (TextView) itemView.findViewById(R.id.blog_time_txt);
        mBlogOthersTxt = (TextView) itemView.findViewById(R.id.blog_others_txt);
        mBlogImg = (ImageView) itemView.findViewById(R.id.blog_img);
        mDivider = itemView.findViewById(R.id.divider);
        mUserEventRl.setOnClickListener(this);
        mUserBlogRl.setOnClickListener(this);
    }

    public void setAdapter(UserEventAdapterNew adapter) {
        mAdapter = adapter;
        mItems = adapter.getItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_event_rl:
                if (mEventClickAction != null) {
                    mEventClickAction.action(getItem());
                }
                break;
            case R.id.user_blog_rl:
                if (mBlogClickAction != null) {
                    mBlogClickAction.action(getItem().postList.get(mCurBlogIdxInEvent));
                }
                break;
        }
    }

    /**
     * Precondition: setAdapter was called. If the position maps to no post, super.setItem is
     * skipped and the row keeps whatever it showed before.
     */
    void setItem(int position) {
        postIndex = getPostIndex(position);
        mCurPosition = position;
        if (postIndex != null) {
            super.setItem(mAdapter.getItems().get(postIndex[0]));
        }
    }

    @Override
    public void updateWithItem(@NotNull UserEventResultModel.Event item) {
        Context context = itemView.getContext();
        // Depends on setItem having filled postIndex just before; binding through super.setItem
        // alone would read a stale or null pair.
        mCurBlogIdxInEvent = postIndex[1];
        UserEventResultModel.EventPost curBlog = item.postList.get(postIndex[1]);
        mEventTitleTxt.setText(item.title);

        //活动的进行状态
        if (item.status.equals("open")) {
            mEventTitleTxt.setTextColor(context.getResources().getColor(R.color.theme_1));
            // posts is parsed from a string, so a non-numeric value throws NumberFormatException;
            // below 50 submissions a generic running text is shown instead of counts.
            if (Integer.valueOf(item.posts) < 50)
                mEventStateTxt.setText("火热进行中...");
            else if (item.eventType.equals("competition"))
                mEventStateTxt.setText(String.format(context.getString(R.string.user_event_count_time_open_competition), item.posts, item.remainingDays));
            else
                mEventStateTxt.setText(String.format("已投稿%1$s", item.posts));
            // Open events show vote count and rank; the block below overwrites this with favorites
            // and comments when the post is not in the vote.
            mBlogOthersTxt.setText(String.format(context.getString(R.string.user_event_others_open), curBlog.vote, curBlog.rank));
        } else {
            mEventTitleTxt.setTextColor(context.getResources().getColor(R.color.sezhi_5));
            mEventStateTxt.setText(String.format(context.getString(R.string.user_event_count_time_closed), item.posts));
            // Closed events always use the favorites/comments text, whatever inVote is.
            setBlogOthersText(curBlog);
        }
        //用户博客的入选状态
        if (!curBlog.inVote) {
            setBlogOthersText(curBlog);
            mBlogOthersTxt.setTextColor(context.getResources().getColor(R.color.sezhi_5));
        } else {
            mBlogOthersTxt.setTextColor(context.getResources().getColor(R.color.huangse_1));
        }

        //拿到上一个活动，判断当前活动是否和上一个活动相同
        int[] prevIndex = getPostIndex(mCurPosition - 1);
        if (prevIndex != null && mAdapter.getItems().get(prevIndex[0]).tagId == item.tagId) {
            mUserEventRl.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mUserEventRl.setVisibility(View.VISIBLE);
            // The divider separates event groups, so none is drawn above the very first row.
            mDivider.setVisibility(mCurPosition == 0 ? View.GONE : View.VISIBLE);
        }

        mBlogTitleTxt.setText(curBlog.getTitle());
        mBlogTimeTxt.setText(DateTimeUtils.INSTANCE.formatPretty(DateTimeUtils.INSTANCE.parse(curBlog.getPublished_at())));
        // The first image is used as the cover; posts without images get a plain colour
        // placeholder.
        if (curBlog.getImage_count() > 0) {
            ImageEntity coverImage = curBlog.getImages().get(0);
            String imageUrl = context.getResources().getString(R.string.image_url, coverImage.getUser_id(), "g", coverImage.getImg_id());
            ImageLoaderUtils.displayImage(mPageLifecycle, Urls.API_IMAGE_SERVER_URL + imageUrl, mBlogImg);
        } else {
            ImageLoaderUtils.displayImage(R.color.sezhi_3, mBlogImg);
        }

        mUserBlogRl.setOnClickListener(this);
        mUserEventRl.setOnClickListener(this);
    }

    private void setBlogOthersText(UserEventResultModel.EventPost curBlog) {
        if (curBlog.rewards == 0)
            mBlogOthersTxt.setText(String.format("%1$d喜欢  %2$2d评论", curBlog.getFavorites(), curBlog.getComments()));
        else
            mBlogOthersTxt.setText(String.format(mBlogOthersTxt.getContext().getString(R.string.user_event_others_closed), curBlog.getFavorites(), curBlog.getComments(), curBlog.rewards));

    }

    /**
     * Walks the events, summing post counts into acc. Example: events with 2 and 3 posts cover
     * positions 0–1 and 2–4, so position 3 gives [1, 1] and position 5 gives null. Cost is linear
     * in the number of events, and each bind calls it twice.
     */
    public int[] getPostIndex(int listPosition) {
        if (listPosition < 0) {
            return null;
        }
        int i = 0, j, acc = 0;
        for (UserEventResultModel.Event e : mAdapter.getItems()) {
            j = e.postList.size();
            if (listPosition >= acc && listPosition < acc + j) {
                return new int[]{i, listPosition - acc};
            } else {
                i++;
                acc += j;
            }
        }
        return null;
    }
}
