/*
 * A static table from view holder classes to layout resource ids, filled once when the class is
 * initialised. Each key is a holder Class and each value an R.layout id, so a lookup by holder
 * class yields the layout paired with it.
 */
package com.ss.android.evvidex.common.base.annotation;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.chat.ChatConversationListItemHolder;
import com.ss.android.evvidex.chat.ChatMessageEmptyHolder;
import com.ss.android.evvidex.chat.ChatMessageHintItemHolder;
import com.ss.android.evvidex.chat.ChatMessageUserOnLeftItemHolder;
import com.ss.android.evvidex.chat.ChatMessageUserOnRightItemHolder;
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment;
import com.ss.android.evvidex.common.dialog.view.FunctionTipViewHolder;
import com.ss.android.evvidex.common.share.ShareOtherRecyclerView;
import com.ss.android.evvidex.common.share.ShareRecyclerView;
import com.ss.android.evvidex.detail.model.EventCategoryViewHolder;
import com.ss.android.evvidex.detail.view.EventVideoViewHolder;
import com.ss.android.evvidex.detail.view.PostDoubleViewHolder;
import com.ss.android.evvidex.detail.view.PostSingleViewHolder;
import com.ss.android.evvidex.detail.view.PostThreeViewHolder;
import com.ss.android.evvidex.detail.view.VideoDetailViewHolder;
import com.ss.android.evvidex.dynamic.view.FavoriteViewHolder;
import com.ss.android.evvidex.dynamic.view.NewsEventViewHolder;
import com.ss.android.evvidex.dynamic.view.UserCommentViewHolder;
import com.ss.android.evvidex.feed.view.BaseCirclePostFeedViewHolder;
import com.ss.android.evvidex.feed.view.BlogDoubleImageViewHolder;
import com.ss.android.evvidex.feed.view.BlogSingleImageViewHolder;
import com.ss.android.evvidex.feed.view.FeedAssignmentViewHolder;
import com.ss.android.evvidex.feed.view.FeedBannerViewHolder;
import com.ss.android.evvidex.feed.view.FeedFilmPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedRecommendTopicViewHolder;
import com.ss.android.evvidex.feed.view.FeedRecommendWallpaperHolder;
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedTopicViewHolder;
import com.ss.android.evvidex.feed.view.FollowNoUserTipViewHolder;
import com.ss.android.evvidex.feed.view.FollowTagViewHolder;
import com.ss.android.evvidex.feed.view.FollowUserViewHolder;
import com.ss.android.evvidex.feed.view.RecommendBannerViewHolder;
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder;
import com.ss.android.evvidex.feed.view.RecommendEventViewHolder;
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder;
import com.ss.android.evvidex.feed.view.RecommendMusicVideoViewHolder;
import com.ss.android.evvidex.feed.view.RecommendScoreViewHolder;
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder;
import com.ss.android.evvidex.feed.view.RecommendUserGroupViewHolder;
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder;
import com.ss.android.evvidex.feed.view.TopicHotViewHolder;
import com.ss.android.evvidex.feed.view.TopicRecommendViewHolder;
import com.ss.android.evvidex.find.view.SearchCourseViewHolder;
import com.ss.android.evvidex.find.view.SearchTagViewHolder;
import com.ss.android.evvidex.find.view.SearchUserViewHolder;
import com.ss.android.evvidex.mine.model.UserEventItemViewHolder;
import com.ss.android.evvidex.mine.view.MyRewardItemViewHolder;
import com.ss.android.evvidex.mine.view.UserHistoryPostViewHolder;
import com.ss.android.evvidex.mine.view.UserVideoViewHolder;
import com.ss.android.evvidex.photomovie.model.MusicAlbumGridListAdapter;
import com.ss.android.evvidex.photomovie.view.MusicAlbumDisplayViewHolder;
import com.ss.android.evvidex.photomovie.view.MusicAlbumItemViewHolder;
import com.ss.android.evvidex.photomovie.view.MusicAlbumViewHolder;
import com.ss.android.evvidex.publish.beat.old.BeatMusicViewHolder;
import com.ss.android.evvidex.publish.view.CreateBlogEventItemHolder;
import com.ss.android.evvidex.publish.view.DoubleImageViewHolder;
import com.ss.android.evvidex.publish.view.FilterKindViewHolder;
import com.ss.android.evvidex.publish.view.HotMusicModelViewHolder;
import com.ss.android.evvidex.publish.view.MoreMusicViewHolder;
import com.ss.android.evvidex.publish.view.NoMusicViewHolder;
import com.ss.android.evvidex.publish.view.PhotoGroupListItemHolder;
import com.ss.android.evvidex.publish.view.SingleImageViewHolder;
import com.ss.android.evvidex.publish.view.ThreeImageViewHolder;
import com.ss.android.evvidex.reward.view.WithdrawalRecordItemViewHolder;
import com.ss.android.evvidex.setting.model.BlacklistViewHolder;
import com.ss.android.evvidex.setting.view.CollectViewHolder;
import com.ss.android.evvidex.tuku.auth.model.AuthBlogDoublePostViewHolder;
import com.ss.android.evvidex.tuku.auth.model.AuthBlogSinglePostViewHolder;
import com.ss.android.evvidex.tuku.auth.model.AuthBlogThreePostViewHolder;
import com.ss.android.evvidex.video.view.FeedVideoRcmdViewHolder;
import com.ss.android.evvidex.video.view.HomeVideoViewHolder;
import com.ss.android.evvidex.wallpaper.view.FeedWallpaperViewHolder;

