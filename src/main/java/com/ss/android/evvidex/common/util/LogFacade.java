/*
 * Turns app and UI actions into analytics events: each public reporting method fills a fresh
 * JSONObject with the keys for one event and passes it, with a fixed event name, to logV3. logV3
 * first checks a debug address stored in the "debug_settings" shared preferences. If one is set,
 * postLogView sends a copy of the event over HTTP to that address. logV3 then either hands the
 * event to AppLogNewUtils.onEventV3 or only writes the event name to logcat, depending on
 * TestingEnvManager.isPostAppLogOpen(). Some reporters also call FeedLogHelper for likes and
 * downloads, and getPingResult is a separate Rx-based connectivity check that reports nothing.
 */
package com.ss.android.evvidex.common.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.bytedance.common.utility.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.ss.android.tea.common.lib.AppLogNewUtils;
import com.ss.android.evvidex.account.model.TagMarkModel;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.TestingEnvManager;
import com.ss.android.evvidex.common.applog.FeedLogHelper;
import com.ss.android.evvidex.common.applog.PublishLogHelper;
import com.ss.android.evvidex.common.applog.monitor.bean.ExtraBean;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.entity.VideoUploadEntity;
import com.ss.android.evvidex.common.model.bean.DislikeInfo;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.RecomType;
import com.ss.android.evvidex.common.model.bean.TagModel;
import com.ss.android.evvidex.common.model.bean.VideoCard;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;
import com.ss.android.evvidex.common.video.model.PlayModel;
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam;
import com.ss.android.evvidex.publish.adjust.params.BeautifyParam;
import com.ss.android.evvidex.publish.adjust.params.BorderParam;
import com.ss.android.evvidex.publish.adjust.params.ContrastParam;
import com.ss.android.evvidex.publish.adjust.params.ExposureParam;
import com.ss.android.evvidex.publish.adjust.params.FadeParam;
import com.ss.android.evvidex.publish.adjust.params.GrainParam;
import com.ss.android.evvidex.publish.adjust.params.HSLParam;
import com.ss.android.evvidex.publish.adjust.params.HighlightParam;
import com.ss.android.evvidex.publish.adjust.params.PosterizeParam;
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam;
import com.ss.android.evvidex.publish.adjust.params.SaturationParam;
import com.ss.android.evvidex.publish.adjust.params.ShadowParam;
import com.ss.android.evvidex.publish.adjust.params.SharpenParam;
import com.ss.android.evvidex.publish.adjust.params.TemperatureParam;
import com.ss.android.evvidex.publish.adjust.params.TintParam;
import com.ss.android.evvidex.publish.adjust.params.VignetteParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import platform.http.HttpClient;
import platform.http.HttpMethod;
import platform.http.RequestParams;
import platform.http.responsehandler.ResponseHandler;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Besides string constants the class has no fields, and logV3 reads the debug address and the
 * testing switch again on every call, so a change to either takes effect on the next event without
 * a restart.
 */
public class LogFacade {

    /**
     * Every event in this class passes through here. The debug mirror and the SDK branch are
     * independent, so an event can be mirrored to the debug address and also posted, or only
     * mirrored, or only logged to logcat.
     */
    public static void logV3(String name, JSONObject extraData) {
        // The default is an empty string, so a device that never stored "applog_monitor_address"
        // skips the mirror entirely.
        String logMonitorAddress = SharedPrefHelper.getInstance().getSp("debug_settings").getString("applog_monitor_address", "");
        if (!TextUtils.isEmpty(logMonitorAddress)) {
            // An address given without a port gets ":10304" added, e.g. "host" becomes
            // "host:10304". Any colon counts as a port here, so "host:8080" is used as stored.
            if (!logMonitorAddress.contains(":")) {
                logMonitorAddress += ":10304";

            }

            // The mirror is sent before the SDK call and does not change extraData, so both
            // receive the same event data.
            postLogView(logMonitorAddress, name, extraData);

        }

        // With the switch off, only the event name reaches logcat at verbose level and extraData
        // is not logged.
        if (TestingEnvManager.isPostAppLogOpen()) {
            AppLogNewUtils.onEventV3(name, extraData);
        } else {
            Log.v("LogFacade", "name:" + name);
        }
    }

    /**
     * Builds the mirrored payload and fires one POST per event. The caller's JSON is copied, and
     * extra keys are added only to the copy.
     */
    private static void postLogView(String logMonitorAddress, String name, JSONObject dataV3) {
        JSONObject object = new JSONObject();
        try {
            // The keys are copied into a new object so that the category, tag and nt keys added
            // below never leak into the extraData that logV3 passes to the SDK afterwards.
            for (Iterator iterator = dataV3.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                object.put(key, dataV3.get(key));
            }

            // These puts come after the copy, so they replace any caller keys with the same names.
            // For example, customThrowableLog's own "tag" value is replaced by the event name in
            // the mirror only.
            object.put("category", "event_v3");
            object.put("tag", name);

            // nt holds the numeric value of the current network type, read through the application
            // instance at the time of the event.
            object.put("nt", NetworkUtils.getNetworkType(EvviDexApplication.instance()).getValue());

            // The whole event travels as one URL-encoded form field named "parameter", holding the
            // JSON text.
            Map<String, String> params = new ArrayMap<>();
            params.put("parameter", object.toString());
            String url = "http://" + logMonitorAddress;
            RequestParams requestParams =
                    new RequestParams.Builder().url(url).method(HttpMethod.POST).urlEncodedForm(params).build();
            // The response goes to a DummyResponseHandler and nothing here reads it, so the
            // outcome of the mirror never reaches the caller. A JSONException in the block only
            // abandons the mirror, and logV3 continues with the real report.
            HttpClient.instance().execute(requestParams, new ResponseHandler.DummyResponseHandler());
        } catch (JSONException ignored) {
        }
    }

    /**
     * ICON_LIKE is the default reason used by the four-argument interactiveLike. The other reasons
     * that change content_type there ("wallpaperarea", "music_album") are literals that do not
     * appear in this interface.
     */
    public interface LIKE_REASON {
        String ICON_LIKE = "icon";
        String DOUBLE_LIKE = "double_like";
    }

    public interface CircleType {
        String CIRCLE_TOPIC = "topic_tag";
        String CIRCLE_NORMAL = "uncategorized_tag";
    }

    /**
     * These Y/N values match the "Y"/"N" literals that the boolean flags in this class are
     * converted to.
     */
    public interface VisitorBoolean {
        String YES = "Y";
        String NO = "N";
    }

    public interface UserTabClickPosition {
        String REFRESH = "refresh";
        String CLICK_FAVORITES = "click_favorites";
    }

    public interface MusicSelectEvent {
        String PAGE_ADD = "music_add";
        String PAGE_LIST = "music_list";
        String PAGE_RESULT = "music_result";
        String STATE_SELECT = "select";
        String STATE_PREVIEW = "preview";
        String STATE_USE = "use";
    }

    public interface MusicSearchClickState {
        String STATE_SEARCH = "search";
        String STATE_MORE = "more";
        String STATE_CLOSE = "close";
    }

    /**
     * Intended for the authorize_ison argument of clickPhotoAuthorize, which takes a plain String,
     * so nothing restricts callers to these two values.
     */
    public interface AuthorizeIsOn {
        String YES = "Y";
        String NO = "N";
    }

    public interface PhotoAuthorizeType {
        String SELECT_AUTHORIZE = "select_authorize";
        String ALL_AUTHORIZE = "all_authorize";
    }

    /**
     * Used as the switch_status string in authorizedSwitch. As with the other interfaces here, the
     * parameter is a plain String and is not checked.
     */
    public interface AuthorizeSwitchStatus {
        String YES = "Y";
        String NO = "N";
    }

    public interface FilmSlideType {
        String SLIDE_LEFT = "left";
    }

    /**
     * Payload string values for click positions, bonus types, camera pose positions and circle
     * follow reasons. The reporting methods take plain String parameters, so passing one of these
     * constants is up to the caller.
     */
    public static final String CLICK_RED_PACKET_GO = "go";
    public static final String CLICK_RED_PACKET_CANCEL = "close";
    public static final String BONUS_TYPE_NORMAL = "normal";
    public static final String BONUS_TYPE_MEDAL = "medal";
    public static final String BONUS_TYPE_FEELING = "feeling";
    public static final String BONUS_TYPE_DOUBLE = "double";
    public static final String BONUS_TYPE_NEW = "new";
    public static final String CAMERA_POSE_POSITION_BACK = "back";
    public static final String CAMERA_POSE_POSITION_SHOT = "shot";
    public static final String CAMERA_POSE_POSITION_UP = "up";
    public static final String CAMERA_POSE_POSITION_DOWN = "down";
    public static final String CAMERA_POSE_POSITION_NORMAL_NEXT = "normal_next";
    public static final String CAMERA_POSE_POSITION_ABNORMAL_NEXT = "abnormal_next";
    public static final String CAMERA_POSE_CONTENT_TYPE_TYPE = "type";
    public static final String CAMERA_POSE_CONTENT_TYPE_POSITION = "position";
    public static final String CAMERA_POSE_CONTENT_TYPE_OTHER = "other";
    public static final String CIRCLE_FOLLOW_REASON_ICON = "icon";
    public static final String CIRCLE_FOLLOW_REASON_CODE = "code";

    /**
     * 滑动加片
     *
     * @param slide_type
     */
    public static void filmSlide(String slide_type) {
        // This is the smallest form of the reporting pattern: build the JSON, put the keys, and
        // send even if a put failed. In that case the event goes out without the key that failed.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("slide_type", slide_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put above is printed, but the film_slide event is still sent with whatever keys
        // were set.
        logV3("film_slide", extraData);
    }

    /**
     * 加片音乐播放、暂停
     *
     * @param bgm_id
     */
    public static void filmBgMusicPlay(String bgm_id) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("bgm_id", bgm_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same event name is used for play and pause. The payload only carries bgm_id, so the
        // two cannot be told apart from this data.
        logV3("film_bgm_play", extraData);
    }

    /**
     * 拍照点击事件
     */
    public static void pictureAction(String click_position) {
        JSONObject extraData = new JSONObject();
        try {
            // Unlike filmSlide, a failed put here is silently ignored before the event is sent.
            extraData.put("click_position", click_position);
        } catch (JSONException e) {
        }
        logV3("picture_action", extraData);
    }

