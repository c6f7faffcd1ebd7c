/*
 * Connects web content to native screens. getSetAppInfoJS fills an asset script with the app
 * version and device id so it can be injected into a page, and parseJSBridgeMessage reads a JSON
 * message's "method" field and hands a typed BridgeResult to the matching IBridge callback. Deep
 * links take the path jumpByUrl, then parseWebViewUrl, which turns a URL's scheme, host and query
 * parameters into a ReferenceEntity, then openPageFromType, which switches on that entity's type
 * to start an activity, post an event or hand off to another app. The class keeps no mutable state
 * of its own and reads shared singletons such as AccountManager for login checks.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bytedance.bdtracker.WxPayHelper;
import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.RedDotState;
import com.bytedance.bdtracker.MessagePageEvent;
import com.bytedance.bdtracker.MainTabHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.chat.ChatMessageListActivity;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppConsts;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper;
import com.ss.android.evvidex.common.app.WebViewActivity;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.applog.PublishLogHelper;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.controller.TagPageActivity;
import com.ss.android.evvidex.detail.controller.VideoDetailActivity;
import com.ss.android.evvidex.dynamic.controller.FavoritesActivity;
import com.ss.android.evvidex.dynamic.controller.UserCommentActivity;
import com.ss.android.evvidex.find.controller.SearchActivity;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.medal.controller.CameraMedalActivity;
import com.ss.android.evvidex.mine.controller.MyRewardActivity;
import com.ss.android.evvidex.photomovie.controller.HomeMusicAlbumDetailActivity;
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity;
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity;
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity;
import com.ss.android.evvidex.reward.controller.WithdrawalActivity;
import com.ss.android.evvidex.reward.controller.WithdrawalRecordActivity;
import com.ss.android.evvidex.setting.controller.SettingActivity;
import com.ss.android.evvidex.setting.controller.UserInfoActivity;
import com.ss.android.evvidex.setting.controller.WallpaperFuncActivity;
import com.ss.android.evvidex.tuku.auth.controller.AuthBlogListActivity;
import com.ss.android.evvidex.wallpaper.controller.WallpaperDisplayActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

import platform.nanoinject.NanoInject;

/**
 * Every member is static and the only field is the asset constant, so no instance is needed and
 * callers share nothing through this class.
 */
public class BridgeUtil {
    /**
     * Asset file name passed to AppUtil.getAssetsJS; its text becomes the format string in
     * getSetAppInfoJS, so renaming the asset means changing this constant too.
     */
    public static final String ASSETS_JS_URL  = "evvidex_jsbridge.js";

    /**
     * Builds the setup script a web page receives: the asset text is treated as a
     * java.util.Formatter pattern and filled, in order, with the version name, the integer version
     * code and the device id.
     */
    public static String getSetAppInfoJS(){
        String versionName = EvviDexAppContext.instance().getVersion();
        int versionInt = EvviDexAppContext.instance().getVersionCode();
        String deviceId = EvviDexDeviceHelper.instance().getDeviceId();
        // Because the script is a format string, its placeholders must match these three arguments
        // in order and type, and a literal percent sign in the script must be written as %%. Too
        // few arguments or a placeholder of the wrong type makes String.format throw an
        // IllegalFormatException when this method runs.
        return String.format(AppUtil.getAssetsJS(ASSETS_JS_URL),versionName,versionInt,deviceId);
    }

    /**
     * Single entry for opening a deep link. A URL that parseWebViewUrl cannot map (empty, an
     * unknown scheme, or no type parameter) returns false without touching the context. Otherwise
     * the result of openPageFromType is passed through, so false can also mean the type was
     * recognised but not opened.
     */
    public static boolean jumpByUrl(Context context, @Nullable Fragment fragment, String url,
                                    String pageTag) {
        final ReferenceEntity referenceEntity = BridgeUtil.parseWebViewUrl(url);
        if (referenceEntity != null) {
            return BridgeUtil.openPageFromType(context, fragment, referenceEntity, pageTag);
        }
        return false;
    }

