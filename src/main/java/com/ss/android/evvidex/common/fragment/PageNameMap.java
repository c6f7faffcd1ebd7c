/*
 * Holds a fixed table from screen classes (activities, fragments, dialog fragments and one pop
 * window) to the string names they report, filled once when the class is initialized.
 * PageNameUtils.getName looks a class up here first and reads its PageName annotation only when no
 * entry exists, so an entry here takes precedence over any annotation on the same class. Keys
 * match by exact Class identity, so a subclass of a listed class does not pick up its name. Many
 * keys share one value, so a name cannot be traced back to a single class.
 */
package com.ss.android.evvidex.common.fragment;

import com.ss.android.evvidex.account.controller.LoginActivity;
import com.ss.android.evvidex.account.controller.LoginStartFragment;
import com.ss.android.evvidex.account.controller.PersonalInfoProtectGuideDialogFragment;
import com.ss.android.evvidex.account.controller.SplashFragment;
import com.ss.android.evvidex.comment.controller.CommentExpandFragment;
import com.ss.android.evvidex.comment.controller.PostCommentListActivity;
import com.ss.android.evvidex.comment.controller.VideoCommentListActivity;
import com.ss.android.evvidex.common.dialog.controller.BubbleDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.CalendarPostInviteDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.CommentDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmBottomDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDeleteDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.GotoBindPhoneDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.InviteFriendEarnRedPacketDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ListDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.MaintainDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.NoPostRedPacketInviteDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ProgressDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.PublishPostTipDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.RedPacketCloseDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.RedPacketEventPostDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ReportDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ScoreDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ShareAchievementFragment;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.EvvidexConfirmDialogFragment;
import com.ss.android.evvidex.common.view.share.BlogLabelPopWindow;
import com.ss.android.evvidex.detail.circle.ApplyCircleDialogFragment;
import com.ss.android.evvidex.detail.circle.CircleStarDialog;
import com.ss.android.evvidex.detail.circle.LeaveCircleDialogFragment;
import com.ss.android.evvidex.detail.controller.BlogDetailPicFragment;
import com.ss.android.evvidex.detail.controller.BlogDetailTextFragmentNew;
import com.ss.android.evvidex.detail.controller.CircleHotAuthorsActivity;
import com.ss.android.evvidex.detail.controller.CommentExpandActivity;
import com.ss.android.evvidex.detail.controller.EquipmentPageFragment;
import com.ss.android.evvidex.detail.controller.EventBlogPageFragment;
import com.ss.android.evvidex.detail.controller.EventVideoPageFragment;
import com.ss.android.evvidex.detail.controller.FilterAuthorTagInfoFragment;
import com.ss.android.evvidex.detail.controller.PicDetailActivity;
import com.ss.android.evvidex.detail.controller.TagHotAuthorsFragment;
import com.ss.android.evvidex.detail.controller.TagPageFragment;
import com.ss.android.evvidex.detail.controller.TagPageListFragment;
import com.ss.android.evvidex.detail.controller.VideoDetailActivity;
import com.ss.android.evvidex.detail.controller.VideoListFullScreenActivity;
import com.ss.android.evvidex.dynamic.controller.FavoritesActivity;
import com.ss.android.evvidex.dynamic.controller.MessageDynamicFragment;
import com.ss.android.evvidex.dynamic.controller.NotifyListActivity;
import com.ss.android.evvidex.dynamic.controller.NotifySettingActivity;
import com.ss.android.evvidex.dynamic.controller.ReviewFragment;
import com.ss.android.evvidex.dynamic.controller.UserCommentActivity;
import com.ss.android.evvidex.dynamic.controller.UserCommentFragment;
import com.ss.android.evvidex.lorriren.authorize.EverAuthorizeActivity;
import com.ss.android.evvidex.lorriren.authorize.EverAuthorizeFragment;
import com.ss.android.evvidex.lorriren.bind.EverBindAccountActivity;
import com.ss.android.evvidex.lorriren.home.LorrirenCloudImageFragment;
import com.ss.android.evvidex.lorriren.home.people.LorrirenPeopleImageActivity;
import com.ss.android.evvidex.lorriren.home.people.LorrirenPeopleImageFragment;
import com.ss.android.evvidex.lorriren.home.people.LorrirenPeopleRecognizeFragment;
import com.ss.android.evvidex.feed.beat.BeatFilmRecommendFragment;
import com.ss.android.evvidex.feed.controller.CircleFeedListFragment;
import com.ss.android.evvidex.feed.controller.EventVoteFragment;
import com.ss.android.evvidex.feed.controller.FollowFragment;
import com.ss.android.evvidex.feed.controller.RecommendFragment;
import com.ss.android.evvidex.feed.controller.TagListFragment;
import com.ss.android.evvidex.find.controller.FindFragment;
import com.ss.android.evvidex.find.controller.PhotoCourseActivity;
import com.ss.android.evvidex.find.controller.PhotographyContestFragment;
import com.ss.android.evvidex.find.controller.PhotographyGroupActivity;
import com.ss.android.evvidex.find.controller.SearchAllListFragment;
import com.ss.android.evvidex.find.controller.SearchCourseListFragment;
import com.ss.android.evvidex.find.controller.SearchFragment;
import com.ss.android.evvidex.find.controller.SearchImageListFragment;
import com.ss.android.evvidex.find.controller.SearchTagListFragment;
import com.ss.android.evvidex.find.controller.SearchUserListFragment;
import com.ss.android.evvidex.find.controller.VisionChannelActivity;
import com.ss.android.evvidex.main.controller.AppLandPageActivity;
import com.ss.android.evvidex.main.controller.HomeTabRnFragment;
import com.ss.android.evvidex.main.controller.HomeTabWebFragment;
import com.ss.android.evvidex.main.controller.TagCategoryActivity;
import com.ss.android.evvidex.medal.controller.CameraMedalActivity;
import com.ss.android.evvidex.medal.controller.CameraMedalSettingActivity;
import com.ss.android.evvidex.medal.controller.UnlockMedalDialogFragment;
import com.ss.android.evvidex.medal.controller.WearingMedalDialogFragment;
import com.ss.android.evvidex.mine.controller.ContactFriendsFragment;
import com.ss.android.evvidex.mine.controller.MyRewardActivity;
import com.ss.android.evvidex.mine.controller.RecommendPhotographersFragment;
import com.ss.android.evvidex.mine.controller.UserEventFragment;
import com.ss.android.evvidex.mine.controller.UserPageCoverImageActivity;
import com.ss.android.evvidex.mine.controller.UserPagerFragment;
import com.ss.android.evvidex.mine.controller.UserProfilesFragment;
import com.ss.android.evvidex.photomovie.controller.HomeMusicAlbumDetailFragment;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListFragment;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumSameListDetailFragment;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumTabFragment;
import com.ss.android.evvidex.photomovie.controller.MusicBlogDisplayActivity;
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity;
import com.ss.android.evvidex.photomovie.controller.UserWorkFilmListFragment;
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowFragment;
import com.ss.android.evvidex.publish.camera.CameraFragment;
import com.ss.android.evvidex.publish.controller.DynamicCloudSelectPhotoFragment;
import com.ss.android.evvidex.publish.controller.FilterJointNameUserActivity;
import com.ss.android.evvidex.publish.controller.FilterPhotoPagerActivity;
import com.ss.android.evvidex.publish.controller.HistoryBlogFragment;
import com.ss.android.evvidex.publish.controller.LocalPhotoStartFragment;
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity;
import com.ss.android.evvidex.publish.controller.PreviewVideoActivity;
import com.ss.android.evvidex.publish.controller.PublishVideoActivity;
import com.ss.android.evvidex.publish.controller.SelectMusicFragment;
import com.ss.android.evvidex.publish.controller.SelectMusicListDialogFragment;
import com.ss.android.evvidex.publish.controller.WaterColorSelectPhotoFragment;
import com.ss.android.evvidex.reward.controller.RewardActivity;
import com.ss.android.evvidex.setting.controller.AboutActivity;
import com.ss.android.evvidex.setting.controller.HotUsersActivity;
import com.ss.android.evvidex.setting.controller.MineCollectActivity;
import com.ss.android.evvidex.setting.controller.SetPasswordActivity;
import com.ss.android.evvidex.setting.controller.SettingActivity;
import com.ss.android.evvidex.setting.controller.UserInfoActivity;
import com.ss.android.evvidex.setting.controller.WallpaperFuncActivity;
import com.ss.android.evvidex.splash.controller.SplashActivity;
import com.ss.android.evvidex.tuku.auth.controller.AuthBlogListActivity;
import com.ss.android.evvidex.tuku.auth.controller.AuthIntroductiontActivity;
import com.ss.android.evvidex.tuku.auth.controller.UserAuthAgreementActivity;
import com.ss.android.evvidex.video.controller.HomeVideoFullScreenFragment;
import com.ss.android.evvidex.video.controller.VideoHomeFragment;
import com.ss.android.evvidex.video.controller.VideoRcmdFragment;
import com.ss.android.evvidex.wallpaper.controller.FeedWallpaperFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final, so the table cannot be extended by subclassing. All of its state lives in the
 * static map below.
 */
