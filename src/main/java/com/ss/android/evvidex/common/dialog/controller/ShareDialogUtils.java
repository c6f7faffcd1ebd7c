/*
 * Builds the ordered list of action entries for a share or "more" dialog, chosen by a dialog type
 * string and by flags on a ShareDataDetail. initShareUIData switches on the type and appends
 * ShareDataInfo entries, each holding a label, an icon resource and one of the BTN_TYPE tag
 * strings. Private helpers build the entries whose label or icon depends on state: the circle-star
 * toggle, dislike, collect, pin-to-top and delete. Labels are read from the application's
 * Resources through the EvviDexApplication singleton, and one branch also reads a visibility flag
 * from the AppSettingManager singleton. Nothing is cached, so each call returns a fresh list that
 * reflects the detail's current state.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.dialog.model.PrivateCircleModel;
import com.ss.android.evvidex.common.dialog.model.ShareDataDetail;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;

import java.util.ArrayList;

/**
 * Holds only static members: dialog type keys, button tag keys and the list builder, so no
 * instance state is kept between calls.
 */
public class ShareDialogUtils {

    /**
     * Dialog type keys are compared by String equality in the switch, so a caller must pass one of
     * these exact values; a type with no matching case produces an empty list rather than an
     * error.
     */
    public static final String SHARE_DIALOG_COMMON_SKY_VIDEO = "dialog_share_common_sky_video";
    // 分享 标签 使用类型
    static final String SHARE_DIALOG_VIDEO_MORE = "dialog_share_video_more";  // 作品集详情页
    static final String SHARE_DIALOG_SHARE_FILM = "dialog_share_film";   // 影集
    static final String SHARE_DIALOG_BLOG_PIC = "dialog_share_blog_pic";  // 作品详情页--图片
    static final String SHARE_DIALOG_BLOG_TEXT = "dialog_share_blog_text";  // 作品详情页--文字
    static final String SHARE_DIALOG_BLOG_PIC_REWARD = "dialog_share_blog_pic_reward";  // 作品详情页赞赏--图片
    static final String SHARE_DIALOG_BLOG_TEXT_REWARD = "dialog_share_blog_text_reward";  // 作品详情页赞赏--文字
    static final String SHARE_DIALOG_COMMON = "dialog_share_common";  // 非作品分享