import java.util.HashMap;
import java.util.Map;

public final class LayoutResourceMap {

    /**
     * An anonymous HashMap subclass whose instance initializer runs the puts. Keys are raw Class
     * objects compared by identity, so only the exact listed class matches. A subclass of a listed
     * holder has no entry, and get returns null for any class not put here.
     */
    public static final Map<Class, Integer> map = new HashMap<Class, Integer>() {
        {
            // Entries follow no order, since a HashMap keeps none; a new pair can go anywhere in
            // this block.
            this.put(BeatMusicViewHolder.class, R.layout.layout_beat_music_cell);
            this.put(ChatConversationListItemHolder.class, R.layout.layout_chat_conversation_list_item);
            this.put(ChatMessageEmptyHolder.class, R.layout.layout_chat_detail_item_empty);
            this.put(ChatMessageHintItemHolder.class, R.layout.layout_chat_detail_item_hint_item);
            this.put(ChatMessageUserOnLeftItemHolder.class, R.layout.layout_chat_detail_item_user_left);
            this.put(ChatMessageUserOnRightItemHolder.class, R.layout.layout_chat_detail_item_user_right);
            this.put(CreateBlogEventItemHolder.class, R.layout.layout_create_blog_popup_event_item);
            this.put(FilterKindViewHolder.class, R.layout.layout_filter_repo_cell);
            this.put(PhotoGroupListItemHolder.class, R.layout.layout_my_photo_group_list);
            this.put(NewsEventViewHolder.class, R.layout.widget_news_event_view);
            this.put(DoubleImageViewHolder.class, R.layout.historyblog_list_item_double_image);
            this.put(SingleImageViewHolder.class, R.layout.historyblog_list_item_single_image);
            this.put(ThreeImageViewHolder.class, R.layout.historyblog_list_item_three_image);
            this.put(FollowUserViewHolder.class, R.layout.item_feed_list_user);
            this.put(BlacklistViewHolder.class, R.layout.item_black_list_manage);
            this.put(RecommendBannerViewHolder.class, R.layout.feed_list_item_banner);
            this.put(RecommendUserViewHolder.class, R.layout.feed_list_item_site);
            this.put(RecommendTagViewHolder.class, R.layout.feed_list_item_tag_recom);
            this.put(FeedWallpaperViewHolder.class, R.layout.feed_list_wallpaper_item);
            this.put(FollowNoUserTipViewHolder.class, R.layout.item_feed_list_no_follow_tip);
            this.put(RecommendGroupViewHolder.class, R.layout.feed_list_item_site_group);
            this.put(FeedPicPostViewHolder.class, R.layout.feed_list_pic_post_item);
            this.put(FeedTextPostViewHolder.class, R.layout.feed_list_text_post_item);
            this.put(FeedFilmPostViewHolder.class, R.layout.feed_list_film_post_item);
            this.put(FeedVideoRcmdViewHolder.class, R.layout.feed_list_video_item);
            this.put(FollowTagViewHolder.class, R.layout.item_feed_list_tag);
            this.put(RecommendUserGroupViewHolder.class, R.layout.feed_list_item_site_list_item);
            this.put(FeedBannerViewHolder.class, R.layout.feed_list_banner_item);
            this.put(FeedAssignmentViewHolder.class, R.layout.feed_list_item_assignment);
            this.put(FeedTopicViewHolder.class, R.layout.feed_list_item_topic);
            this.put(BaseCirclePostFeedViewHolder.class, R.layout.circle_post_feed_list_item);
            this.put(EventCategoryViewHolder.class, R.layout.widget_event_category_item);
            this.put(EventVideoViewHolder.class, R.layout.item_event_video_view);
            this.put(FeedRecommendTopicViewHolder.class, R.layout.feed_list_item_recommend_topic);
            this.put(RecommendMusicVideoViewHolder.class, R.layout.layout_feed_beat_video_item);
            this.put(RecommendEventViewHolder.class, R.layout.feed_list_item_recom_event);
            this.put(VideoDetailViewHolder.class, R.layout.item_video_detail_recommend);
            this.put(TopicHotViewHolder.class, R.layout.card_topic_hot);
            this.put(TopicRecommendViewHolder.class, R.layout.card_topic_recommend);
            // Nested holder classes are keyed by the nested class itself, not by the adapter,
            // dialog or view that encloses it.
            this.put(MusicAlbumGridListAdapter.MusicAlbumGridViewHolder.class, R.layout.item_grid_music_album);
            this.put(SearchUserViewHolder.class, R.layout.widget_hot_user_item);
            this.put(SearchCourseViewHolder.class, R.layout.widget_search_course_item);
            this.put(SearchTagViewHolder.class, R.layout.widget_search_tag_item);
            this.put(CustomListDialogFragment.CustomListDialogHolder.class, R.layout.dialog_list_item);
            this.put(FunctionTipViewHolder.class, R.layout.widget_new_function_view);
            this.put(UserEventItemViewHolder.class, R.layout.user_event_item);
            this.put(FavoriteViewHolder.class, R.layout.review_layout_item);
            this.put(UserCommentViewHolder.class, R.layout.review_comment_item);
            // Two distinct nested classes with the same simple name share this one layout, and
            // each needs its own key.
            this.put(ShareRecyclerView.ShareRecyclerHolder.class, R.layout.share_dialog_item);
            this.put(ShareOtherRecyclerView.ShareRecyclerHolder.class, R.layout.share_dialog_item);
            this.put(HotMusicModelViewHolder.class, R.layout.item_hot_music);
            this.put(MoreMusicViewHolder.class, R.layout.item_more_music);
            this.put(NoMusicViewHolder.class, R.layout.item_select_no_music);
            this.put(FeedRecommendWallpaperHolder.class, R.layout.feed_list_item_recommend_wallpaper);
            this.put(PostSingleViewHolder.class, R.layout.item_staggered_single_post);
            this.put(PostDoubleViewHolder.class, R.layout.item_staggered_double_post);
            this.put(PostThreeViewHolder.class, R.layout.item_staggered_three_post);
            this.put(CollectViewHolder.class, R.layout.collect_list_item);
            this.put(UserHistoryPostViewHolder.class, R.layout.item_user_history_post);
            this.put(BlogSingleImageViewHolder.class, R.layout.widget_post_item_single_image);
            this.put(BlogDoubleImageViewHolder.class, R.layout.widget_post_item_double_image);
            this.put(UserVideoViewHolder.class, R.layout.item_user_video_view);
            // FeedVideoRcmdViewHolder is already put above with this same layout, so this put
            // replaces that entry with an equal value and the map still holds one entry for it.
            this.put(FeedVideoRcmdViewHolder.class, R.layout.feed_list_video_item);
            this.put(HomeVideoViewHolder.class, R.layout.widget_home_video_item);
            this.put(RecommendScoreViewHolder.class, R.layout.item_feed_list_score);
            this.put(RecommendCommonVideoHolder.class, R.layout.widget_feed_video_item);
            this.put(MyRewardItemViewHolder.class, R.layout.widget_my_reward_item);
            this.put(WithdrawalRecordItemViewHolder.class, R.layout.widget_withdrawal_record_item_view);

            // Each auth blog holder has its own layout, one per post variant.
            this.put(AuthBlogSinglePostViewHolder.class, R.layout.item_auth_blog_single_post);
            this.put(AuthBlogDoublePostViewHolder.class, R.layout.item_auth_blog_double_post);
            this.put(AuthBlogThreePostViewHolder.class, R.layout.item_auth_blog_three_post);

            this.put(MusicAlbumViewHolder.class, R.layout.widget_music_album_item);
            // This layout is shared by this holder and the next one; two keys may map to the same
            // id.
            this.put(MusicAlbumItemViewHolder.class, R.layout.widget_music_album_item_image_view);
            this.put(MusicAlbumDisplayViewHolder.class, R.layout.widget_music_album_item_image_view);
        }
    };
}