    /**
     * 点赞日志上报
     *
     * @param postCardModel 点赞
     * @param enter_from    点击来源
     * @param current_page  当前页面
     * @param isLike        是否为喜欢操作
     */
    public static void interactiveLike(PostCard postCardModel, String enter_from, String current_page, boolean isLike) {
        // Delegates with LIKE_REASON.ICON_LIKE, so content_type resolves to "text" or "photo",
        // never "wallpaper" or "music_album".
        interactiveLike(postCardModel, enter_from, current_page, isLike, LIKE_REASON.ICON_LIKE);
    }

    public static void interactiveLike(PostCard postCardModel, String enter_from, String current_page, boolean isLike,
                                       String like_reason) {
        JSONObject extraData = new JSONObject();
        try {
            // postCardModel must be non-null. Unlike interactiveComment there is no guard, and the
            // getters are called straight away.
            extraData.put("author_id", postCardModel.getAuthor_id());
            extraData.put("content_id", postCardModel.getPost_id());
            extraData.put("content_time", postCardModel.getPublished_at());
            RecomType recomType = postCardModel.getRecomType();
            // rem_type is written only when the card has a RecomType with a non-empty recall type.
            // Otherwise the key is absent rather than empty.
            if (recomType != null && !TextUtils.isEmpty(recomType.getRecallType())) {
                extraData.put("rem_type", recomType.getRecallType());
            }
            // The card's type takes priority over the reason. A "text" card liked with reason
            // "wallpaperarea" reports "text". A photo card with that reason reports "wallpaper",
            // with "music_album" reports "music_album", and with any other reason reports "photo".
            if (TextUtils.equals(postCardModel.getType(), "text")) {
                extraData.put("content_type", "text");
            } else {
                if (TextUtils.equals("wallpaperarea", like_reason)) {
                    extraData.put("content_type", "wallpaper");
                } else if (TextUtils.equals("music_album", like_reason)) {
                    extraData.put("content_type", "music_album");
                } else {
                    extraData.put("content_type", "photo");
                }
            }
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
            // The time is formatted to the minute in the device's default time zone.
            // Locale.ENGLISH keeps the digits ASCII on every device language, and a new formatter
            // is created on each call.
            extraData.put("like_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
            extraData.put("is_like", isLike ? "Y" : "N");
            extraData.put("like_reason", like_reason);

            String rqt_id = postCardModel.getRqt_id();
            if (!TextUtils.isEmpty(rqt_id)) {
                extraData.put("rqt_id", rqt_id);
            }

            // Only likes notify FeedLogHelper, and only under the "like" action. Unlikes produce
            // the interactive_like event alone. Because this call sits inside the try, it runs
            // before the event is sent.
            if (isLike) {
                FeedLogHelper.feedRecommendEvent(postCardModel, "like");
            }
        } catch (JSONException ignored) {
        }
        logV3("interactive_like", extraData);
    }

    /**
     * 视频like
     *
     * @param VideoCard
     * @param enter_from
     * @param current_page
     * @param isLike
     * @param like_reason
     */
    public static void interactiveVideoLike(VideoCard VideoCard, String enter_from
            , String current_page, boolean isLike, String like_reason) {
        JSONObject extraData = new JSONObject();
        try {
            // VideoCard and its author must be non-null because author.siteId is read without a
            // check.
            extraData.put("author_id", VideoCard.author.siteId);
            extraData.put("content_id", VideoCard.vid);
            extraData.put("content_time", VideoCard.created);

            // Calling equals on the literal tolerates a null type, which reports "video". Only
            // "new_film" maps to "beatvideo".
            if (!"new_film".equals(VideoCard.type)) {
                extraData.put("content_type", "video");
            } else {
                extraData.put("content_type", "beatvideo");
            }

            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
            extraData.put("like_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date
                    ()));
            extraData.put("is_like", isLike ? "Y" : "N");
            extraData.put("like_reason", like_reason);

        } catch (JSONException ignored) {
        }
        logV3("interactive_like", extraData);
    }