    static final String SHARE_DIALOG_BLOG_PIC_SELF = "dialog_share_blog_pic_self";  // 作品图片自己页
    static final String SHARE_DIALOG_COMMON_PIC_BLOG = "dialog_share_common_pic_blog";  // 通用风格
    public static final String SHARE_DIALOG_CARD_LINK = "dialog_share_card_link";    // 名片分享
    static final String SHARE_DIALOG_WEB_VIEW = "dialog_share_web_view";    // 网页分享
    public static final String SHARE_DIALOG_CARD = "dialog_share_card";
    static final String SHARE_DIALOG_WALLPAPER = "dialog_share_wallpaper";   // 壁纸详情页
    static final String SHARE_DIALOG_IMAGE_CARD = "dialog_share_image_card";   // 高清大图卡片
    static final String SHARE_DIALOG_CIRCLE = "dialog_share_circle";   // 添加作品到圈子
    private static final String SHARE_DIALOG_BLOG_PIC_DETAIL = "dialog_blog_pic_detail";   // 作品图片详情页
    private static final String SHARE_DIALOG_BLOG_PIC_DETAIL_SELF = "dialog_blog_pic_detail_self";   // 作品图片详情页（自己的作品）
    private static final String SHARE_DIALOG_BLOG_PIC_DETAIL_REWARD = "dialog_blog_pic_detail_reward";   // 作品图片详情页打赏页面
    static final String SHARE_DIALOG_RECOMMEND_BLOG_PIC = "dialog_share_recommend_blog_pic";  // 排队广场-发现，图片
    static final String SHARE_DIALOG_RECOMMEND_BLOG_TEXT = "dialog_share_recommend_blog_text";  // 排队广场-发现，文字
    static final String SHARE_DIALOG_FEED_BLOG_PIC = "dialog_share_feed_blog_pic";  // 作品feedFlow,图片
    static final String SHARE_DIALOG_FEED_BLOG_TEXT = "dialog_share_feed_blog_text";  // 作品feedFlow
    static final String SHARE_DIALOG_REWARD_SUCCESS = "dialog_share_reward_success";  //打赏成功
    static final String SHARE_DIALOG_RECOMMEND_BLOG_PIC_REWARD = "dialog_share_recommend_blog_pic_reward";  //广场-发现，图片赞赏
    static final String SHARE_DIALOG_RECOMMEND_BLOG_TEXT_REWARD = "dialog_share__recommend_blog_text_reward";  //广场-发现，文字赞赏
    static final String SHARE_DIALOG_FEED_BLOG_PIC_REWARD = "dialog_share_feed_blog_pic_reward";  //作品feedFlow，图片赞赏
    static final String SHARE_DIALOG_FEED_BLOG_TEXT_REWARD = "dialog_share_feed_blog_text_reward";  //作品feedFlow，文字赞赏
    static final String SHARE_DIALOG_FEED_VIDEO_MORE = "dialog_share_feed_video_more";  // 视频feedFlow
    static final String SHARE_DIALOG_NEW_FILM_VIDEO_MORE = "dialog_share_new_film_more";  // 影集页新的更多
    static final String SHARE_DIALOG_RECOMMEND_VIDEO_MORE = "dialog_share_recommend_video_more";  // 广场-发现视频
    public static final String SHARE_DIALOG_ACHIEVEMENT = "dialog_share_achievement";  // 成就分享
    /**
     * Button tag keys are stored in the third constructor argument of each ShareDataInfo, which is
     * how an entry is identified apart from its label and icon.
     */
    public static final String BTN_TYPE_SAVE_AS_WALLPAPER = "btn_save_as_wallpaper";    // 保存为壁纸
    public static final String BTN_TYPE_DISLIKE = "btn_dislike";    // 减少此类推荐
    public static final String BTN_TYPE_REFRESH = "btn_refresh";    // 刷新
    public static final String BTN_TYPE_REWARD = "btn_reward";    //赞赏
    public static final String BTN_TYPE_REPORT = "btn_report";    //举报
    public static final String BTN_TYPE_TOP_TO_CIRCLE = "btn_top_to_circle";    //置顶到圈子
    public static final String BTN_TYPE_PIC_PARAMETER = "btn_pic_parameter";    //图片参数
    public static final String BTN_TYPE_DELETE = "btn_delete";    //删除
    public static final String BTN_TYPE_IMG_MODEL = "btn_img_model";    //我的创作-动态相册-生成画报
    public static final String BTN_TYPE_EDIT = "btn_edit";    //编辑
    public static final String BTN_TYPE_DOWNLOAD = "btn_download";    //作品 图片下载
    public static final String BTN_TYPE_COPY_LINK = "btn_copy_link";    // 复制链接
    public static final String BTN_TYPE_LARGE_IMAGE = "btn_large_img";    // 查看大图
    public static final String BTN_TYPE_VIDEO_DOWNLOAD = "btn_video_download";    // 视频下载
    public static final String BTN_TYPE_COLLECT = "btn_collect";    //收藏
    public static final String BTN_TYPE_CRBT = "btn_crbt";    //设置视频彩铃
    public static final String BTN_TYPE_WORK_TOP = "btn_work_top";    //作品置顶
    /**
     * Both the "set" and "cancel" star entries carry this same tag, so the tag alone does not say
     * which way the toggle will go; the current state has to be read from the detail.
     */
    public static final String BTN_TYPE_CIRCLE_WORK_STAR = "circle_work_star";//圈子作品点赞