    /**
     * Routes one JSON message from the page to the IBridge. Messages with a "method" field are
     * matched by name, and the whole text is then decoded again with Gson into a BridgeResult
     * whose generic payload type fits that method. Messages without the field go to runNative.
     * Nothing here catches parse errors, so malformed JSON or a top-level array throws to the
     * caller.
     */
    public static void parseJSBridgeMessage(String pJsonStr, IBridge bridge) {

        LogUtil.i("pJsonStr=" + pJsonStr);

        // This tree is parsed only to read "method"; each branch below parses pJsonStr a second
        // time into its typed model.
        JsonElement element = new JsonParser().parse(pJsonStr);
        JsonObject jsonObject = element.getAsJsonObject();
        // The shared Gson instance comes from NanoInject, so the typed decoding below uses
        // whatever configuration that instance was built with, not default Gson settings.
        Gson gson = NanoInject.instance().get(Gson.class);

        // A "method" value that is JSON null, an object or an array makes getAsString throw. A
        // present but unlisted name falls to the default branch, and no bridge callback is made.
        if (jsonObject.has("method")) {
            switch (jsonObject.get("method").getAsString()) {
                case "open":
                    // The anonymous TypeToken subclasses capture the full generic type, so Gson
                    // decodes the payload as the named model rather than as generic maps. open and
                    // share both decode their payload as ReferenceEntity.
                    bridge.open(gson.fromJson(pJsonStr,
                            new TypeToken<BridgeResult<ReferenceEntity>>() {
                            }.getType()));
                    break;
                case "close":
                    // close, login and refresh use the raw BridgeResult type. Only its non-generic
                    // fields carry typed values, and any payload arrives as Gson's generic map and
                    // list structures.
                    bridge.close(gson.fromJson(pJsonStr, new TypeToken<BridgeResult>() {
                    }.getType()));
                    break;
                case "config":
                    bridge.config(gson.fromJson(pJsonStr,
                            new TypeToken<BridgeResult<ConfigModel>>() {
                            }.getType()));
                    break;
                case "share":
                    bridge.share(gson.fromJson(pJsonStr,
                            new TypeToken<BridgeResult<ReferenceEntity>>() {
                            }.getType()));
                    break;
                case "login":
                    bridge.login(gson.fromJson(pJsonStr, new TypeToken<BridgeResult>() {
                    }.getType()));
                    break;
                case "preview":
                    bridge.preview(gson.fromJson(pJsonStr,
                            new TypeToken<BridgeResult<ImageListModel>>() {
                            }.getType()));
                    break;
                case "reward":
                    bridge.reward(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<PostModel>>() {
                    }.getType()));
                    break;
                case "wxpay":
                    bridge.wxpay(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<WXPayModel>>() {
                    }.getType()));
                    break;
                case "statistic":
                    bridge.statistic(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<StatisticModel>>() {
                    }.getType()));
                    break;
                case "refresh":
                    bridge.pageRefresh(gson.fromJson(pJsonStr, new TypeToken<BridgeResult>() {
                    }.getType()));
                    break;
                case "appPay":
                    bridge.appPay(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<AppPayModel>>() {
                    }.getType()));
                    break;
                case "openTTRd":
                    bridge.openTTRd(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<AppTTRdModel>>() {
                    }.getType()));
                    break;
                // This callback takes no argument, so the message body is not decoded at all for
                // this method.
                case "feishuAuthSuccess":
                    bridge.feishuAuthSuccess();
                    break;
                default:
                    break;
            }
        } else {
            // Fallback for messages without a method name. The payload stays an untyped
            // JsonObject, so the bridge implementation decides how to read it.
            bridge.runNative(gson.fromJson(pJsonStr, new TypeToken<BridgeResult<JsonObject>>() {
            }.getType()));
        }
    }

    /**
     * Maps a deep-link URL to a ReferenceEntity, or returns null. Schemes are matched by prefix.
     * The first branch keeps the whole URL for a handoff to another app. "sslocal" with host
     * evvidex.com yields eventAuthBack only when evvidexParam has that value. "evvidex" or
     * "snssdk1130" needs a type parameter and then copies the fields that type uses. Other
     * schemes, or a failed check in a branch, leave the result null.
     */
    @Nullable
    public static ReferenceEntity parseWebViewUrl(String url) {
        // A null or empty URL returns null before UrlParser is consulted.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        UrlParserModel urlParserModel = UrlParser.parseUrl(url);
        String schema = urlParserModel.getScheme();
        String host = urlParserModel.getHost();

        ReferenceEntity referenceEntity = null;

        //飞书跳转 url
        if (schema.startsWith("lark")) {
            // The URL is kept whole because openPageFromType appends a return address to it before
            // handing it to the other app.
            referenceEntity = new ReferenceEntity();
            referenceEntity.type = "lark";
            referenceEntity.url = url;
            return referenceEntity;
        } else if (schema.startsWith("sslocal") && TextUtils.equals("evvidex.com", host)) {
            //飞书授权结束的自定义页跳转
            HashMap<String, String> param = urlParserModel.getParameters();
            // Both checks are needed to reach eventAuthBack. Any other parameter set leaves
            // referenceEntity null, and the method falls through to return null.
            if (param.size() > 0) {
                // This matches the return address that the handoff branch of openPageFromType
                // appends, so the round trip comes back through here and becomes an eventAuthBack
                // entity.
                if (TextUtils.equals(param.get("evvidexParam"), "eventAuthBack")) {
                    referenceEntity = new ReferenceEntity();
                    referenceEntity.type = "eventAuthBack";
                    return referenceEntity;
                }
            }
        } else if (schema.startsWith("evvidex") || schema.startsWith("snssdk1130")) {
            HashMap<String, String> param = urlParserModel.getParameters();
            // Without a type parameter the entity stays null, so a parameter set holding only id=5
            // is rejected rather than opened with an empty type.
            if (param.size() > 0 && param.containsKey("type")) {
                referenceEntity = new ReferenceEntity();
                // The type is copied before the switch. Types with no case below, or that land in
                // the empty group at the end, still return an entity whose other fields stay null,
                // and openPageFromType decides what they mean.
                referenceEntity.type = param.get("type");

                // Each case copies only the query keys its screen needs. For example, the
                // parameters {type=tag, id=7, tab=2} give id "7" and tagTab "2", and leave
                // tag_name and topPostId null.
                switch (param.get("type")) {
                    case "tag":
                        referenceEntity.id = param.get("id");
                        referenceEntity.tag_name = param.get("tag_name");
                        referenceEntity.topPostId = param.get("top_post_id");
                        referenceEntity.tagTab = param.get("tab");
                        break;
                    case "post":
                        // id wins over post_id when both are present. With neither key, id stays
                        // null and the detail screen receives null.
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        } else if (param.containsKey("post_id")) {
                            referenceEntity.id = param.get("post_id");
                        }
                        break;
                    case "photographer":
                        referenceEntity.hot_day = param.get("hot_day");
                        break;
                    case "publish":
                        referenceEntity.tag_name = param.get("tag_name");
                        referenceEntity.feedsSwitch = param.get("feeds_switch");
                        // contentType stays null when absent, and openPageFromType then passes
                        // empty scene and settings strings for publish.
                        if (param.containsKey("content_type")) {
                            referenceEntity.contentType = param.get("content_type");
                        }
                        referenceEntity.id = param.get("id");
                        break;
                    case "browser":
                        referenceEntity.url = param.get("url");
                        break;
                    case "event":
                        // As with post, id takes precedence over the alternative key tag_id.
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        } else if (param.containsKey("tag_id")) {
                            referenceEntity.id = param.get("tag_id");
                        }
                        referenceEntity.tag_name = param.get("tag_name");
                        break;
                    case "link":
                        referenceEntity.link_url = param.get("link_url");
                        break;
                    case "preview":
                        referenceEntity.id = param.get("id");
                        break;
                    case "video_detail":
                        referenceEntity.id = param.get("id");
                        break;
                    case "home_tab_switch":
                        referenceEntity.index = param.get("index");
                        break;
                    // For site, openPageFromType starts the user page only when id consists of
                    // digits.
                    case "site":
                        referenceEntity.type = param.get("type");
                        referenceEntity.id = param.get("id");
                        break;
                    case "music_gather":
                        // The music id is stored in the generic id field, which the music_gather
                        // branch of openPageFromType checks and forwards.
                        referenceEntity.id = param.get("music_id");
                        break;
                    case "home_switch":
                        referenceEntity.name = param.get("name");
                        referenceEntity.topPostId = param.get("top_post_id");
                        // A missing tag key becomes an empty string rather than null before it
                        // reaches startMainActivity.
                        if (param.containsKey("tag")) {
                            referenceEntity.tag_name = param.get("tag");
                        } else {
                            referenceEntity.tag_name = "";
                        }
                        break;
                    case "discover":
                        referenceEntity.topPostId = param.get("top_post_id");
                        break;
                    case "chat":
                        // The chat partner's id comes from user_id. openPageFromType refuses the
                        // chat when this is empty or no user is logged in.
                        referenceEntity.id = param.get("user_id");
                        break;
                    case "miniprogram":
                        referenceEntity.user_name = param.get("user_name");
                        referenceEntity.path = param.get("path");
                        // mini_type defaults to "0"; openPageFromType later parses it as an int.
                        if (param.containsKey("mini_type")) {
                            referenceEntity.miniType = param.get("mini_type");
                        } else {
                            //默认正式版
                            referenceEntity.miniType = "0";
                        }
                        break;
                    case "switch":
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        }
                        break;
                    case "wallpaper_preview":
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        }
                        if (param.containsKey("wallpaper_type")) {
                            // wallpaper_type travels as secondType to the wallpaper display
                            // screen.
                            referenceEntity.secondType = param.get("wallpaper_type");
                        }
                        break;
                    case "music_post":
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        }
                        break;
                    case "user_medal":
                        if (param.containsKey("user_id")) {
                            // When user_id is missing, openPageFromType falls back to the
                            // logged-in user's own id.
                            referenceEntity.id = param.get("user_id");
                        }
                        break;
                    case "music_film":
                        if (param.containsKey("id")) {
                            referenceEntity.id = param.get("id");
                        }
                        break;
                    // These types need no parameter beyond type. Like unknown types, they reach
                    // the shared break and keep only the type copied above.
                    case "favorite":
                    case "search":
                    case "app_setting":
                    case "user_info":
                    case "watercolor":
                    case "dynamic_filter":
                    case "system_notification":
                    case "wallpaper_setting":
                    case "history_feeds_auth":
                    case "reply":
                    case "comment":
                    case "following":
                    case "my_reward":
                    case "withdraw":
                    case "withdraw_record":
                    case "message":
                    case "login":
                    default:
                        break;
                }
            }
        }
        // Still null unless one branch built an entity.
        return referenceEntity;
    }

    public static HashMap<String, String> parseEvvidexUrlParameter(String originUrl, ArrayList<String> targetParameters) {
        String url = originUrl.startsWith("evvidex://?") ? originUrl.replace("evvidex://?", "evvidex://&")
                : originUrl.replace("evvidex://", "evvidex://&");

        HashMap<String, String> parameters = new HashMap<>();
        try {
            for (String targetParam : targetParameters) {
                // The captured value runs up to the next '&' or the end of the string. When a name
                // appears twice, find returns the first occurrence.
                Pattern p = Pattern.compile("&" + targetParam + "=([^&]*)(&|$)");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    // URLDecoder also turns '+' into a space. A malformed percent sequence throws
                    // IllegalArgumentException, which the catch below does not cover, so it
                    // propagates to the caller.
                    parameters.put(targetParam, URLDecoder.decode(m.group(1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on the Java platform, so this branch is not reached in
            // practice. Parameters found before an exception would still be returned.
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Starts the screen named by referenceEntity.type and reports the outcome. A null entity
     * returns false at once, and a null type makes the string switch throw, which the outer catch
     * turns into false. Several gated types open the login screen with request code 107 when no
     * user is logged in, and still return true.
     */
    public static boolean openPageFromType(final Context context, Fragment fragment, ReferenceEntity referenceEntity, String pageTag) {
        if (referenceEntity == null) {
            return false;
        }
        // True means a branch ran without throwing and did not clear the flag. It does not prove a
        // screen appeared, since some branches launch nothing, such as site with a non-numeric id.
        boolean isStart = true;
        try {
            switch (referenceEntity.type) {
                case "tag":
                    // tagTab may be null or non-numeric. Integer.valueOf then throws, the inner
                    // catch logs it, and the tab index stays 0.
                    int invokeTab = 0;
                    try {
                        invokeTab = Integer.valueOf(referenceEntity.tagTab);
                    } catch (Throwable e1) {
                        LogcatUtils.logException(e1);
                    }
                    // Indices 0 to 3 pick a label. Any other number keeps the index-0 label, so
                    // tab=9 behaves like tab=0.
                    String tabName = "动态";
                    switch (invokeTab) {
                        case 0:
                            tabName = "动态";
                            break;
                        case 1:
                            tabName = "精选";
                            break;
                        case 2:
                            tabName = "最新";
                            break;
                        case 3:
                            tabName = "摄影师";
                            break;
                    }
                    // The intent comes from the activity's factory and is bound to the concrete
                    // class with setClass afterwards, using the caller's context.
                    Intent intent = TagPageActivity.createTagIntent(pageTag, referenceEntity.id,
                            referenceEntity.tag_name,
                            referenceEntity.topPostId, tabName);
                    intent.setClass(context, TagPageActivity.class);
                    IntentUtils.startActivity(context, intent);
                    // overridePendingTransition exists only on Activity, so a non-Activity context
                    // opens the screen with the default animation.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                    }
                    break;
                case "event":
                    Intent eventIntent = EventPageActivity.createIntent(pageTag,
                            referenceEntity.id,
                            referenceEntity.tag_name);
                    eventIntent.setClass(context, EventPageActivity.class);
                    IntentUtils.startActivity(context, eventIntent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                    }
                    break;
                case "site":
                    // A non-numeric id skips the launch but still applies the transition and
                    // returns true.
                    if (TextUtils.isDigitsOnly(referenceEntity.id)) {
                        IntentUtils.startUserPageActivity(context, referenceEntity.id, pageTag);
                    }
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                    }
                    break;
                // preview and post open the same blog detail screen, with the id and a null second
                // argument.
                case "preview":
                    IntentUtils.startBlogDetailActivity(context, referenceEntity.id, null, pageTag);
                    break;
                case "post":
                    IntentUtils.startBlogDetailActivity(context, referenceEntity.id, null, pageTag);
                    break;
                case "photographer":
                    IntentUtils.startHotUsersActivity(context, referenceEntity.hot_day, pageTag);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                    }
                    break;
                case "home_tab_switch":
                    // index is parsed with Integer.valueOf, so a null or non-numeric index throws
                    // and the outer catch returns false. A number past the end of the tab list
                    // maps to "home".
                    String tabName_ = getTabPageNamePositionIndex(Integer.valueOf(referenceEntity.index));
                    // Inside MainActivity the tab is switched in place instead of starting a new
                    // instance. name stays null for this type, because parseWebViewUrl copies name
                    // only for home_switch.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onPageBack(tabName_, referenceEntity.name, true);
                    } else {
                        IntentUtils.startMainActivity(context, tabName_, referenceEntity.name, referenceEntity.topPostId, pageTag);
                    }
                    break;
                case "home_switch":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onPageBack("home", referenceEntity.name, true);
                    } else {
                        // Unlike home_tab_switch, this call also passes tag_name, which
                        // parseWebViewUrl sets to "" when the tag key is absent.
                        IntentUtils.startMainActivity(context, "home", referenceEntity.name, referenceEntity.topPostId, referenceEntity.tag_name, pageTag);
                    }
                    break;
                case "login":
                    // When a fragment is given, it receives the login result through its own
                    // onActivityResult with request code 107. Otherwise an Activity context is
                    // used. With neither, nothing starts, yet true is returned.
                    if (fragment != null) {
                        IntentUtils.startLoginStartActivityForResult(fragment, pageTag, 107);
                    } else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity != null) {
                            IntentUtils.startLoginStartActivityForResult(activity, pageTag, 107);
                            activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        } else {
                            IntentUtils.startLoginStartActivity(context, pageTag, pageTag, "");
                        }
                    }
                    break;
                // A non-numeric miniType makes Integer.valueOf throw into the outer catch, so this
                // type returns false.
                case "miniprogram":
                    WxPayHelper.openWxMiniProgram(referenceEntity.user_name,
                            referenceEntity.path, Integer.valueOf(referenceEntity.miniType));
                    break;
                case "discover":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onPageBack("find", "", true);
                    } else {
                        IntentUtils.startMainActivity(context, "find", "", referenceEntity.topPostId, pageTag);
                    }
                    break;
                case "chat":
                    // Opening a chat needs both a logged-in account and a partner id.
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing chat screen in the task to the
                    // front and closes the activities above it.
                    if (AccountManager.instance().isLogin() &&
                            !TextUtils.isEmpty(referenceEntity.id)) {
                        IntentUtils.startActivity(context, ChatMessageListActivity.createIntent(pageTag, referenceEntity.id), Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        isStart = false;
                    }
                    break;
                // conversation has no case in parseWebViewUrl and arrives with only its type set.
                // A red-dot event is posted on the default EventBus before MainActivity opens on
                // its message tab.
                case "conversation":
                    if (AccountManager.instance().isLogin()) {
                        EventBus.getDefault().post(new RedDotState(true));
                        IntentUtils.startMainActivity(context, "message", "", pageTag);
                    } else {
                        isStart = false;
                    }
                    break;
                // Same as conversation, except that a MessagePageEvent is posted instead of the
                // red-dot state.
                case "message":
                    if (AccountManager.instance().isLogin()) {
                        EventBus.getDefault().post(new MessagePageEvent());
                        IntentUtils.startMainActivity(context, "message", "", pageTag);
                    } else {
                        isStart = false;
                    }
                    break;
                case "publish":
                    // The login gate is skipped when AppConsts reports that the landing page's
                    // open-URL type is publish. Otherwise a logged-out user gets the login screen,
                    // and the early break returns true with no publish screen and no publish log.
                    if (!AppConsts.INSTANCE.checkLandPageOpenUrlTypeIsPublish() && !AccountManager.instance().isLogin()) {
                        if (context instanceof Activity) {
                            IntentUtils.startLoginStartActivityForResult((Activity) context, pageTag, 107);
                            ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        }
                        break;
                    }
                    PhotoSelectedPram pram = new PhotoSelectedPram();
                    //话题
                    pram.eventName = referenceEntity.tag_name;
                    // feedsSwitch is tri-state: the string "true" gives 1, "false" gives 0, and
                    // null or any other text gives -1.
                    if (TextUtils.equals(referenceEntity.feedsSwitch, "true")) {
                        pram.feedsSwitch = 1;
                    } else if (TextUtils.equals(referenceEntity.feedsSwitch, "false")) {
                        pram.feedsSwitch = 0;
                    } else {
                        pram.feedsSwitch = -1;
                    }
                    if (!TextUtils.isEmpty(referenceEntity.id)) {
                        pram.eventId = referenceEntity.id;
                    }
                    // parseWebViewUrl never sets site_id, so this copy takes effect only for
                    // entities filled by other callers.
                    if (!TextUtils.isEmpty(referenceEntity.site_id)) {
                        pram.siteId = referenceEntity.site_id;
                    }
                    // Both values stay empty when contentType is missing or unrecognised, so the
                    // publish screen gets an empty start scene. For example, music_album maps to
                    // settings type "beatvideo" and scene "musicPost".
                    String settingsType = "";
                    String startScene = "";
                    if (!TextUtils.isEmpty(referenceEntity.contentType)) {
                        if (TextUtils.equals(referenceEntity.contentType, "photo")) {
                            settingsType = "photo";
                            startScene = "CommonPostEntry";
                        } else if (TextUtils.equals(referenceEntity.contentType, "video")) {
                            settingsType = "video";
                            startScene = "CommonVideoEntry";
                        } else if (TextUtils.equals(referenceEntity.contentType, "music_album")) {
                            settingsType = "beatvideo";
                            startScene = "musicPost";
                        } else if (TextUtils.equals(referenceEntity.contentType, "dynamic_filter")) {
                            settingsType = "dynamic_filter";
                            startScene = "dynamicFilter";
                        }
                    }
                    IntentUtils.startActivity(context,
                            PhotoPublishStartActivity.createIntent(pageTag, startScene, pram));
                    // The publish entry is logged after the screen is started, with the settings
                    // type chosen above. A throw from the launch skips this log.
                    PublishLogHelper.enterRelease(pageTag, settingsType, 0, false);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                // A logged-out user gets false here rather than a login prompt. The same holds for
                // comment, reply, following and the reward screens below.
                case "favorite":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context, new Intent(context, FavoritesActivity.class));
                        break;
                    }
                    isStart = false;
                    break;
                case "comment":
                case "reply":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context, new Intent(context, UserCommentActivity.class));
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        }
                    } else {
                        isStart = false;
                    }
                    break;
                case "following":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startFollowListActivity(context, AccountManager.instance().getUserId(), 1, pageTag);
                    } else {
                        isStart = false;
                    }
                    break;
                // my_reward, withdraw and withdraw_record follow one pattern: a Bundle that
                // carries pageTag under "referer", started only for a logged-in user, and false
                // otherwise.
                case "my_reward":
                    if (AccountManager.instance().isLogin()) {
                        Bundle rewardBundle = new Bundle();
                        rewardBundle.putString("referer", pageTag);
                        IntentUtils.startActivity(context, MyRewardActivity.class, rewardBundle);
                    } else {
                        isStart = false;
                    }
                    break;
                case "withdraw":
                    if (AccountManager.instance().isLogin()) {
                        Bundle withdrawBundle = new Bundle();
                        withdrawBundle.putString("referer", pageTag);
                        IntentUtils.startActivity(context, WithdrawalActivity.class, withdrawBundle);
                    } else {
                        isStart = false;
                    }
                    break;
                case "withdraw_record":
                    if (AccountManager.instance().isLogin()) {
                        Bundle withdrawBundle = new Bundle();
                        withdrawBundle.putString("referer", pageTag);
                        IntentUtils.startActivity(context, WithdrawalRecordActivity.class, withdrawBundle);
                    } else {
                        isStart = false;
                    }
                    break;
                // Search opens without a login check and uses pageTag as its page referrer.
                case "search":
                    IntentUtils.startActivity(context, SearchActivity.newIntent(context, PageReferKt.newRefer(pageTag, "", null, "")));
                    break;
                //实现跳转到系统浏览器
                case "browser":
                    // Hands url to the system with ACTION_VIEW through a chooser, so the user
                    // picks which installed app shows it.
                    Intent browser = new Intent();
                    browser.setAction("android.intent.action.VIEW");
                    Uri webUri = Uri.parse(referenceEntity.url);
                    browser.setData(webUri);
                    Intent webChooser = Intent.createChooser(browser, "请选择浏览器");
                    IntentUtils.startActivity(context, webChooser);
                    break;
                // The authorised-blog history needs a logged-in account; otherwise the result is
                // false.
                case "history_feeds_auth":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context, AuthBlogListActivity.createIntent(context));
                    } else {
                        isStart = false;
                    }
                    break;
                // An empty id skips the launch without clearing the flag, so this type still
                // returns true.
                case "video_detail":
                    if (!TextUtils.isEmpty(referenceEntity.id)) {
                        Intent videoDetailIntent = VideoDetailActivity.newIntent(pageTag, referenceEntity.id);
                        videoDetailIntent.setClass(context, VideoDetailActivity.class);
                        IntentUtils.startActivity(context, videoDetailIntent);
                    }
                    break;
                case "wallpaper_setting":
                    // Needs both a logged-in account and an Activity context, because createIntent
                    // takes an Activity. This branch calls context.startActivity directly instead
                    // of going through IntentUtils.
                    if (AccountManager.instance().isLogin() && context instanceof Activity) {
                        Intent wallpaperSettingsIntent = WallpaperFuncActivity.createIntent((Activity) context, AccountManager.instance().getUserId());
                        wallpaperSettingsIntent.setClass(context, WallpaperFuncActivity.class);
                        context.startActivity(wallpaperSettingsIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        }
                    } else {
                        isStart = false;
                    }
                    break;
                case "system_notification":
                    // The notification list opens without a login check.
                    IntentUtils.startNotifyListActivity(context, pageTag);
                    break;
                // link forwards to a nested target. evvidex: links are parsed and opened
                // recursively with the same context and tag, evvidex.com pages whose URL contains
                // "video?" go to the remote web view, and other URLs go to the in-app web view.
                // The nested call's result is not used, so this type returns true even when the
                // inner link is not opened. title is never set by parseWebViewUrl, so parsed links
                // pass null.
                case "link":
                    if (!TextUtils.isEmpty(referenceEntity.link_url)) {
                        if (referenceEntity.link_url.startsWith("evvidex:")) {
                            ReferenceEntity linkReferenceEntity = parseWebViewUrl(referenceEntity.link_url);
                            openPageFromType(context, fragment, linkReferenceEntity, pageTag);
                        } else if (referenceEntity.link_url.startsWith("https://evvidex.com") && referenceEntity.link_url.contains("video?")) {
                            IntentUtils.startRemoteWebViewActivity(context, referenceEntity.link_url, referenceEntity.title, pageTag);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                            }
                        } else {
                            IntentUtils.startWebViewActivity(context, referenceEntity.link_url, referenceEntity.title, pageTag);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop);
                            }
                        }
                    }
                    break;
                // wallpaper_preview, music_post and music_gather clear the flag when id is empty
                // instead of opening a screen with no content.
                case "wallpaper_preview":
                    if (!TextUtils.isEmpty(referenceEntity.id)) {
                        IntentUtils.startActivity(context, WallpaperDisplayActivity.createIntent(pageTag, referenceEntity.id, referenceEntity.secondType));
                    } else {
                        isStart = false;
                    }
                    break;
                case "music_post":
                    if (!TextUtils.isEmpty(referenceEntity.id)) {
                        IntentUtils.startActivity(context, HomeMusicAlbumDetailActivity.buildIntent(pageTag, referenceEntity.id, true));
                    } else {
                        isStart = false;
                    }
                    break;
                // The medal page uses the id from the link, or the logged-in user's own id when
                // the link has none. With neither, or with a null context, it returns false.
                case "user_medal":
                    String userId = "";
                    if (!TextUtils.isEmpty(referenceEntity.id)) {
                        userId = referenceEntity.id;
                    } else if (AccountManager.instance().isLogin()) {
                        userId = AccountManager.instance().getUserId();
                    }
                    if (TextUtils.isEmpty(userId) || context == null) {
                        isStart = false;
                        break;
                    }
                    PageRefer _pageRefer = PageReferKt.newRefer(pageTag, "", null, "");
                    IntentUtils.startActivity(context, CameraMedalActivity.Companion.createIntent(context, _pageRefer, userId));
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                case "music_gather":
                    if (TextUtils.isEmpty(referenceEntity.id)) {
                        isStart = false;
                        break;
                    }
                    IntentUtils.startActivity(context, MusicSameAlbumListActivity.createIntent(pageTag, referenceEntity.id));
                    break;
                case "music_film":
                    // The launch is posted to the main looper 500 ms later, so true is returned
                    // before the screen starts and before any failure in the delayed launch could
                    // be seen. The lambda holds the context and entity until it runs, and id is
                    // not checked for emptiness.
                    new Handler(Looper.getMainLooper()).postDelayed(()->{
                        IntentUtils.startActivity(context,
                                BeatVideoFlowActivity.createIntentForVid(pageTag,
                                        referenceEntity.id));
                    },500);
                    break;
                // dynamic_filter, watercolor, user_info and app_setting share a shape: open the
                // target when allowed, otherwise start login for request code 107 from an Activity
                // context. For the first two, "allowed" is the publish landing flag or a logged-in
                // account; for the last two it is a logged-in account. A disallowed call from a
                // non-Activity context opens nothing yet returns true.
                case "dynamic_filter":
                    if (AppConsts.INSTANCE.checkLandPageOpenUrlTypeIsPublish() || AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context,
                                PhotoPublishStartActivity.createIntent(pageTag, "dynamicFilter"));
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        }
                    } else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        IntentUtils.startLoginStartActivityForResult(activity, pageTag, 107);
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                case "watercolor":
                    if (AppConsts.INSTANCE.checkLandPageOpenUrlTypeIsPublish() || AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context,
                                PhotoPublishStartActivity.createIntent(pageTag, "watercolor"));
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        }
                    } else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        IntentUtils.startLoginStartActivityForResult(activity, pageTag, 107);
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                case "user_info":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context, UserInfoActivity.newIntent(pageTag));
                    } else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        IntentUtils.startLoginStartActivityForResult(activity, pageTag, 107);
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                case "app_setting":
                    if (AccountManager.instance().isLogin()) {
                        IntentUtils.startActivity(context, SettingActivity.createIntent(pageTag));
                    } else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        IntentUtils.startLoginStartActivityForResult(activity, pageTag, 107);
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    }
                    break;
                case "switch":
                    if (TextUtils.isEmpty(referenceEntity.id)) {
                        isStart = false;
                        break;
                    }
                    // id "0" selects the follow sub-tab. Any other non-empty id selects recommend,
                    // so id=1 and id=abc behave the same.
                    boolean isFollowTabPosition = TextUtils.equals(referenceEntity.id, "0") ? true : false;
                    IntentUtils.startMainActivity(context, "home", isFollowTabPosition ? "follow" : "recommend", pageTag);
                    break;
                // Hands the stored URL to one external app package. The return address is
                // URL-encoded and appended so that app can send the user back through an sslocal
                // link, which parseWebViewUrl maps to eventAuthBack.
                case "lark":
                    try {
                        Intent larkIntent = new Intent();
                        // This changes referenceEntity.url itself, so opening the same entity
                        // twice appends the return address twice.
                        referenceEntity.url = referenceEntity.url + URLEncoder.encode("&schema=sslocal://evvidex.com/?evvidexParam=eventAuthBack", "utf8");
                        larkIntent.setData(Uri.parse(referenceEntity.url));
                        // setPackage restricts resolution to that single package. Any throwable
                        // from building or starting the intent is caught below, and the result
                        // stays true.
                        larkIntent.setPackage("com.ss.android.lark");
                        larkIntent.putExtra("internal", true);
                        IntentUtils.startActivity(context, larkIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                // Return leg of the handoff above. FLAG_ACTIVITY_SINGLE_TOP lets an existing
                // WebViewActivity at the top of the stack receive the intent instead of a second
                // copy being created.
                case "eventAuthBack":
                    try {
                        Intent webIntent = new Intent(context, WebViewActivity.class);
                        IntentUtils.startActivity(context, webIntent, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case "common":
                    // MainTabHelper picks the default tab page and tab name and calls back with
                    // them. This method returns true without knowing whether or when the callback
                    // runs. The callback's Unit result is returned as null.
                    MainTabHelper.dispatchDefaultPage(new Function2<String, String, Unit>() {
                        @Override
                        public Unit invoke(String tabPageName, String tabName) {
                            IntentUtils.startMainActivity(context, tabPageName, tabName, pageTag);
                            return null;
                        }
                    });
                    break;
                // Unrecognised types, for example one that parseWebViewUrl passed through
                // unchanged, return false with no side effect.
                default:
                    isStart = false;
                    break;
            }
        } catch (Exception e) {
            // An Exception from a branch, such as a failed Integer.valueOf, is printed and turned
            // into false. Work done before the throw, like a posted event, is not undone.
            e.printStackTrace();
            isStart = false;
        }
        return isStart;
    }

    /**
     * 判断跳转类型是否回到主页
     *
     * @param url 跳转类型
     */
    public static boolean isToMain(String url) {
        // Despite the parameter name, this compares a type string such as ReferenceEntity.type. It
        // accepts five types whose branches in openPageFromType switch or open MainActivity, and
        // returns false for null. conversation and message also open MainActivity but are not
        // listed.
        return TextUtils.equals(url, "home_switch") || TextUtils.equals(url, "home_tab_switch") ||
                TextUtils.equals(url, "discover") || TextUtils.equals(url, "switch") ||
                TextUtils.equals(url, "common");
    }

    /**
     * Maps a tab position to its page name, using the tab list that includes the publish entry.
     */
    private static String getTabPageNamePositionIndex(int postion) {
        // A position at or past the list size falls back to "home"; for example, 7 with a
        // five-name list gives "home". A negative position reaches get and throws, which
        // openPageFromType's catch turns into false.
        return postion < MainTabHelper.INSTANCE.getTabNamesWithPublish().size() ? MainTabHelper.INSTANCE.getTabNamesWithPublish().get(postion) : "home";
    }
}