    /**
     * 用户tab点击事件
     */
    public static void userTabClickAction(String click_position, boolean isVisitor) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("click_position", click_position);
            // is_visitor uses the same Y/N encoding as the other boolean fields. click_position is
            // normally one of the UserTabClickPosition values.
            extraData.put("is_visitor", isVisitor ? "Y" : "N");

        } catch (JSONException e) {
        }
        logV3("tab_user_action", extraData);
    }

    /**
     * 点赞日志上报
     *
     * @param contentType   点赞的对象类型：photo；video；beatvideo；text；gif
     * @param contentId     点赞内容的id
     * @param isLike        是否是喜欢操作，是：Y；否：N
     * @param current_page  出发点赞的当前页面，关注the_follow-user,推荐the_interactive-recommend,话题tag, 相似锁定Pimage, 搜索等 search
     * @param enter_from    进入当前页面之前所在页面,推荐-the_interactive-recommend, 发现the_find记录、关注the_follow、...
     */
    public static void interactiveCommentLike(String contentType, String contentId, boolean isLike,
                                              String current_page, @Nullable String enter_from) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("is_like", isLike ? "Y" : "N");
            extraData.put("content_type", contentType);
            extraData.put("current_page", current_page);
            // enter_from is optional here: null or empty leaves the key out instead of sending an
            // empty value.
            if (!TextUtils.isEmpty(enter_from)) {
                extraData.put("enter_from", enter_from);
            }
        } catch (JSONException ignored) {
        }
        logV3("action_like_comment", extraData);
    }

    /**
     * 评论日志上报
     *
     * @param comment_type 评论类型
     * @param postCardModel             照片卡片
     * @param enter_from   进入页面
     * @param current_page 当前页面
     * @param is_speedy    快捷评论否
     * @param speedy_content   常见回复的内容
     * @param emojiCount
     * @param atCount
     */
    public static void interactiveComment(String comment_type, PostCard postCardModel, String enter_from,
                                          String current_page, boolean is_speedy, String speedy_content, int emojiCount, int atCount) {
        // A null card produces no event at all, and there is no fallback payload.
        if (postCardModel == null) {
            return;
        }

        // Any type other than "text", including a null type, is reported as "photo". Callers that
        // need "video" or other values use the overload that takes contentType.
        String contentType = !TextUtils.equals(postCardModel.getType(), "text") ? "photo" : "text";
        interactiveComment(comment_type, contentType, postCardModel, enter_from, current_page, is_speedy, speedy_content, emojiCount, atCount);
    }

    /**
     * 评论日志上报
     * @param comment_type  评论类型
     * @param contentType
     * @param postCardModel  照片卡片
     * @param enter_from     进入页面
     * @param current_page   当前页面
     * @param is_speedy      快速评论否
     * @param speedy_content 常见回复的内容
     */
    public static void interactiveComment(String comment_type, String contentType, PostCard postCardModel, String enter_from,
                                          String current_page, boolean is_speedy, String speedy_content,int emojiCount, int atCount) {
        // Also guards here because the overload above is not the only entry point.
        if (postCardModel == null) {
            return;
        }
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", postCardModel.getPost_id());
            extraData.put("author_id", postCardModel.getAuthor_id());
            extraData.put("content_time", postCardModel.getPublished_at());
            RecomType recomType = postCardModel.getRecomType();
            if (recomType != null && !TextUtils.isEmpty(recomType.getRecallType())) {
                extraData.put("rem_type", recomType.getRecallType());
            }
            // comment_time uses the same minute-precision, English-locale format as like_time.
            extraData.put("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date
                    ()));
            extraData.put("is_speedy", is_speedy ? "Y" : "N");
            // speedy_content is sent only for quick comments, so ordinary comments never carry it,
            // even when the argument is non-null.
            if (is_speedy) {
                extraData.put("speedy_content", speedy_content);
            }
            extraData.put("content_type", contentType);
            extraData.put("comment_type", comment_type);
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
            // emoji and at are sent as numbers, unlike the string-encoded positions used by some
            // of the find-page events.
            extraData.put("emoji",emojiCount);
            extraData.put("at",atCount);

            // getRqt_id() must return non-null here, because isEmpty() is called on it directly.
            // An empty id leaves rqt_id out.
            if(!postCardModel.getRqt_id().isEmpty()){
                extraData.put("rqt_id",postCardModel.getRqt_id());
            }
        } catch (JSONException e) {
        }
        logV3("interactive_comment", extraData);
    }

    /**
     * 上报视频评论
     * @param comment_type
     * @param videoCard
     * @param enter_from
     * @param current_page
     * @param is_speedy
     * @param speedy_content
     * @param emojiCount
     * @param atCount
     */
    public static void interactiveVideoComment(String comment_type, VideoCard videoCard, String enter_from,
                                          String current_page, boolean is_speedy, String speedy_content, int emojiCount, int atCount) {
        // A null card sends nothing. videoCard.author must also be non-null because siteId is read
        // directly.
        if (videoCard == null) {
            return;
        }
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", videoCard.vid);
            extraData.put("author_id", videoCard.author.siteId);
            // The content type follows the same rule as interactiveVideoLike: only "new_film"
            // becomes "beatvideo".
            if (!"new_film".equals(videoCard.type)) {
                extraData.put("content_type", "video");
            } else {
                extraData.put("content_type", "beatvideo");
            }

            extraData.put("comment_type", comment_type);
            extraData.put("is_speedy", is_speedy ? "Y" : "N");
            if (is_speedy) {
                extraData.put("speedy_content", speedy_content);
            }
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
            extraData.put("emoji",emojiCount);
            extraData.put("at",atCount);

            extraData.put("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date
                    ()));
        } catch (JSONException e) {
        }
        logV3("interactive_comment", extraData);
    }

    /**
     * 关注日志上报
     *
     * @param target_uid    被关注人user_id
     * @param follow        是，否
     * @param follow_reason icon接口；swipe滑动关注
     * @param current_page  当前页面
     * @param enter_from    进入页面
     */
    public static void follow(String target_uid, String follow, String follow_reason, String current_page,
                              String enter_from) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("target_uid", target_uid);
            extraData.put("follow", follow);
            // follow_reason is attached only when follow is exactly "Y". An unfollow ("N") or any
            // other value drops the reason even if one was passed.
            if (TextUtils.equals(follow, "Y")) {
                extraData.put("follow_reason", follow_reason);
            }
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
        } catch (JSONException ignored) {
        }
        logV3("follow", extraData);
    }

    /**
     * Tag订阅日志上报
     *
     * @param subscription 订阅或取消订阅：Y-订阅，N-取消订阅
     * @param tag_name     tag名称
     * @param tag_id       tag的id
     * @param current_page 当前页
     */
    public static void subscription(String subscription, String tag_name, String tag_id, String current_page) {
        JSONObject extraData = new JSONObject();
        try {
            // subscription carries the caller's "Y" or "N" string unchanged. Both subscribe and
            // unsubscribe go out under the same event name.
            extraData.put("subscription", subscription);
            extraData.put("tag_name", tag_name);
            extraData.put("tag_id", tag_id);
            extraData.put("current_page", current_page);

        } catch (JSONException ignored) {
        }
        logV3("subscription", extraData);
    }

    /**
     * feed流行为日志上报
     *
     * @param feed_action      feed行为分为两类
     *                         load:加载事件，
     *                         refresh：手动下拉刷新事件，
     *                         loadmore：手动上拉加载事件，
     *                         banner：自动banner滚动事件，
     *                         banner_slide:手动banner滑动事件，
     *                         banner_to：banner指示点点击事件
     * @param page_num         翻页数
     * @param page_id          父亲feed流，在服务端对应传参：push_id
     * @param current_page     当前页面,包含推荐（name）和关注（the_follow）
     * @param channel_category 换热点（推荐页有，关注页未上线）：change；pull(下拉刷新)：pull；new_post（发新图后刷新）：new_post；
     */
    public static void feedAction(String feed_action, String page_num, String page_id, String current_page,
                                  String channel_category) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("feed_action", feed_action);
            extraData.put("page_num", page_num);
            extraData.put("current_page", current_page);
            // channel_category is stored under the enter_from key, not under its own name. An
            // empty category leaves enter_from out.
            if (!TextUtils.isEmpty(channel_category)) {
                extraData.put("enter_from", channel_category);
            }
            extraData.put("page_id", page_id);
        } catch (JSONException ignored) {
        }
        logV3("feed_action", extraData);
    }

    /**
     * feed流banner 插入卡片点击事件
     *
     * @param contentId
     * @param contentType
     * @param banner_url
     * @param click_position
     */
    public static void recommendInsertAction(String contentId, String contentType, String banner_url, String click_position) {
        // -1 is the "no position" marker, so this overload never sends content_position.
        recommendInsertAction(contentId, contentType, banner_url, click_position, -1);
    }

    public static void recommendInsertAction(String contentId, String contentType, String banner_url, String click_position, int index) {
        JSONObject extraData = new JSONObject();
        try {
            // content_id is optional and left out when empty.
            if (!TextUtils.isEmpty(contentId)) {
                extraData.put("content_id", contentId);
            }

            extraData.put("content_type", contentType);
            // banner_url is sent only for the "banner" and "new_banner" content types. For other
            // types the URL argument is ignored.
            if (TextUtils.equals(contentType, "banner") || TextUtils.equals(contentType, "new_banner")) {
                extraData.put("banner_url", banner_url);
            }
            extraData.put("rem_insert_click_position", click_position);

            // Any index of zero or more is sent. 0 is a valid first position, and only negative
            // values suppress the key.
            if (index >= 0) {
                extraData.put("content_position", index);
            }
        } catch (JSONException ignored) {
        }
        logV3("rem_insert_click", extraData);
    }

    /**
     * feed流内容点击日志上报
     *
     * @param postCardModel
     * @param current_page
     * @param click_position
     */
    public static void feedContentAction(PostCard postCardModel, String current_page, String click_position) {
        // A null card sends nothing.
        if (postCardModel == null) {
            return;
        }

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("feed_content_click_position", click_position);
            extraData.put("content_id", postCardModel.getPost_id());
            extraData.put("author_id", postCardModel.getAuthor_id());
            // Uses the same text/photo rule as interactiveComment. A null type reports "photo".
            extraData.put("content_type", !TextUtils.equals("text", postCardModel.getType()) ? "photo" : "text");
            if(postCardModel.getRecomType()!=null && !TextUtils.isEmpty(postCardModel.getRecomType().getRecallType())) {
                extraData.put("rem_type", postCardModel.getRecomType().getRecallType());
            }
            // abtest records AppSettingManager's multi-photo style setting at the moment of the
            // click.
            extraData.put("abtest", AppSettingManager.instance().getMultiPhotoStyle());
        } catch (JSONException e) {
        }
        logV3("feed_content_click", extraData);
    }

    /**
     * feed流内点赞、评论及其他有文章域外的点击事件
     *
     * @param currentPage 当前页面，取值范围：推荐：name，关注：the_follow：，搜索：search，话题：tag
     * @param id
     * @param type        行为类型：点赞：Like，评论：Comments,广告遮罩点击：Cover,喜欢墙作者：Author,喜欢墙广告：Like_ad,
     *                    关于我们：About_us，邀请：Invite，添加：add，分类：category
     */
    public static void feedOtherClickAction(String currentPage, String id, String type) {
        // Shares the feed_content_click event name with feedContentAction, but here content_type
        // carries the action kind (for example "Like" or "Comments") and there is no author_id.
        // Readers must tell the two apart by content_type.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", currentPage);
            extraData.put("content_id", id);
            extraData.put("content_type", type);
        } catch (JSONException ignored) {
        }
        logV3("feed_content_click", extraData);
    }

    /**
     * 发现页feedAction点击事件
     *
     * @param action
     * @param page_num
     * @param page_id
     * @param current_page
     * @param enter_from
     */
    public static void pinterest(String action, String page_num, String page_id,
                                 String current_page, String enter_from) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("action", action);
            extraData.put("page_num", page_num);
            // page_id is optional. page_num and enter_from are always written, even when null or
            // empty.
            if (!TextUtils.isEmpty(page_id)) {
                extraData.put("page_id", page_id);
            }
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
        } catch (JSONException e) {
        }
        logV3("pinterest", extraData);
    }

    /**
     * 发现页内容点击
     *
     * @param current_page
     * @param pageId
     * @param contentId
     * @param contentType
     * @param authorId
     */
    public static void pinterestContentClickAction(String current_page
            , String pageId, String contentId, String contentType, String authorId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            // All four identifiers are optional, and each empty one is left out independently.
            // With all of them empty, only current_page is sent.
            if (!TextUtils.isEmpty(pageId)) {
                extraData.put("page_id", pageId);
            }
            if (!TextUtils.isEmpty(contentId)) {
                extraData.put("content_id", contentId);
            }
            if (!TextUtils.isEmpty(contentType)) {
                extraData.put("content_type", contentType);
            }
            if (!TextUtils.isEmpty(authorId)) {
                extraData.put("author_id", authorId);
            }
        } catch (JSONException e) {
        }

        logV3("pinterest_content_click", extraData);
    }

    /**
     * 申请加入/取消申请圈子
     *
     * @param userId        申请加入圈子的用户id
     * @param tagId         圈子id
     * @param clickPosition 在哪个页面申请加入圈子
     */
    public static void applyToJoinCircle(String userId, String tagId, String clickPosition) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", userId);
            extraData.put("tag_id", tagId);
            extraData.put("click_position", clickPosition);
        } catch (JSONException e) {
        }
        // The event name string is sent exactly as written and has to match what the reporting
        // backend expects.
        logV3("applly_operation", extraData);
    }

    /**
     * 注册日志上报
     *
     * @param platform 注册来源
     */
    public static void reg(String platform) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("platform", platform);
        } catch (JSONException ignored) {
        }
        logV3("reg", extraData);
    }

    /**
     * 登录日志上报
     *
     * @param loginPlatform 登录来源
     * @param isLogin
     * @param is_visitor
     */
    public static void loginSuccessEvent(String loginPlatform, boolean isLogin, boolean is_visitor) {
        JSONObject extraData = new JSONObject();
        try {
            // The key name and the reg_or_login value are fixed strings that the backend reads.
            // isLogin true gives "login", and false gives "reg".
            extraData.put("login_paltform", loginPlatform);
            extraData.put("reg_or_login", isLogin ? "login" : "reg");
            extraData.put("is_visitor", is_visitor ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("login_success", extraData);
    }

    /**
     * 点击每日分享
     *
     * @param id
     * @param current_page
     * @param enter_from
     */
    public static void clickSharedPhoto(String id, String current_page, String enter_from) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("id", id);
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
        } catch (JSONException ignored) {
        }
        logV3("click_share_photo", extraData);
    }

    /**
     * 点击打赏按钮日志上报
     *
     * @param author_id
     * @param content_id
     * @param reward_reason
     * @param current_page
     * @param enter_from
     */
    public static void clickReward(String author_id, String content_id, String reward_reason,
                                   String current_page, String enter_from) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("author_id", author_id);
            extraData.put("content_id", content_id);
            extraData.put("reward_reason", reward_reason);
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
        } catch (JSONException ignored) {
        }
        logV3("click_reward", extraData);
    }

    /**
     * 自定义push日志上报
     *
     * @param pushExtra
     */
    public static void pushLog(HashMap<String, String> pushExtra) {
        // A null or empty map sends nothing.
        if (pushExtra != null && pushExtra.size() > 0) {
            try {
                JSONObject extraData = new JSONObject();
                // The base keys are put first, so a push entry with the same name (for example
                // "platform") replaces them.
                extraData.put("device_id", AppSettingManager.instance().getDeviceId());
                extraData.put("user_id", AccountManager.instance().getUserId());
                extraData.put("platform", "android");
                for (Map.Entry<String, String> entry : pushExtra.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or empty value are skipped. For example,
                    // {"a":"1","b":""} adds only a=1.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        extraData.put(key, value);
                    }
                }

                // logV3 is inside the try, so a JSONException in any put above means no push_log
                // event is sent at all.
                logV3("push_log", extraData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 首页，底部我要发照片
     *
     * @param userId
     * @param pageType 类型，
     *                 音乐页：music_page
     *                 选择照片：photo_select_cancel：取消；
     *                 photo_select_complete：完成;
     *                 编辑页：photo_edit；
     *                 发布页：photo_publish
     */
    public static void clickStartPhoto(String userId, String pageType) {
        // Without a user id nothing is reported, so visitors never produce click_start_photo.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", userId);
            extraData.put("page_type", pageType);
        } catch (JSONException e) {
        }
        logV3("click_start_photo", extraData);
    }

    /**
     * 躺赚 音乐页
     *
     * @param click_state
     */
    public static void clickMusicSearch(String click_state) {
        // An empty click_state suppresses the event. The expected values are the
        // MusicSearchClickState strings.
        if (TextUtils.isEmpty(click_state)) {
            return;
        }

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("click_state", click_state);
        } catch (JSONException e) {
        }
        logV3("music_search", extraData);
    }

    /**
     * 躺赚 音乐页 点击事件
     *
     * @param bgm_id
     * @param pageType
     * @param click_state
     */
    public static void clickMusicSelect(String pageType, String click_state, int bgm_id) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("page_type", pageType);
            extraData.put("click_state", click_state);
            // bgm_id 0 is treated as "no music" and left out. Any other id, including negatives,
            // is sent as a number.
            if (bgm_id != 0) {
                extraData.put("bgm_id", bgm_id);
            }
        } catch (JSONException e) {
        }
        logV3("music_select", extraData);
    }

    /**
     * postCard 曝光日志
     */

    public static void impressionLog(String rqt_id, String post_id, long maxDuration, long duration, String position, String referer, ExtraBean bean) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("rqt_id", rqt_id);
            extraData.put("post_id", post_id);
            extraData.put("max_duration", maxDuration);
            extraData.put("duration", duration);
            extraData.put("position", position);
            extraData.put("referer", referer);
            // The extra fields are added after the fixed keys, so an ExtraBean field named, for
            // example, "position" replaces the position argument.
            fillInWithExtra(extraData, bean);

        } catch (JSONException ignored) {
        }
        logV3("tc_client_impression_log", extraData);
    }

    /**
     * Uses reflection to copy the public instance fields of the bean, under their Java field
     * names, into the JSON. A null bean adds nothing.
     */
    private static void fillInWithExtra(JSONObject json, ExtraBean bean) throws JSONException {
        if (bean == null) {
            return;
        }
        Class<? extends ExtraBean> clazz = bean.getClass();
        // getFields returns public fields, including those inherited from superclasses, so
        // subclass beans contribute both their own fields and ExtraBean's.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            // Static fields are excluded so that constants declared on a bean do not end up in the
            // event.
            if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
                try {
                    Object o = field.get(bean);
                    // Field values are put as they are. With the platform JSONObject, a null value
                    // removes any key of that name instead of adding one.
                    json.put(field.getName(), o);
                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    public static void findPageBtn(String button) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("btn", button);
        } catch (JSONException ignored) {
        }
        logV3("find_page_btn", extraData);
    }

    public static void actionFindTab(String id, int pos) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("id", id);
            // Positions go out as strings, so position 3 is sent as "3", not the number 3.
            extraData.put("position", pos + "");
        } catch (JSONException ignored) {
        }
        logV3("action_find_tab", extraData);
    }

    public static void loadMoreFindPinterest(String id, int pageNum, int pos) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("id", id);
            // page_num and position are both stringified the same way, e.g. 2 and 0 become "2" and
            // "0".
            extraData.put("page_num", pageNum + "");
            extraData.put("position", pos + "");
        } catch (JSONException ignored) {
        }
        logV3("loadmore_find_pinterest", extraData);
    }

    public static void clickFindPinterestItem(String contentId, String contentType, int pageNum, int pos) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_type", contentType);
            extraData.put("id", contentId);
            extraData.put("page_num", pageNum + "");
            // The pos argument is sent under tab_position here, not position as in the other
            // find-page events.
            extraData.put("tab_position", pos + "");
        } catch (JSONException ignored) {
        }
        logV3("click_find_pinterest_item", extraData);
    }

    public static void clickDislike(String postID, String type, SparseArray<DislikeInfo> dislikeInfo) {
        JSONObject extraData = new JSONObject();
        try {
            // Each flag turns Y if at least one selected reason has the matching type, so several
            // reasons of the same type still set only one flag.
            boolean reason_refer_user = false;
            boolean reason_tag = false;
            boolean reason_user = false;
            boolean reason_low = false;
            if (dislikeInfo != null) {
                int size = dislikeInfo.size();
                for (int i = 0; i < size; i++) {
                    // Each entry is read by index through keyAt and get, so every stored value is
                    // visited. The value must be non-null because its type is read directly.
                    DislikeInfo value = dislikeInfo.get(dislikeInfo.keyAt(i));
                    // A type outside the four checked ones sets no flag. For example, entries
                    // "bad_post" and "tag_id" give reason_low=Y and reason_tag=Y, and the other
                    // two flags N.
                    if (TextUtils.equals("bad_post", value.type)) {
                        reason_low = true;
                    } else if (TextUtils.equals("site_id", value.type)) {
                        reason_user = true;
                    } else if (TextUtils.equals("share_id", value.type)) {
                        reason_refer_user = true;
                    } else if (TextUtils.equals("tag_id", value.type)) {
                        reason_tag = true;
                    }
                }
            }

            // All four flags are always present. A null or empty SparseArray sends all four as
            // "N".
            extraData.put("reason_refer_user", reason_refer_user ? "Y" : "N");
            extraData.put("reason_user", reason_user ? "Y" : "N");
            extraData.put("reason_tag", reason_tag ? "Y" : "N");
            extraData.put("reason_low", reason_low ? "Y" : "N");

            // Only "text" is passed through. Every other type, including null, is reported as
            // "photo".
            if (TextUtils.equals("text", type)) {
                extraData.put("content_type", type);
            } else {
                extraData.put("content_type", "photo");
            }
            extraData.put("user_id", AccountManager.INSTANCE.getUserId());
            extraData.put("post_id", postID);

        } catch (JSONException ignored) {
        }
        logV3("click_dislike", extraData);
    }

    public static void clickFindBanners(String url, String position, String current_page) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("url", url);
            extraData.put("position", position);
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {

        }

        logV3("click_banners", extraData);
    }

    public static void logCompressImage(String uid, String beforeFileName, @Nullable String afterFileName, float compression_ratio, int compression_quality) {
        JSONObject extraData = new JSONObject();
        try {
            // getImageSize returns a width/height pair, and a null result becomes 0×0 instead of
            // failing.
            int[] imageBeforeSize = ImageUtils.getImageSize(beforeFileName, true);
            int originalWidth = imageBeforeSize == null ? 0 : imageBeforeSize[0];
            int oringalHeight = imageBeforeSize == null ? 0 : imageBeforeSize[1];
            // All measurements are taken before any key is put. If one of these helpers throws,
            // the catch below still sends image_compression, but with an empty payload.
            double original_size = FileUtil.getFileOrFilesSize(beforeFileName, 3);

            // An empty afterFileName skips both the size lookup and the file size, so a failed
            // compression reports 0 for every after_compression field.
            int[] imageAfterSize = TextUtils.isEmpty(afterFileName) ? null : ImageUtils.getImageSize(afterFileName, true);
            int afterWidth = imageAfterSize == null ? 0 : imageAfterSize[0];
            int afterHeight = imageAfterSize == null ? 0 : imageAfterSize[1];
            double afterSize = TextUtils.isEmpty(afterFileName) ? 0 : FileUtil.getFileOrFilesSize(afterFileName, 3);

            extraData.put("user_id", AccountManager.instance().getUserId());
            extraData.put("image_id", uid);
            extraData.put("original_width", originalWidth);
            extraData.put("original_height", oringalHeight);
            // Both file sizes are sent as strings of a double, e.g. 1.5 becomes "1.5", while
            // widths and heights are numbers.
            extraData.put("original_size", String.valueOf(original_size));
            extraData.put("compression_ratio", compression_ratio);
            extraData.put("compression_quality", compression_quality);
            extraData.put("after_compression_width", afterWidth);
            extraData.put("after_compression_height", afterHeight);
            extraData.put("after_compression_size", String.valueOf(afterSize));
            extraData.put("phone_model", Build.MODEL);
            // The SDK level is sent as an integer under version_number, next to the device model
            // string.
            extraData.put("version_number", Build.VERSION.SDK_INT);
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
        logV3("image_compression", extraData);
    }

    //发现精选点击事件
    public static void clickFindEvent(String active_id, int position, String contentType) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("id", active_id);
            // Position is stringified, while contentType is passed as it is and may be null, which
            // leaves no key.
            extraData.put("position", position + "");
            extraData.put("content_type",contentType);
        } catch (JSONException ignored) {
        }
        logV3("click_find_event", extraData);
    }

    public static void photoReleaseFailRate(boolean isSuccess, int photoCount, String failedCause, @Nullable String subCause, @Nullable String msg) {
        // The content type is fixed to "photo" for image posts. Video types are resolved by
        // videoReleaseFailRate.
        releaseFailRate(isSuccess, "photo", photoCount
                , failedCause, subCause, msg);
    }

    public static void videoReleaseFailRate(boolean isSuccess, String type, int photoCount, String failedCause, @Nullable String subCause, @Nullable String msg) {
        // "new_film" becomes "beatvideo", and any other type, including null, becomes "video".
        if ("new_film".equals(type)) {
            releaseFailRate(isSuccess, "beatvideo", photoCount, failedCause, subCause, msg);
        } else {
            releaseFailRate(isSuccess, "video", photoCount, failedCause, subCause, msg);
        }
    }

    /**
     * Shared by the photo and video wrappers. An empty failedCause, subCause or msg is left out,
     * so a success event normally has only the fixed keys.
     */
    private static void releaseFailRate(boolean isSuccess, String contentType, int photoCount, String failedCause, @Nullable String subCause, @Nullable String msg) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("success_is", isSuccess ? "Y" : "N");
            // release_time uses DateTimeUtils.DEFAULT, not the minute-precision pattern used by
            // the like and comment events.
            extraData.put("release_time", DateTimeUtils.DEFAULT.format(new Date()));
            if (!TextUtils.isEmpty(failedCause)) {
                extraData.put("failed_cause", failedCause);
            }
            extraData.put("content_type", contentType);
            extraData.put("photo_count", photoCount);
            extraData.put("user_id", AccountManager.instance().getUserId());
            if (!TextUtils.isEmpty(subCause)) {
                extraData.put("sub_cause", subCause);
            }
            if (!TextUtils.isEmpty(msg)) {
                extraData.put("msg", msg);
            }
        } catch (JSONException ignored) {
        }
        logV3("release_fail_rate", extraData);
    }

    /**
     * 自定义异常日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void customThrowableLog(String tag, @Nullable String msg, @Nullable Throwable throwable) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", AccountManager.instance().getUserId());
            extraData.put("device_id", AppSettingManager.instance().getDeviceId());
            extraData.put("tag", tag);
            StringBuilder stringBuilder = new StringBuilder();
            // msg comes first when present. When it is empty, the text starts with the space
            // before "throwableClass:".
            if (!TextUtils.isEmpty(msg)) {
                stringBuilder.append(msg);
            }

            if (throwable != null) {
                // For example, msg "upload" with an exception whose message is "timeout" gives
                // "upload throwableClass:<class name> throwableMsg:timeout". An exception without
                // a message omits the throwableMsg part.
                stringBuilder.append(" throwableClass:").append(throwable.getClass().getName());

                String msgThrowable = throwable.getMessage();
                if (!TextUtils.isEmpty(msgThrowable)) {
                    stringBuilder.append(" throwableMsg:").append(msgThrowable);
                }

                // The stack trace comes from LogcatUtils and is cut to its first 200 characters. A
                // 350-character trace sends characters 0–199, and a shorter one is sent whole.
                String stacktrace = LogcatUtils.getTcRelatedStackTrace(throwable);
                int abc = 200;
                if (stacktrace.length() > abc) {
                    stacktrace = stacktrace.substring(0, abc);
                }
                extraData.put("stacktrace", stacktrace);
            }

            extraData.put("msg", stringBuilder.toString());
        } catch (JSONException e) {
            LogcatUtils.logException(e);
        } catch (Throwable throwable1) {
            LogcatUtils.logException(throwable1);
        }

        logV3("wrong_log", extraData);
    }

    /**
     * Reports a share page made for a post: the page's text, link, image, title and platform with
     * the post's counts. Only the first tag's and the first circle's names are sent.
     */
    public static void shareData(String contentId, String authorId, String contentType, String currentPage, String enterFrom,
                                 String content, String url, String image, String title, String platform,
                                 int photoCount, int favorites, int comments, int shares, boolean isShared,
                                 List<TagEntity> tags, List<TagModel> topics) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("author_id", authorId);
            extraData.put("content_type", contentType);
            extraData.put("current_page", currentPage);
            extraData.put("enter_from", enterFrom);
            extraData.put("share_content", content);
            extraData.put("share_url", url);
            extraData.put("share_image", image);
            extraData.put("share_title", title);
            extraData.put("platform", platform);
            extraData.put("photo_count", photoCount);
            extraData.put("like_count", favorites);
            extraData.put("comment_count", comments);
            extraData.put("share_count", shares);
            extraData.put("is_shared", isShared ? "Y" : "N");
            // Null tags count as 0 and give an empty tag_name. A null first topic gives an empty
            // circle_name.
            extraData.put("tag_count", tags == null ? 0 : tags.size());
            extraData.put("tag_name", tags == null || tags.isEmpty() ? "" : tags.get(0).tag_name);
            extraData.put("circle_name", topics == null || topics.isEmpty() || topics.get(0) == null ? "" : topics.get(0).getTagName());
        } catch (JSONException ignored) {
        }
        logV3("share_page", extraData);
    }

    public static void releaseSuccessData(PostCard postCardModel, int selectCircleCount
            , String topicId, boolean isEdit, boolean isAuthorize
            , List<String> publishSites, int bgmId, int aiTagCount, int aiTagFinal, boolean isNewMusicAlbum, boolean isPrivate) {
        // A null card sends no app_content_release event.
        if (postCardModel == null) {
            return;
        }

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", postCardModel.getAuthor_id());
            List<TagEntity> tags = postCardModel.getTags();
            int eventCount = 0;
            int tagCount = 0;
            // Event tags and ordinary tags are counted separately. For example, tags [event,
            // plain, plain] give event_count 1 and tag_count 2. Null tags leave both at 0.
            if (tags != null) {
                for (TagEntity tag : tags) {
                    if (tag.isEventTag()) {
                        eventCount++;
                    } else {
                        tagCount++;
                    }
                }
            }


            extraData.put("circle_count", selectCircleCount);
            extraData.put("content_type", "photo");
            // enter_from is read from PublishLogHelper's shared state at this moment, so the
            // source page must already be recorded there before this method runs.
            extraData.put("enter_from", PublishLogHelper.INSTANCE.getEnterPublishSourcePage());
            extraData.put("tag_count", tagCount);
            extraData.put("event_count", eventCount);

            extraData.put("is_edit", isEdit ? "Y" : "N");//是否二次编辑
            // getImages() must be non-null because its size is read directly.
            extraData.put("photo_count", postCardModel.getImages().size());//图片总数
            extraData.put("content_id", postCardModel.getPost_id());//post_id
            extraData.put("content_type", "photo");//type
            extraData.put("title_is", TextUtils.isEmpty(postCardModel.getTitle()) ? "N" : "Y");//标题
            extraData.put("content_is", TextUtils.isEmpty(postCardModel.getContent()) ? "N" : "Y");//正文
            extraData.put("is_authorize", isAuthorize ? "Y" : "N");
            extraData.put("new_music_album", isNewMusicAlbum ? "Y" : "N");

            // tag_name is the first tag in the list whether or not it is an event tag, while
            // tag_count counts only non-event tags.
            if (postCardModel.getTags() != null && postCardModel.getTags().size() > 0) {
                extraData.put("tag_name", postCardModel.getTags().get(0).tag_name);
            } else {
                extraData.put("tag_name", "");
            }

            // is_private is sent only for a first publish of a film post. Edits and non-film posts
            // leave it out.
            if (!isEdit && postCardModel.isFilm()) {
                extraData.put("is_private", isPrivate ? "Y" : "N");
            }

            // is_verification is sent only for a logged-in user publishing for the first time. A
            // verifiedType of 0 gives "N", and any other value gives "Y".
            if (AccountManager.instance().isLogin()) {
                if (!isEdit) {
                    extraData.put("is_verification", AccountManager.instance().getDbOpenInfo().verifiedType == 0 ? "N" : "Y");
                }
            }
            // With no topic, both keys are still sent, as "" and "N". With a topic,
            // is_history_submit is "Y" only when editing, so a new submission to an event reports
            // "N".
            if (TextUtils.isEmpty(topicId)) {
                extraData.put("submit_event_id", "");
                extraData.put("is_history_submit", "N");
            } else {
                extraData.put("submit_event_id", topicId);
                if (isEdit) {
                    extraData.put("is_history_submit", "Y");
                } else {
                    extraData.put("is_history_submit", "N");
                }
            }
            // A bgmId of 0 means no background music and leaves bgm_id out.
            if (bgmId != 0) {
                extraData.put("bgm_id", bgmId);
            }

            // Machine-tag counts are sent only when at least one tag was suggested.
            // checked_machine_tags is not validated against machine_tags.
            if (aiTagCount > 0) {
                extraData.put("machine_tags", aiTagCount);
                extraData.put("checked_machine_tags", aiTagFinal);
            }

            // Joins the sites with commas and no trailing comma, e.g. ["a","b","c"] becomes
            // "a,b,c". A null or empty list sends an empty site_id.
            StringBuilder stringBuilder = new StringBuilder();
            if (publishSites != null) {
                for (int i = 0; i < publishSites.size(); i++) {
                    stringBuilder.append(publishSites.get(i));

                    if (i != publishSites.size() - 1) {
                        stringBuilder.append(',');
                    }
                }
            }

            extraData.put("site_id", stringBuilder.toString());
        } catch (JSONException e) {
        }
        logV3("app_content_release", extraData);
    }


    /**
     * 发布视频
     *
     * @param submitEventId
     * @param tagCount
     * @param videoID
     */
    public static void commonVideoRelease(String submitEventId, int tagCount, String videoID) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_type", "video");
            // Uses the same event name as photo releases but with a fixed "video" content type. An
            // empty submit event id is left out.
            if (!TextUtils.isEmpty(submitEventId)) {
                extraData.put("submit_event_id", submitEventId);
            }
            extraData.put("tag_count", tagCount);
            extraData.put("content_id", videoID);
        } catch (JSONException e) {
        }
        logV3("app_content_release", extraData);
    }

    /**
     * 发布视频
     *
     * @param submitEventId
     * @param videoID
     * @param uploadEntity
     */
    public static void beatVideoRelease(String submitEventId, String videoID, VideoUploadEntity uploadEntity, long gap) {
        // categoryJsonStr must parse to a non-null list, because its size is read below without a
        // check.
        List<String> categoryList = JsonUtil.fromJson(uploadEntity.categoryJsonStr, new TypeToken<List<String>>() {
        }.getType());
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_type", "beatvideo");
            if (!TextUtils.isEmpty(submitEventId)) {
                extraData.put("submit_event_id", submitEventId);
            }
            // tag_count here is the number of categories parsed from the upload's JSON, not a tag
            // list.
            extraData.put("tag_count", categoryList.size());
            extraData.put("content_id", videoID);
            if (!TextUtils.isEmpty(uploadEntity.effectId)) {
                extraData.put("tmpl_id", uploadEntity.effectId);
            }
            // A music id of "0" is treated like an empty one and leaves bgm_id out.
            if (!TextUtils.isEmpty(uploadEntity.musicId) && !TextUtils.equals(uploadEntity.musicId, String.valueOf(0))) {
                extraData.put("bgm_id", uploadEntity.musicId);
            }
            extraData.put("is_save", uploadEntity.isSaveToLocal ? "Y" : "N");
            extraData.put("photo_count", uploadEntity.photoCount);
            if (AccountManager.instance().isLogin()) {
                // As in releaseSuccessData, a verifiedType of 0 gives "N", and the key is written
                // only for a logged-in user.
                extraData.put("is_verification", AccountManager.instance().getDbOpenInfo().verifiedType == 0 ? "N" : "Y");
            }

            extraData.put("is_authorize", uploadEntity.isAuthorize ? "Y" : "N");
            // A null or empty enterFrom is sent as "" so that the key is always present.
            extraData.put("enter_from", TextUtils.isEmpty(uploadEntity.enterFrom) ? "" : uploadEntity.enterFrom);//进入来源
            extraData.put("title_is", TextUtils.isEmpty(uploadEntity.title) ? "N" : "Y");//标题
            // tag_name is the first category. With no categories the key is left out instead of
            // being sent empty.
            if (categoryList.size() > 0) {
                extraData.put("tag_name", categoryList.get(0));
            }
            // The upload's isSelf flag is reported under is_private.
            extraData.put("is_private", uploadEntity.isSelf ? "Y" : "N");
            extraData.put("tmpl_name", uploadEntity.templateName);
            extraData.put("bgm_name", uploadEntity.musicName);
            // gap is in milliseconds and is sent as float seconds, e.g. 2500 becomes 2.5.
            extraData.put("consume_time", gap / 1000f);
        } catch (JSONException e) {
        }
        logV3("app_content_release", extraData);
    }

    /**
     * 从黑名单中删除
     *
     * @param passiveUserId
     */
    public static void popFromBlacklist(String passiveUserId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("passive_user_id", passiveUserId);
        } catch (JSONException ignored) {
        }
        logV3("remove_blacklist", extraData);
    }

    /**
     * 加入/移除黑名单
     *
     * @param blacklistPosition
     * @param positionId
     * @param beBlacklistUserId
     */
    public static void push2Blacklist(String blacklistPosition, String positionId, String beBlacklistUserId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("blacklist_position", blacklistPosition);
            extraData.put("position_id", positionId);
            // blacklist_position and position_id describe where the action happened. The target
            // user goes under be_blacklist_user_id.
            extraData.put("be_blacklist_user_id", beBlacklistUserId);
        } catch (JSONException ignored) {
        }
        logV3("blacklist_operate", extraData);
    }

    /**
     * 评论置顶/取消置顶
     *
     * @param commentOperateType
     * @param commentId
     */
    public static void commentOperate(String commentOperateType, String commentId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("comment_operate_type", commentOperateType);
            extraData.put("comment_id", commentId);
        } catch (JSONException ignored) {
        }
        logV3("comment_operate", extraData);
    }

    /**
     * 举报
     *
     * @param report_content_type
     * @param report_reason_type
     * @param report_content_id
     */
    public static void report(String report_content_type, String report_reason_type, String report_content_id) {
        JSONObject extraData = new JSONObject();
        try {
            // The three report strings are passed through without checks, so null ones are left
            // out of the payload.
            extraData.put("report_reason_type", report_reason_type);
            extraData.put("report_content_type", report_content_type);
            extraData.put("report_content_id", report_content_id);
        } catch (JSONException ignored) {
        }
        logV3("report_operate", extraData);
    }

    /**
     * 详情页左右滑动
     *
     * @param contentID
     */
    public static void slidePhoto(@NotNull String contentID) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentID);
        } catch (JSONException ignored) {
        }
        logV3("slide_photo", extraData);
    }

    /**
     * 一键登录
     *
     * @param authorizePlatform
     * @param isLogin
     * @param isVisitor
     * @param channel
     */
    public static void recordClickForOtherLoginAuth(String authorizePlatform, boolean isLogin, boolean isVisitor, String channel) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("authorize_platform", authorizePlatform);
            extraData.put("is_login", isLogin ? "Y" : "N");
            extraData.put("is_visitor", isVisitor ? "Y" : "N");
            extraData.put("channel", channel);
        } catch (JSONException ignored) {
        }
        logV3("login_authorize", extraData);
    }

    /**
     * 记录导引页TagMark点击日志上报
     *
     * @param tagMarkModels
     */
    public static void recordGuideTagMark(List<TagMarkModel> tagMarkModels) {
        JSONObject extraData = new JSONObject();
        try {
            // tagMarkModels must be non-null. An empty list sends tag_num 0 and an empty
            // tags_name.
            int tagCount = tagMarkModels.size();
            extraData.put("tag_num", tagCount);
            String tags_name = "";
            // Names are joined with commas and no trailing comma, e.g. three tags "a", "b", "c"
            // give "a,b,c".
            for (int i = 0; i < tagCount; i++) {
                if (i == tagCount - 1) {
                    tags_name += tagMarkModels.get(i).tagName;
                } else {
                    tags_name += tagMarkModels.get(i).tagName + ",";
                }
            }
            extraData.put("tags_name", tags_name);
        } catch (JSONException ignored) {
        }
        logV3("confirm_guide_tag", extraData);
    }

    /**
     * 用户协议日志上报
     */
    public static void recordClickUserAgreement() {
        JSONObject extraData = new JSONObject();
        // No keys are added, so only the event name identifies this action.
        logV3("authorize_apply", extraData);
    }

    /**
     * 一键登录页面点击授权使用历史图片按钮
     *
     * @param isAll   是否全部授权
     * @param picSize 授权的照片数量
     */
    public static void recordClickPicAuth(boolean isAll, int picSize) {
        JSONObject extraData = new JSONObject();
        try {
            // isAll is reported under is_authorize, and picSize as a number under content_num.
            extraData.put("is_authorize", isAll ? "Y" : "N");
            extraData.put("content_num", picSize);
        } catch (JSONException ignored) {
        }
        logV3("authorize_history_content", extraData);
    }

    /**
     * 记录开始页按钮点击事件
     *
     * @param start_page_btn
     * @param isVisitor
     */
    public static void recordStartPage(String start_page_btn, boolean isVisitor) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("position_start_page_btn", start_page_btn);
            extraData.put("is_visitor", isVisitor ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("click_start_page_btn", extraData);
    }

    /**
     * 记录注册信息
     *
     * @param isVisitor
     * @param regway
     */
    public static void recordRegType(boolean isVisitor, String regway, String position) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("position_click_reg_page", position);
            extraData.put("is_visitor", isVisitor ? "Y" : "N");
            extraData.put("reg_way", regway);
        } catch (JSONException ignored) {
        }
        logV3("click_reg_page_btn", extraData);
    }

    /**
     * 记录登录
     *
     * @param isVisitor
     */
    public static void recordLogin(boolean isVisitor, String position) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("position_click_login_page", position);
            extraData.put("is_visitor", isVisitor ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("click_login_page_btn", extraData);
    }

    /**
     * 记录导引页红包相关日志
     *
     * @param howmany_hongbao
     */
    public static void recordRedPacket(String howmany_hongbao) {
        JSONObject extraData = new JSONObject();
        try {
            // howmany_hongbao is sent as the caller's string, not converted to a number.
            extraData.put("howmany_hongbao", howmany_hongbao);
        } catch (JSONException ignored) {
        }
        logV3("get_hongbao", extraData);
    }

    /**
     * 记录推荐页关注用户日志
     *
     * @param follow_num
     */
    public static void recordGuideUserFollow(int follow_num) {
        JSONObject extraData = new JSONObject();
        try {
            // follow_num is a plain count sent as a number.
            extraData.put("follow_num", follow_num);
        } catch (JSONException ignored) {
        }
        logV3("guide_user_follow", extraData);

    }

    /**
     * 关注圈子
     *
     * @param type
     * @param tag_id
     * @param is_follow
     * @param tag_name
     * @param current_page
     * @param follow_reason
     */
    public static void circleFollow(String type, String tag_id, String tag_name, String current_page, boolean is_follow,
                                    @androidx.annotation.Nullable String follow_reason) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("type", type);
            extraData.put("tag_id", tag_id);

            // tag_name is optional and left out when empty. tag_id is always written.
            if (!TextUtils.isEmpty(tag_name)) {
                extraData.put("tag_name", tag_name);
            }

            extraData.put("current_page", current_page);
            extraData.put("is_follow", is_follow ? "Y" : "N");

            // user_id is attached only for a logged-in account, so visitors' circle_follow events
            // have no user id.
            if (AccountManager.instance().isLogin()) {
                extraData.put("user_id", AccountManager.instance().getUserId());
            }
            if (!TextUtils.isEmpty(follow_reason)) {
                extraData.put("follow_reason", follow_reason);
            }
        } catch (JSONException ignored) {
        }

        logV3("circle_follow", extraData);

    }

    /**
     * 评分入口上报
     */
    public static void clickScore(String current_page, String score_operate_type) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("score_operate_type", score_operate_type);
            // The current time in milliseconds is formatted with DateTimeUtils.DEFAULT, like
            // release_time.
            extraData.put("score_time", DateTimeUtils.DEFAULT.format(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }

        logV3("click_score", extraData);
    }

    /**
     * 评分弹窗入口上报
     *
     * @param current_page
     */
    public static void scoreAppearance(String current_page) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("appearance_time", DateTimeUtils.DEFAULT.format(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }

        logV3("score_appearance", extraData);
    }

    /**
     * @param current_page
     * @param author_id
     * @param video_id
     * @param video_toutiao_id
     * @param click_position
     */
    public static void videoClick(String current_page, String author_id, String video_id, String video_toutiao_id, String click_position
            , boolean is_full) {
        // All videoClick and videoPlayerViewClick overloads end here. user_id is always the
        // current account, separate from the video's author_id.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("user_id", AccountManager.instance().getUserId());
            extraData.put("author_id", author_id);
            extraData.put("video_id", video_id);
            extraData.put("video_toutiao_id", video_toutiao_id);
            extraData.put("click_position", click_position);
            extraData.put("is_full", is_full ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("video_click", extraData);
    }

    public static void videoClick(String current_page, @Nullable VideoCard videoCard, String click_position) {
        // A null card sends nothing. The card's author must be non-null, and its siteId is
        // converted to a string.
        if (videoCard != null) {
            videoClick(current_page, String.valueOf(videoCard.author.siteId),
                    videoCard.vid, videoCard.ttVideoId, click_position, false);
        }
    }

    public static void videoClick(String current_page, VideoCard videoCard, String click_position, boolean is_full) {
        if (videoCard != null) {
            videoClick(current_page, String.valueOf(videoCard.author.siteId),
                    videoCard.vid, videoCard.ttVideoId, click_position, is_full);
        }
    }

    /**
     * Takes the ids from the player model instead of a card. is_full is false in this overload.
     */
    public static void videoPlayerViewClick(String current_page, PlayModel playModel, String click_position) {
        if (playModel != null) {
            videoClick(current_page, playModel.getAuthorId(),
                    playModel.getVid(), playModel.getTtVid(), click_position, false);
        }
    }

    public static void videoPlayerViewClick(String current_page, PlayModel playModel, String click_position
            , Boolean is_full) {
        // is_full is a boxed Boolean passed on to a boolean parameter, so it must be non-null.
        if (playModel != null) {
            videoClick(current_page, playModel.getAuthorId(),
                    playModel.getVid(), playModel.getTtVid(), click_position, is_full);
        }
    }

    /**
     * like, dislike
     */
    public static void videoLikeClick(String current_page, VideoCard videoCard, boolean is_like) {
        // A null card sends nothing. Likes and dislikes are reported as video_click events with
        // click_position "like" or "dislike".
        String click_position = is_like ? "like" : "dislike";
        if (videoCard != null) {
            videoClick(current_page, videoCard, click_position);
        }
    }

    /**
     * follow, unfollow
     */
    public static void videoFollowClick(String current_page, VideoCard videoCard, boolean is_follow) {
        String click_position = is_follow ? "follow" : "unfollow";
        // A null card reaches videoClick, whose own null check suppresses the event.
        videoClick(current_page, videoCard, click_position);
    }

    public static void videoPlayClick(String current_page, PlayModel playModel, int play_time_ms, boolean isFinish) {

        // A play is reported only when both the vid and the second video id are non-empty, and
        // both getters must return non-null.
        if (playModel != null && !playModel.getVid().isEmpty() && !playModel.getTtVid().isEmpty()) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("current_page", current_page);
                extraData.put("author_id", playModel.getAuthorId());
                extraData.put("video_id", playModel.getVid());
                extraData.put("video_position", playModel.getPostion());
                extraData.put("video_toutiao_id", playModel.getTtVid());
                extraData.put("is_pause", playModel.isPausePlay() ? "Y" : "N");
                extraData.put("is_auto_play", playModel.isAutoPlay() ? "Y" : "N");
                // Milliseconds are converted to seconds by NumberUtils.divide, with 2 given as its
                // last argument.
                extraData.put("play_time", NumberUtils.INSTANCE.divide(play_time_ms, 1000d, 2));
                extraData.put("is_play_finish", isFinish ? "Y" : "N");
            } catch (JSONException ignored) {
            }
            logV3("video_play_click", extraData);
        }
    }

    public static void pushSwich(boolean isOpen) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("push_open", isOpen ? "Y" : "N");
        } catch (JSONException ignored) {
        }

        logV3("push_condition", extraData);
    }

    public static void pushHintAction(boolean isOpen, String current_page) {
        JSONObject extraData = new JSONObject();
        try {
            // The flag maps to "open" or "close" instead of Y/N.
            extraData.put("push_hint_action", isOpen ? "open" : "close");
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {
        }

        logV3("action_push_hint", extraData);
    }

    /**
     * 圈子弹层按钮点击
     *
     * @param current_page
     * @param enter_from
     * @param photo_authorize_type
     * @param authorize_ison
     */
    public static void clickPhotoAuthorize(String current_page, String enter_from, String photo_authorize_type, String authorize_ison) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
            extraData.put("photo_authorize_type", photo_authorize_type);
            extraData.put("authorize_ison", authorize_ison);
        } catch (JSONException ignored) {
        }

        logV3("click_photo_authorize", extraData);
    }

    /**
     * 多选弹窗 跳转页面失败
     *
     * @param current_page
     * @param enter_from
     * @param switch_status
     */
    public static void authorizedSwitch(String current_page, String enter_from, String switch_status) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
            extraData.put("switch_status", switch_status);
        } catch (JSONException ignored) {
        }

        logV3("authorized_switch", extraData);
    }

    public static void intoLoginPage(Boolean is_skip) {
        JSONObject extraData = new JSONObject();
        try {
            // is_skip is unboxed, so it must be non-null. It is reported as is_visitor.
            extraData.put("is_visitor", is_skip ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("into_login_page", extraData);
    }


    public static void clickWallpaper(String current_page, PostCard postCard
            , boolean is_download, boolean longpress_wallpaper) {
        // A null card sends nothing. content_type is fixed to "photo" for this overload.
        if (postCard != null) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("current_page", current_page);
                extraData.put("content_id", postCard.getPost_id());
                extraData.put("content_type", "photo");
                // author_id comes from the card's site and is left out when the card has no site.
                if (postCard.getSite() != null) {
                    extraData.put("author_id", postCard.getSite().site_id);
                }
                extraData.put("is_download", is_download ? "Y" : "N");
                extraData.put("longpress_wallpaper", longpress_wallpaper ? "Y" : "N");

                // The "download" feed event is recorded for every non-null card, whether or not
                // is_download is true.
                FeedLogHelper.feedRecommendEvent(postCard, "download");
            } catch (JSONException ignored) {
            }
            logV3("click_wallpaper", extraData);
        }
    }

    public static void clickWallpaper(String current_page, String contentId, String type, String authorID) {
        // Both the content id and the author id are required. If either is empty, nothing is
        // reported.
        if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(authorID)) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("current_page", current_page);
                extraData.put("content_id", contentId);
                extraData.put("content_type", type);
                extraData.put("author_id", authorID);
            } catch (JSONException ignored) {
            }
            logV3("click_wallpaper", extraData);
        }
    }

    /**
     * click_follow 点击关注
     * click_reward 点击打赏
     * reward_success 打赏成功
     *
     * @param contentId
     * @param content_type
     * @param authorId
     * @param isLike
     */
    public static void apply4Wallpaper(String contentId, String content_type, String authorId, boolean isLike) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("content_type", content_type);
            extraData.put("author_id", authorId);
            extraData.put("is_like", isLike ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("applyfor_wallpaper", extraData);
    }

    public static void wallpaperFollow(String contentId, String content_type, String authorId, boolean everFollow) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("content_type", content_type);
            extraData.put("author_id", authorId);
            // everFollow and everReward in the two methods below are sent as Y/N flags next to the
            // same three content keys.
            extraData.put("ever_follow", everFollow ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("wallpaper_follow", extraData);
    }

    public static void wallpaperReward(String contentId, String content_type, String authorId, boolean everReward) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("content_type", content_type);
            extraData.put("author_id", authorId);
            extraData.put("ever_reward", everReward ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("wallpaper_reward", extraData);
    }

    public static void rewardSuccess(String contentId, String content_type, String authorId, int rewardCount, String reason) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", contentId);
            extraData.put("content_type", content_type);
            extraData.put("author_id", authorId);
            // rewardCount is sent as a number, and reason as the caller's string.
            extraData.put("reward_count", rewardCount);
            extraData.put("reward_reason", reason);
        } catch (JSONException ignored) {
        }
        logV3("reward_success", extraData);
    }

    public static void stayPicture(int content_num, int photo_num, int stay_time, String page_id, String enterFrom) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_num", content_num);
            extraData.put("photo_num", photo_num);
            // stay_time is sent as the given integer. This method does no unit conversion.
            extraData.put("stay_time", stay_time);
            extraData.put("page_id", page_id);
            extraData.put("enter_from", enterFrom);
        } catch (JSONException ignored) {
        }
        logV3("stay_picture", extraData);
    }

    public static void gestureAction(String content_id, String content_type, String gesture_action) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", content_id);
            extraData.put("content_type", content_type);
            extraData.put("gesture_action", gesture_action);
        } catch (JSONException ignored) {
        }
        logV3("gesture_action", extraData);
    }

    public static void wallpaperSwitch(String user_id, @Nullable Boolean follow, @Nullable Boolean reward) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", user_id);
            // Null means "not changed": a null follow or reward leaves its key out, so one event
            // can report either switch or both.
            if (follow != null) {
                extraData.put("wallpaper_follow_switch", follow ? "Y" : "N");
            }
            if (reward != null) {
                extraData.put("wallpaper_reward_switch", reward ? "Y" : "N");
            }
        } catch (JSONException ignored) {
        }
        logV3("wallpaper_switch", extraData);
    }

    public static void videoAutoPlaySwitch(String user_id, @Nullable Boolean switch_on) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", user_id);
            // A null switch_on is reported as "N", the same as false.
            extraData.put("switch_on", Boolean.TRUE.equals(switch_on) ? "Y" : "N");
        } catch (JSONException ignored) {
        }
        logV3("video_autoplay_switch", extraData);
    }

    //network error
    public static void networkConnectError(HttpUrl url, String exceptions, String firstException, String lastException, int ab, int
            timeout_fix) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("ab", ab);
            extraData.put("exceptions", exceptions);
            extraData.put("first_exception", firstException);
            extraData.put("last_exception", lastException);
            extraData.put("timeout_fix", timeout_fix);
        } catch (JSONException ignored) {
        }
        // url must be non-null because its host is read before the event is sent.
        debugTestNetwork(exceptions, url.host());
        logV3("network_connect_error", extraData);
    }

    private static void debugTestNetwork(String exceptions, String host) {
    }

    /**
     * Emits a single Boolean from EvviDexNetworkUtils.isOnline(value, false). The check runs on
     * the io scheduler, so subscribers that touch views must switch threads themselves.
     */
    public static Observable<Boolean> getPingResult(int value) {
        // The check does not run when this method is called. It runs on each subscription, so
        // every subscriber triggers a fresh check.
        return Observable
                .just(value)
                .map(target -> EvviDexNetworkUtils.isOnline(target, false))
                .subscribeOn(Schedulers.io());
    }

    public static void clickTaskViewAction(boolean hasTaskInfo, String taskInfo, String currentPage) {
        JSONObject extraData = new JSONObject();
        try {
            // currentPage must be non-null, because equals is called on it. An empty string leaves
            // current_page out.
            if (!currentPage.equals(""))
                extraData.put("current_page", currentPage);
            extraData.put("is_task_message", hasTaskInfo ? "Y" : "N");
            extraData.put("task_message", taskInfo);
        } catch (JSONException ignored) {
        }
        logV3("click_task_into", extraData);
    }

    public static void clickPopTaskViewAction(String user_id, String click_position, String bonus_type) {
        JSONObject extraData = new JSONObject();
        try {
            // user_id is left out when empty. click_position and bonus_type are always written.
            if(!TextUtils.isEmpty(user_id)) {
                extraData.put("user_id", user_id);
            }
            extraData.put("click_position", click_position);
            extraData.put("bonus_type", bonus_type);
        } catch (JSONException ignored) {
        }
        logV3("click_pop_task", extraData);
    }

    public static void clickCollectPostAction(PostCard postCardModel, String current_page, String enter_from, boolean collect_success) {
        JSONObject extraData = new JSONObject();
        try {
            // postCardModel must be non-null. isPostText() decides between "text" and "photo".
            extraData.put("content_id", postCardModel.getPost_id());
            extraData.put("author_id", postCardModel.getAuthor_id());
            extraData.put("content_time", postCardModel.getPublished_at());
            extraData.put("content_type", postCardModel.isPostText() ? "text" : "photo");
            extraData.put("collect_success", collect_success ? "Y" : "N");
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {
        }
        logV3("click_collect", extraData);
    }

    public static void clickWorkTopPostAction(PostCard postCardModel, String current_page, String enter_from, boolean top_success) {
        JSONObject extraData = new JSONObject();
        try {
            // Same fields as the collect event, but with top_success under the topping_action
            // event name.
            extraData.put("content_id", postCardModel.getPost_id());
            extraData.put("author_id", postCardModel.getAuthor_id());
            extraData.put("content_time", postCardModel.getPublished_at());
            extraData.put("content_type", postCardModel.isPostText() ? "text" : "photo");
            extraData.put("top_success", top_success ? "Y" : "N");
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {
        }
        logV3("topping_action", extraData);
    }

    public static void clickCollectVideoAction(VideoCard VideoCard, String current_page, String enter_from, boolean collect_success) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", VideoCard.vid);
            // Unlike clickWorkTopVideoAction, a missing author only drops author_id.
            if (VideoCard.author != null) {
                extraData.put("author_id", VideoCard.author.siteId);
            }
            extraData.put("content_time", VideoCard.created);
            if ("new_film".equals(VideoCard.type)) {
                extraData.put("content_type", "beatvideo");
            } else {
                extraData.put("content_type", "video");
            }
            extraData.put("collect_success", collect_success ? "Y" : "N");
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {
        }
        logV3("click_collect", extraData);
    }

    public static void clickWorkTopVideoAction(VideoCard VideoCard, String current_page, String enter_from, boolean top_success) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("content_id", VideoCard.vid);
            // The author's siteId is sent under user_id here, and content_type is "video" whatever
            // the card's type. The author must be non-null.
            extraData.put("user_id", VideoCard.author.siteId);
            extraData.put("content_time", VideoCard.created);
            extraData.put("content_type", "video");
            extraData.put("top_success", top_success ? "Y" : "N");
            extraData.put("enter_from", enter_from);
            extraData.put("current_page", current_page);
        } catch (JSONException ignored) {
        }
        logV3("topping_action", extraData);
    }

    public static void searchAction(String user_id, String search_text) {
        // An empty search is not reported.
        if (search_text == null || search_text.isEmpty()) return;
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", user_id);
            extraData.put("search_text", search_text);
        } catch (JSONException ignored) {
        }
        logV3("search", extraData);
    }

    public static void clickSendChatAction(String current_page, String enter_from, String chat_target_id, String send_time) {
        // Nothing is sent without a chat target. The content type is fixed to "text".
        if (chat_target_id == null || chat_target_id.isEmpty()) return;
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", current_page);
            extraData.put("enter_from", enter_from);
            extraData.put("chat_target_id", chat_target_id);
            extraData.put("chat_content_type", "text");
            extraData.put("send_time", send_time);
        } catch (JSONException ignored) {
        }
        logV3("click_chat_send", extraData);
    }

    public static void clickMessage() {
        // Sent with no keys, so only the event name carries information.
        JSONObject extraData = new JSONObject();
        logV3("click_message", extraData);
    }

    public static void bindPhoneNumberDone(String currentPage, String enterFrom, boolean bindSuccess) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("current_page", currentPage);
            extraData.put("enter_from", enterFrom);
            extraData.put("bind_success", bindSuccess ? "Y" : "N");
        } catch (JSONException e) {
            // A failed put is printed, and bind_success is still sent.
            e.printStackTrace();
        }
        logV3("bind_success", extraData);
    }

    public static void clickMusicAlbumPlay(PostCard postCard, long gapMs, int playCount, @Nullable String bgmId, String pageId) {
        if (postCard == null)
            return;

        JSONObject extraData = new JSONObject();
        // Only plays lasting from 1 second to 10 minutes inclusive are reported. 999 ms or 600001
        // ms sends nothing, while 2500 ms sends play_time from 2.5 seconds.
        if (gapMs < 1000 || gapMs > 1000 * 60 * 10) {
            return;
        }

        try {
            String userId = AccountManager.instance().getUserId();
            // user_id is left out for visitors, whose user id is empty.
            if (!TextUtils.isEmpty(userId)) {
                extraData.put("user_id", userId);
            }
            extraData.put("author_id", postCard.getAuthor_id());//作者id
            extraData.put("post_id", postCard.getPost_id());//当前内容的post_id

            extraData.put("play_time", NumberUtils.INSTANCE.formatDecimalFor2(gapMs / 1000.0));
            extraData.put("play_count", playCount);
            extraData.put("current_page", pageId);
            // Only a null bgmId is left out. An empty string is still sent.
            if (bgmId != null) {
                extraData.put("bgm_id", bgmId);
            }
        } catch (JSONException e) {
        }

        logV3("music_album_play", extraData);
    }

    public static void beatVideoPlay(VideoCard card, String enterFrom, int gapMs, int playCount, String pageId) {
        if (card == null)
            return;

        JSONObject extraData = new JSONObject();
        // Uses the same 1 s to 10 min window as clickMusicAlbumPlay, here on an int duration.
        if (gapMs < 1000 || gapMs > 1000 * 60 * 10) {
            return;
        }

        try {
            String userId = AccountManager.instance().getUserId();

            extraData.put("enter_from", enterFrom);//入口来源
            if (!TextUtils.isEmpty(userId)) {
                extraData.put("user_id", userId);
            }
            if (card.author != null) {
                extraData.put("author_id", String.valueOf(card.author.siteId));//作者id
            }
            extraData.put("content_id", card.vid);//当前内容的vid

            extraData.put("play_time", NumberUtils.INSTANCE.formatDecimalFor2(gapMs / 1000.0));//播放时长 浮点数，保留两位小数
            // Unlike the music album event, play_count is sent as a string.
            extraData.put("play_count", String.valueOf(playCount));//播放次数
            extraData.put("current_page", pageId);
            // bgm_id and tmpl_id both depend on the card having a music model. Without one,
            // neither is sent.
            if (card.musicModel != null) {
                extraData.put("bgm_id", String.valueOf(card.musicModel.musicId));//当前内容的视频背景音乐信息，可能是任意类型内容，只有视频需要这个字段
                extraData.put("tmpl_id", card.musicModel.tmplId);
            }
        } catch (JSONException e) {
        }

        logV3("beatvideo_play", extraData);

    }

    public static void beatVideoDownload(String videoId, String currentPage, boolean isSuccess, String reason) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("video_id", videoId);
            if (AccountManager.instance().isLogin()) {
                extraData.put("user_id", AccountManager.instance().getUserId());
            }
            extraData.put("current_page", currentPage);
            extraData.put("success_is", isSuccess ? "Y" : "N");
            // fail_cause is sent only for failed downloads. A reason passed with a success is
            // ignored.
            if (!isSuccess) {
                extraData.put("fail_cause", reason);
            }
        } catch (JSONException e) {
        }
        logV3("beatvideo_download", extraData);
    }

    public static void clickCategory(String id, String currentPage) {
        JSONObject extraData = new JSONObject();
        try {
            // The clicked id goes under tag_id.
            extraData.put("tag_id", id);
            extraData.put("current_page", currentPage);
        } catch (JSONException e) {
        }
        logV3("click_category", extraData);
    }

    public static void clickGroupBtn(String groupId, String userId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("group_id", groupId);
            extraData.put("user_id", userId);
        } catch (JSONException e) {
        }
        logV3("click_group", extraData);
    }

    public static void cameraPoseClickAction(String userId, String clickType, String positionId) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", userId);
            extraData.put("click_type", clickType);
            extraData.put("position_id", positionId);
        } catch (JSONException e) {
        }
        logV3("pose_action", extraData);
    }

    public static void previewClickAction(boolean isSkip) {
        JSONObject extraData = new JSONObject();
        try {
            // The flag maps to "skip" or "try" instead of Y/N.
            extraData.put("action", isSkip ? "skip" : "try");
        } catch (JSONException e) {
        }
        logV3("preview_action", extraData);
    }

    public static void clickRecommendPublishEvent(String eventId, String clickPosition) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("event_id", eventId);
            extraData.put("click_position", clickPosition);
        } catch (JSONException e) {
        }
        logV3("activity_action", extraData);
    }

    public static void topPostToCircle(String userId, String contentId, String enterFrom, boolean isTopping, String circleId, boolean has_more) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("user_id", userId);
            extraData.put("post_id", contentId);
            extraData.put("enter_from", enterFrom);
            // The two flags are Y/N. circleId is reported as tag_id and contentId as post_id.
            extraData.put("is_topping", isTopping ? "Y" : "N");
            extraData.put("tag_id", circleId);
            extraData.put("is_more", has_more ? "Y" : "N");
        } catch (JSONException e) {

        }

        logV3("circle_topping", extraData);
    }


    /**
     * Sends one select_adjustment event for each image whose adjustments are active, so three
     * edited images can produce up to three events. A null list sends nothing.
     */
    public static void selectAdjustment(List<PhotoUpImageItem> imageItems) {
        if (imageItems == null) {
            return;
        }
        for (PhotoUpImageItem imageItem : imageItems) {
            // An image is skipped when it has a filter whose type is not the literal checked here,
            // the filter has its own adjust settings, and those settings do not differ from the
            // image's parameters.
            if (imageItem.filterModel != null &&
                    !TextUtils.equals(imageItem.filterModel.getFilterType(), "原图") &&
                    imageItem.filterModel.getAdjustSettings() != null &&
                    !imageItem.filterModel.getAdjustSettings().diffFromParams(imageItem.adjustParams)){
                // 调整参数与滤镜自带设置一致时不上报
                continue;
            }
            // Images without active adjustment filters send nothing, even when they passed the
            // check above.
            if (imageItem.adjustFilterActive()) {
                JSONObject extraData = new JSONObject();
                try {
                    if (imageItem.adjustParams != null) {
                        // Each parameter class maps to one key. If the list held two parameters of
                        // the same class, the later one would overwrite the earlier value.
                        for (AdjustFilterParam param : imageItem.adjustParams) {
                            if (param instanceof ExposureParam) {
                                extraData.put("adjust_exposure", param.getProgress());
                            } else if (param instanceof ContrastParam) {
                                extraData.put("adjust_contrast", param.getProgress());
                            } else if (param instanceof HighlightParam) {
                                extraData.put("adjust_highlight", param.getProgress());
                            } else if (param instanceof ShadowParam) {
                                extraData.put("adjust_shadow", param.getProgress());
                            } else if (param instanceof SaturationParam) {
                                extraData.put("adjust_saturation", param.getProgress());
                            } else if (param instanceof TemperatureParam) {
                                extraData.put("adjust_colortemperature", param.getProgress());
                            } else if (param instanceof TintParam) {
                                extraData.put("adjust_tone", param.getProgress());
                            } else if (param instanceof SharpenParam) {
                                extraData.put("adjust_sharpen", param.getProgress());
                            } else if (param instanceof VignetteParam) {
                                extraData.put("adjust_vignetting", param.getProgress());
                            } else if (param instanceof FadeParam) {
                                extraData.put("adjust_fade", param.getProgress());
                            } else if (param instanceof GrainParam) {
                                extraData.put("adjust_grain", param.getProgress());
                            } else if (param instanceof BeautifyParam) {
                                extraData.put("microdermabrasion", param.getProgress());
                            } else if (param instanceof HSLParam) {
                                // HSL and posterize have no single progress value, so they report
                                // Y/N from active(). The other classes report their progress as it
                                // is.
                                extraData.put("adjust_hsl", param.active() ? "Y" : "N");
                            } else if (param instanceof PosterizeParam) {
                                extraData.put("adjust_separatedtones", param.active() ? "Y" : "N");
                            } else if (param instanceof BorderParam) {
                                extraData.put("adjust_frame", param.getProgress());
                            } else if (param instanceof RotateCropParam) {
                                RotateCropParam cropParam = (RotateCropParam) param;
                                // Rotation is "N" only when the direction is normal and the
                                // progress is 0. A 90-degree turn with no fine angle still reports
                                // "Y". Crop is "Y" whenever a crop rectangle exists.
                                extraData.put("adjust_rotate", cropParam.normalDirection() &&
                                        cropParam.getProgress() == 0
                                        ? "N" : "Y");
                                extraData.put("adjust_crop", cropParam.getRectF() != null ? "Y" : "N");
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
                logV3("select_adjustment", extraData);
            }

        }

    }
}