public final class PageNameMap {
    // 屏幕页面（不管是activity还是fragment）
    public final static Map<Class, String> map = new HashMap<Class, String>() {{

        // Entries from here down run inside the anonymous HashMap subclass's instance initializer.
        // They execute in order, once, when PageNameMap is first initialized, and a later put for
        // the same class replaces the earlier value.
        put(RecommendPhotographersFragment.class, "rem_list");
        // Keys are raw Class objects and values are plain strings. Nothing checks that a name is
        // unique or well formed, so a typo in a value changes what getName returns, with no error
        // raised.
        put(ContactFriendsFragment.class, "address_list");

        // 标签分类页
        put(TagCategoryActivity.class, "page_tag_list");
        // Shares page_tag_list with TagCategoryActivity, so both screens report under one name and
        // a caller of getName cannot tell them apart by name alone.
        put(AppLandPageActivity.class, "page_tag_list");
        // 标签分组列表Fragment
        put(TagPageListFragment.class, "tab_tag_recommend");
        // 标签热门用户
        put(TagHotAuthorsFragment.class, "tab_tag_user");
        // 标签过滤作者列表
        put(FilterAuthorTagInfoFragment.class, "tab_tag_filter_author");
        // 标签详情页
        put(TagPageFragment.class, "page_tag_details");

        // Unlike many entries here, this name has no page_ or tab_ prefix. getName returns the
        // stored string exactly as written, with nothing added.
        put(WallpaperFuncActivity.class, "wallpaper_switch_page");

        // 发现页
        put(FindFragment.class, "page_find");

        // 摄影比赛列表页
        put(PhotographyContestFragment.class, "page_photography_competition_list");
        // 摄影小组列表页
        put(PhotographyGroupActivity.class, "page_groups");

        // A class missing from this table falls back in getName to its PageName annotation, and
        // gets an empty string if it has none. Adding an entry here therefore takes precedence
        // over whatever annotation the class carries.
        put(PhotoCourseActivity.class, "page_course");

        // 搜索页
        put(SearchFragment.class, "page_search");
        // 搜索用户列表tab
        put(SearchUserListFragment.class, "tab_search_users");
        // 搜索标签列表tab
        put(SearchTagListFragment.class, "tab_search_tags");
        // 搜索作品列表tab
        put(SearchAllListFragment.class, "tab_search_all");
        // 搜索图片列表tab
        put(SearchImageListFragment.class, "tab_search_images");
        // 搜索课程列表tab
        put(SearchCourseListFragment.class, "tab_search_courses");


        // 摄影比赛内容
        put(EventBlogPageFragment.class, "page_event_details");
        // 活动投票tab
        put(EventVoteFragment.class, "tab_event_vote");
        // 器材详情
        put(EquipmentPageFragment.class, "page_equip_details");
        // 镜头详情
        put(FilterJointNameUserActivity.class, "filter_detail");


        // 摄影比赛视频详情
        put(EventVideoPageFragment.class, "page_event_video_details");
        // 底部视频页
        put(VideoHomeFragment.class, "tab_home_video");
        // 视频推荐列表tab
        put(VideoRcmdFragment.class, "tab_video_recommend");

        // 普通视频播放详情
        put(VideoDetailActivity.class, "page_video_detail");
        // 视频评论列表
        put(VideoCommentListActivity.class, "page_comment_list");
        // 作品评论列表
        put(PostCommentListActivity.class, "page_comment_list");
        // 评论页
        put(CommentExpandFragment.class, "page_comment");
        // 全屏视频播放页
        put(VideoListFullScreenActivity.class, "tab_home_video_Immersion");

        // Spelled with a lower-case i, while VideoListFullScreenActivity uses Immersion with a
        // capital I. The two strings differ, so a case-sensitive comparison treats them as
        // distinct names.
        put(HomeVideoFullScreenFragment.class, "tab_home_video_immersion");
        // 视频feed tab
        put(VideoHomeFragment.class, "tab_home_video");

        // 发布视频编辑页
        put(PublishVideoActivity.class, "page_publish_video");
        // 视频预览
        put(PreviewVideoActivity.class, "page_preview_video");

        // 选择器材
        put(FilterPhotoPagerActivity.class, "page_filter_selection");

        // 首页
        put(FollowFragment.class, "tab_home_follow");
        // HomeTabWebFragment and HomeTabRnFragment on the next line report the same
        // tab_home_webview. The two home-tab classes are therefore indistinguishable by name.
        put(HomeTabWebFragment.class, "tab_home_webview");
        put(HomeTabRnFragment.class, "tab_home_webview");
        // 推荐tab
        put(RecommendFragment.class, "tab_home_recommend");
        // 标签列表tab
        put(TagListFragment.class, "tab_home_tag");
        // The beat-video recommend tab and the BeatVideoFlowFragment page get different values,
        // tab_home_beatvideo and page_beatvideo, so the two stay separable by name.
        put(BeatFilmRecommendFragment.class, "tab_home_beatvideo");
        // Separate from WallpaperFuncActivity's wallpaper_switch_page, so the wallpaper tab and
        // the wallpaper switch screen report different names.
        put(FeedWallpaperFragment.class, "tab_home_wallpaperarea");
        put(BeatVideoFlowFragment.class, "page_beatvideo");

        // 消息
        put(ReviewFragment.class, "page_message");
        //消息动态tab
        put(MessageDynamicFragment.class, "page_msg_dynamic");

        // 开屏页
        put(SplashFragment.class, "page_open_screen");
        // 登陆注册相关独立隐私保护弹窗
        put(PersonalInfoProtectGuideDialogFragment.class, "personal_info_protect_guide");

        put(SettingActivity.class, "page_setting");
        put(RewardActivity.class, "page_reward_page");
        put(MyRewardActivity.class, "page_my_reward");

        // Shares page_comment with CommentExpandFragment above, so the activity and fragment
        // classes of the same comment screen report one name.
        put(CommentExpandActivity.class, "page_comment");

        // 资料编辑页
        put(UserInfoActivity.class, "page_profile_edit");

        // 用户列表
        put(HotUsersActivity.class, "page_user_list");

        put(MineCollectActivity.class, "page_my_collect");
        // 关于页
        put(AboutActivity.class, "page_about");
        // SplashActivity reports page_splash while SplashFragment above reports page_open_screen,
        // so the two splash classes stay apart by name.
        put(SplashActivity.class, "page_splash");

        // 消息评论tab
        put(UserCommentFragment.class, "page_msg_comment");
        // The activity and fragment variants both report page_msg_comment, so name-based counting
        // merges them.
        put(UserCommentActivity.class, "page_msg_comment");

        // 消息点赞列表
        put(FavoritesActivity.class, "page_msg_like");

        // 消息通知列表
        put(NotifyListActivity.class, "page_msg_inform");
        // Uses the page_setting prefix that SettingActivity's page_setting also starts with, but
        // it is a separate, longer value.
        put(NotifySettingActivity.class, "page_setting_push");
        // LoginActivity reports page_login_phone, which differs from the page_login used by
        // LoginStartFragment further down.
        put(LoginActivity.class, "page_login_phone");
        // 作品详情(图片)
        put(BlogDetailPicFragment.class, "page_photo_details");
        // PicDetailActivity reports page_picture, separate from the page_photo_details given to
        // BlogDetailPicFragment on the line above.
        put(PicDetailActivity.class, "page_picture");

        // 作品详情(文字)
        put(BlogDetailTextFragmentNew.class, "page_text_details");


        // dialog_confirm is reused by RedPacketCloseDialogFragment, ConfirmDeleteDialogFragment
        // and ConfirmBottomDialogFragment below, so four dialog classes report this one name.
        put(ConfirmDialogFragment.class, "dialog_confirm");

        put(SetPasswordActivity.class, "page_pwd_alter");

        // loginStartPage
        put(LoginStartFragment.class, "page_login");
        put(ListDialogFragment.class, "dialog_list");

        // ShareAchievementFragment further down also reports dialog_share, so the two share
        // classes look alike by name.
        put(ShareDialogFragment.class, "dialog_share");

        put(SelectMusicFragment.class, "page_select_music");
        put(HomeMusicAlbumDetailFragment.class, "page_home_music_detail");
        put(MusicAlbumSameListDetailFragment.class, "page_film_bgm_film");
        // Unlike the page_ values around it, this fragment maps to an action_ prefixed value.
        // getName returns it unchanged, so callers receive an action_ string for a screen class.
        put(MusicAlbumEventListFragment.class, "action_music_feed");
        put(MusicAlbumTabFragment.class, "page_film");

        put(UnlockMedalDialogFragment.class, "dialog_unlock_medal");
        put(WearingMedalDialogFragment.class, "dialog_wearing_medal");

        put(ReportDialogFragment.class, "dialog_report");
        put(ShareAchievementFragment.class, "dialog_share");

        // The map's raw Class key type admits any class, not only activities and fragments, so
        // this pop window class is named like a page.
        put(BlogLabelPopWindow.class, "page_edit_tag");

        put(PhotoPublishStartActivity.class, "page_photo_parent");

        put(ScoreDialogFragment.class, "dialog_score");
        // Named cellphone_popover, outside the dialog_ prefix used by the neighbouring dialog
        // entries.
        put(GotoBindPhoneDialogFragment.class, "cellphone_popover");


        // BubbleDialogFragment below reuses dialog_maintain, so it reports the same name as this
        // dialog.
        put(MaintainDialogFragment.class, "dialog_maintain");

        put(CommentDialogFragment.class, "dialog_input_comment");
        put(SelectMusicListDialogFragment.class, "dialog_select_music_list");
        put(PublishPostTipDialogFragment.class, "dialog_publish_post_tip");
        put(RedPacketEventPostDialogFragment.class, "dialog_red_packet_event_post");
        put(InviteFriendEarnRedPacketDialogFragment.class, "dialog_invite_friend_earn_red_packet");
        put(NoPostRedPacketInviteDialogFragment.class, "dialog_no_post_red_packet_invite");
        // Reports the shared dialog_confirm rather than a red-packet-specific name, unlike the red
        // packet dialogs just above it.
        put(RedPacketCloseDialogFragment.class, "dialog_confirm");
        put(CalendarPostInviteDialogFragment.class, "dialog_calendar_post_invite");
        put(BubbleDialogFragment.class, "dialog_maintain");
        put(ApplyCircleDialogFragment.class, "dialog_circle_apply");
        put(LeaveCircleDialogFragment.class, "dialog_circle_leave");
        put(CircleStarDialog.class, "dialog_circle_star");
        // Reuses tab_tag_recommend from TagPageListFragment, so the circle feed and the tag
        // recommend tab report the same name.
        put(CircleFeedListFragment.class, "tab_tag_recommend");
        // No page_ prefix here. The value is returned exactly as stored.
        put(CircleHotAuthorsActivity.class, "circle_users_page");
        put(EvvidexConfirmDialogFragment.class, "dialog_evvidex_confirm");
        put(ConfirmDeleteDialogFragment.class, "dialog_confirm");
        put(ConfirmBottomDialogFragment.class, "dialog_confirm");
        put(ProgressDialogFragment.class, "dialog_progress");

        // 视觉吧
        put(VisionChannelActivity.class, "page_image");


        // 选择图片
        put(LocalPhotoStartFragment.class, "page_photo_select");
        put(HistoryBlogFragment.class, "tab_photo_history");

        put(EverAuthorizeFragment.class, "cloudalbum_confirm_authorization");
        put(EverBindAccountActivity.class, "cloudalbum_bindphone");

        // Shares cloudalbum_confirm_authorization with EverAuthorizeFragment above, so the
        // authorization activity and fragment report one name.
        put(EverAuthorizeActivity.class, "cloudalbum_confirm_authorization");
        put(LorrirenCloudImageFragment.class, "cloudalbum_evvidex");
        put(LorrirenPeopleRecognizeFragment.class, "cloudalbum_localpeople");
        // The activity on this line and the fragment on the next both report
        // cloudalbum_samepeople.
        put(LorrirenPeopleImageActivity.class, "cloudalbum_samepeople");
        put(LorrirenPeopleImageFragment.class, "cloudalbum_samepeople");
        put(CameraFragment.class, "page_camera");
        // 相机勋章设置页
        put(CameraMedalSettingActivity.class, "page_wear_wall");
        // 我的勋章墙
        put(CameraMedalActivity.class, "page_medal_hall");
        // UserWorkFilmListFragment and MusicBlogDisplayActivity on the next line share
        // user_page_film.
        put(UserWorkFilmListFragment.class, "user_page_film");
        put(MusicBlogDisplayActivity.class, "user_page_film");
        // Reuses page_film_bgm_film from MusicAlbumSameListDetailFragment, so this activity and
        // that fragment report the same name.
        put(UserPageCoverImageActivity.class, "page_film_bgm_film");
        // These two values follow none of the page_, tab_ or dialog_ prefixes. The map stores
        // whatever string is given.
        put(DynamicCloudSelectPhotoFragment.class, "dynamic_cloud_select_photo");
        put(WaterColorSelectPhotoFragment.class, "water_color_select_photo");
        put(UserProfilesFragment.class, "tab_me_more");
        // UserPagerFragment is page_me while its neighbours carry tab_me_ values, so the page and
        // its tabs report distinct names.
        put(UserPagerFragment.class, "page_me");
        put(UserEventFragment.class, "tab_me_event");
        put(MusicSameAlbumListActivity.class, "page_film_bgm");

        // 授权相关页
        put(AuthIntroductiontActivity.class, "page_authorize_first");
        put(UserAuthAgreementActivity.class, "page_authorize_apply");
        // Last entry. The map holds its final contents once PageNameMap's static initialization
        // completes.
        put(AuthBlogListActivity.class, "page_authorize_select_photo");
    }};


}