    /**
     * Returns a new list whose insertion order is the order the entries are added below, so
     * reordering add calls changes the order callers receive. Most branches dereference
     * shareDataDetail directly, so it must be non-null for them; only the FEED_BLOG_PIC,
     * FEED_BLOG_PIC_REWARD, FEED_BLOG_TEXT_REWARD, BLOG_PIC_DETAIL_REWARD and WEB_VIEW cases avoid
     * touching it. singleFilm is read only in the SHARE_FILM case. A null dialogType makes the
     * String switch throw NullPointerException.
     */
    static ArrayList<ShareDataInfo> initShareUIData(String dialogType, ShareDataDetail shareDataDetail, boolean singleFilm) {
        // Resources are fetched once here and passed to the helpers that take them;
        // initCollectInfo, initWorkTopInfo and initDeleteInfo fetch them again on their own.
        final Resources res = EvviDexApplication.instance().getResources();
        ArrayList<ShareDataInfo> items = new ArrayList<>();
        // Types with no case, such as the card, wallpaper or circle keys, fall through and yield
        // an empty list.
        switch (dialogType) {
            case SHARE_DIALOG_BLOG_PIC:  // 作品图片换页
                // The star toggle is offered only when the detail both allows it and reports the
                // viewer as tag owner; even then addWorkStarToList may add nothing if the circle
                // model or its top tag is missing. When it is added it always comes first, ahead
                // of every other entry.
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                // Collect comes before the fixed entries; its label and icon switch between
                // collect and collected according to isCollected.
                items.add(initCollectInfo(shareDataDetail));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            // The viewer's own picture work gets edit, pin and delete instead of collect and
            // report; with no star entry the list is large image, parameters, edit, pin, delete,
            // copy link, six entries.
            case SHARE_DIALOG_BLOG_PIC_SELF:
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_edit_text), R.drawable.more_revise, BTN_TYPE_EDIT));
                // The pin entry's wording reflects isWorkTop, so the same slot reads as "add" or
                // "remove".
                items.add(initWorkTopInfo(shareDataDetail));
                items.add(initDeleteInfo());
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                break;
            case SHARE_DIALOG_RECOMMEND_BLOG_PIC:  // 作品图片换页
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                // The dislike entry is conditional: it is dropped when the detail says it belongs
                // to a tag feed list, so the recommend list may have one entry fewer than the
                // layout here suggests.
                addDisLikeToList(shareDataDetail, items, res);
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            // Feed picture entries ignore the detail entirely, so this case yields the same four
            // entries for any input, including a null detail.
            case SHARE_DIALOG_FEED_BLOG_PIC:
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_BLOG_PIC_REWARD:  // 作品详情页赞赏
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(initCollectInfo(shareDataDetail));
                // Reward sits right after collect so it appears near the front for reward-enabled
                // works.
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_RECOMMEND_BLOG_PIC_REWARD:  // 作品详情页赞赏
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                addDisLikeToList(shareDataDetail, items, res);
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_FEED_BLOG_PIC_REWARD:  // feed流作品详情页赞赏
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_BLOG_TEXT:
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                // For text works, ownership picks the second slot: the owner sees pin, anyone else
                // sees collect.
                if (shareDataDetail.isSelfWork()) {
                    items.add(initWorkTopInfo(shareDataDetail));
                } else {
                    items.add(initCollectInfo(shareDataDetail));
                }

                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                // Delete needs both ownership and the isDelete flag; otherwise report is shown.
                // Example with no star entry: owner with isDelete true gives pin, copy link,
                // delete; a non-owner gives collect, copy link, report, three entries either way.
                if (shareDataDetail.isSelfWork() && shareDataDetail.isDelete()) {
                    items.add(initDeleteInfo());
                } else {
                    items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                }
                break;
            case SHARE_DIALOG_RECOMMEND_BLOG_TEXT:
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                addDisLikeToList(shareDataDetail, items, res);

                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            // The star check runs here, but unlike the picture feed case no dislike or collect
            // entry is added.
            case SHARE_DIALOG_FEED_BLOG_TEXT:
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_BLOG_TEXT_REWARD: // 图集赞赏
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(initCollectInfo(shareDataDetail));
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_RECOMMEND_BLOG_TEXT_REWARD: // 图集赞赏
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                addDisLikeToList(shareDataDetail, items, res);
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            // Like the picture feed reward case, this branch never reads the detail.
            case SHARE_DIALOG_FEED_BLOG_TEXT_REWARD: // 图集赞赏
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;

            // Only the detail pages offer save-as-wallpaper; the plain detail page puts it after
            // collect, the reward page puts it first.
            case SHARE_DIALOG_BLOG_PIC_DETAIL:   // 作品图片详情页
                items.add(initCollectInfo(shareDataDetail));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_save_as_wallpaper), R.drawable.more_save_wallpaper, BTN_TYPE_SAVE_AS_WALLPAPER));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            case SHARE_DIALOG_BLOG_PIC_DETAIL_REWARD:   // 作品图片详情页赞赏
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_save_as_wallpaper), R.drawable.more_save_wallpaper, BTN_TYPE_SAVE_AS_WALLPAPER));
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_reward_text), R.drawable.more_reward, BTN_TYPE_REWARD));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                break;
            // The owner's detail page adds download, edit and pin and closes with delete, while
            // collect and report are left out.
            case SHARE_DIALOG_BLOG_PIC_DETAIL_SELF:   // 作品图片详情页（自己的作品）
                if (shareDataDetail.showCircleWorkStar() && shareDataDetail.isTagOwner()) {
                    addWorkStarToList(shareDataDetail, items, res);
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_download), R.drawable.more_download, BTN_TYPE_DOWNLOAD));
                items.add(new ShareDataInfo(res.getString(R.string.more_large_image), R.drawable.more_large_img, BTN_TYPE_LARGE_IMAGE));
                items.add(new ShareDataInfo(res.getString(R.string.more_blog_edit_text), R.drawable.more_revise, BTN_TYPE_EDIT));
                items.add(initWorkTopInfo(shareDataDetail));
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                items.add(initDeleteInfo());
                break;
            // Pin is prepended only for the owner; collect and copy link are always present, so
            // the list has two or three entries.
            case SHARE_DIALOG_VIDEO_MORE:   // 作品集详情页
                if (shareDataDetail.isSelfWork()) {
                    items.add(initWorkTopInfo(shareDataDetail));
                }
                items.add(initCollectInfo(shareDataDetail));
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                break;
            case SHARE_DIALOG_FEED_VIDEO_MORE:   // 视频Feed流更多
                // Here delete is added before pin, the reverse of the new film branch, so the two
                // menus differ in order for the owner.
                if (shareDataDetail.isSelfWork()) {
                    items.add(initDeleteInfo());
                    items.add(initWorkTopInfo(shareDataDetail));
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                break;
            case SHARE_DIALOG_RECOMMEND_VIDEO_MORE:   // video Feed 广场-发现
                // Pin is limited to the owner, and dislike still depends on the tag feed flag,
                // giving from one to three entries.
                if (shareDataDetail.isSelfWork()) {
                    items.add(initWorkTopInfo(shareDataDetail));
                }
                addDisLikeToList(shareDataDetail, items, res);
                items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                break;
            case SHARE_DIALOG_NEW_FILM_VIDEO_MORE:   // 影集页新的更多
                // For the owner, pin precedes delete; both sit ahead of the download entry.
                if (shareDataDetail.isSelfWork()) {
                    items.add(initWorkTopInfo(shareDataDetail));
                    items.add(initDeleteInfo());
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_video_download), R.drawable.more_video_download, BTN_TYPE_VIDEO_DOWNLOAD));
                items.add(initCollectInfo(shareDataDetail));
                // Copy link is withheld when getOnlySelf is true, so a restricted work offers no
                // link to share.
                if (!shareDataDetail.getOnlySelf()) {
                    items.add(new ShareDataInfo(res.getString(R.string.more_copy_link), R.drawable.more_copy_link, BTN_TYPE_COPY_LINK));
                }
                break;
            case SHARE_DIALOG_SHARE_FILM:   // 影集
                items.add(new ShareDataInfo(res.getString(R.string.more_video_download), R.drawable.more_video_download, BTN_TYPE_VIDEO_DOWNLOAD));
                // The image model entry is shown only when singleFilm is false.
                if (!singleFilm){
                    items.add(new ShareDataInfo(res.getString(R.string.more_img_model), R.drawable.more_img_model, BTN_TYPE_IMG_MODEL));
                }
                items.add(new ShareDataInfo(res.getString(R.string.more_pic_param), R.drawable.more_parameter, BTN_TYPE_PIC_PARAMETER));
                // The colour ring-back visibility flag is read once and reused in both ownership
                // branches, so the CRBT entry is present or absent in the same way for owners and
                // others.
                boolean hasCRBT = AppSettingManager.instance().isCrbtVisivility();
                // Owner path: download, optional image model, parameters, edit, pin, optional
                // CRBT, delete. Example: singleFilm false with the flag on gives seven entries;
                // singleFilm true with the flag off gives five.
                if (shareDataDetail.isSelfWork()) {
                    items.add(new ShareDataInfo(res.getString(R.string.more_blog_edit_text), R.drawable.more_revise, BTN_TYPE_EDIT));
                    items.add(initWorkTopInfo(shareDataDetail));
                    if (hasCRBT){
                        items.add(new ShareDataInfo(res.getString(R.string.more_video_crbt), R.drawable.more_crbt, BTN_TYPE_CRBT));
                    }
                    items.add(initDeleteInfo());
                } else {
                    if (hasCRBT){
                        items.add(new ShareDataInfo(res.getString(R.string.more_video_crbt), R.drawable.more_crbt, BTN_TYPE_CRBT));
                    }
                    items.add(new ShareDataInfo(res.getString(R.string.more_report_text), R.drawable.more_report, BTN_TYPE_REPORT));
                }
                break;
            case SHARE_DIALOG_WEB_VIEW:
                // This label is a literal and is not looked up in Resources, so it does not change
                // with the resource locale.
                items.add(new ShareDataInfo("刷新", R.drawable.more_refresh, BTN_TYPE_REFRESH));
                break;
        }
        // The list may be empty, for example when the type string matches no case.
        return items;
    }

    /**
     * Adds at most one dislike entry; a null detail or a detail whose inTagFeedList field is true
     * leaves the list unchanged.
     */
    private static void addDisLikeToList(@Nullable ShareDataDetail shareDataDetail, ArrayList<ShareDataInfo> items, Resources res) {
        if (shareDataDetail != null) {
            if (!shareDataDetail.inTagFeedList) {
                items.add(new ShareDataInfo(res.getString(R.string.more_dislike), R.drawable.more_dislike, BTN_TYPE_DISLIKE));
            }
        }
    }

    /**
     * Appends one star entry or nothing; a null detail, a null privateCircleModel or a null
     * toTopTag each skip silently.
     */
    private static void addWorkStarToList(@Nullable ShareDataDetail shareDataDetail, ArrayList<ShareDataInfo> items, Resources res) {
        if (shareDataDetail != null) {
            PrivateCircleModel privateCircleModel = shareDataDetail.privateCircleModel;
            if (privateCircleModel != null) {
                if (privateCircleModel.toTopTag != null) {
                    // The tag id string is parsed as a decimal int, e.g. "42" gives 42; a
                    // non-numeric or null id throws NumberFormatException out of initShareUIData,
                    // and no entry is added.
                    int workId = Integer.parseInt(shareDataDetail.privateCircleModel.toTopTag.getTag_id());
                    // PostCard.isWorkStared checks the circle's topics against that id, and its
                    // answer picks the label and icon below while the tag stays the same.
                    boolean isWorkStar = PostCard.isWorkStared(shareDataDetail.privateCircleModel.topics, workId);
                    // Starred shows the cancel label and icon, not starred shows the set label and
                    // icon.
                    if (isWorkStar) {
                        items.add(new ShareDataInfo(res.getString(R.string.cancel_work_star), R.drawable.more_cancel_work_star, BTN_TYPE_CIRCLE_WORK_STAR));
                    } else {
                        items.add(new ShareDataInfo(res.getString(R.string.set_work_star), R.drawable.more_set_work_star, BTN_TYPE_CIRCLE_WORK_STAR));
                    }
                }
            }
        }
    }

    /**
     * Unlike the caller, this helper accepts null and then falls back to the not-collected look.
     */
    private static ShareDataInfo initCollectInfo(ShareDataDetail shareDataDetail) {
        final Resources res = EvviDexApplication.instance().getResources();
        if (shareDataDetail == null) {
            return new ShareDataInfo(res.getString(R.string.text_collect), R.drawable.more_collect, BTN_TYPE_COLLECT);
        }
        // Both outcomes share BTN_TYPE_COLLECT and differ only in label and icon, so whatever
        // handles the tag has to read the collected state itself.
        return shareDataDetail.isCollected()
                ? new ShareDataInfo(res.getString(R.string.text_collected), R.drawable.more_collected, BTN_TYPE_COLLECT)
                : new ShareDataInfo(res.getString(R.string.text_collect), R.drawable.more_collect, BTN_TYPE_COLLECT);
    }

    /**
     * A null detail yields the "add to top" look, matching the unpinned state.
     */
    private static ShareDataInfo initWorkTopInfo(ShareDataDetail shareDataDetail) {
        final Resources res = EvviDexApplication.instance().getResources();
        if (shareDataDetail == null) {
            return new ShareDataInfo(res.getString(R.string.text_add_work_top), R.drawable.more_work_top_uncheck, BTN_TYPE_WORK_TOP);
        }
        // isWorkTop true gives the remove label with the checked icon; false gives the add label
        // with the unchecked icon.
        return shareDataDetail.isWorkTop()
                ? new ShareDataInfo(res.getString(R.string.text_remove_work_top), R.drawable.more_work_top_checked, BTN_TYPE_WORK_TOP)
                : new ShareDataInfo(res.getString(R.string.text_add_work_top), R.drawable.more_work_top_uncheck, BTN_TYPE_WORK_TOP);
    }

    /**
     * Delete has no state-dependent wording, so this helper takes no detail and returns the same
     * label, icon and tag on every call, as a new object each time.
     */
    private static ShareDataInfo initDeleteInfo() {
        final Resources res = EvviDexApplication.instance().getResources();
        return new ShareDataInfo(res.getString(R.string.more_blog_delete_text), R.drawable.more_delete, BTN_TYPE_DELETE);
    }
}
