/*
 * Collects static launchers that build an Intent with extras and start a screen or a background
 * service, so callers only pass ids, flags and a referer. Almost every launcher stores the
 * caller's page name under the "referer" key. Many screens are opened through
 * startActivity(Context, Class, Bundle), which adds a new-task flag for push-driven or
 * Application-context launches. Login gating works in two steps: startRecommendUsersActivity and
 * startFollowListActivityForAt check AccountManager and fall back to the login start screen, while
 * startActivityFromLogin later reads the stored operate type to open the intended destination.
 * Several blog and profile actions are also sent as local broadcasts, and
 * registerReceiverForUserPager subscribes receivers to them.
 */
package com.ss.android.evvidex.common.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.FilterLookupManager;
import com.bytedance.bdtracker.GpuImageAdjuster;
import com.bytedance.bdtracker.ShowFlag;
import com.ss.android.evvidex.account.controller.BindPhoneNumberActivity;
import com.ss.android.evvidex.account.controller.LoginActivity;
import com.ss.android.evvidex.account.controller.LoginStartActivity;
import com.ss.android.evvidex.account.view.LoginUIView;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.applog.PublishLogHelper;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.TCIntentBuilder;
import com.ss.android.evvidex.common.base.TCPermissionDelegate;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PicBlogEntity;
import com.ss.android.evvidex.common.entity.PicBlogSharePram;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.service.EvviDexService;
import com.ss.android.evvidex.common.service.UploadService;
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.view.explore.util.ViewLogUtils;
import com.ss.android.evvidex.detail.controller.BlogDetailActivity;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.controller.ImagePreviewActivity;
import com.ss.android.evvidex.detail.controller.TagPageActivity;
import com.ss.android.evvidex.dynamic.controller.DynamicActivity;
import com.ss.android.evvidex.dynamic.controller.NotifyListActivity;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.mine.controller.FollowListActivity;
import com.ss.android.evvidex.mine.controller.RecommendPhotographersFragment;
import com.ss.android.evvidex.mine.controller.RecommendUserPageActivity;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListActivity;
import com.ss.android.evvidex.photomovie.controller.MusicBlogDisplayActivity;
import com.ss.android.evvidex.photomovie.controller.UserWorkFilmListFragment;
import com.ss.android.evvidex.publish.controller.FilterPhotoPagerActivity;
import com.ss.android.evvidex.publish.controller.NormalSelectMusicFragment;
import com.ss.android.evvidex.publish.controller.PhotoCreatePublishActivity;
import com.ss.android.evvidex.publish.controller.PhotoEditActivity;
import com.ss.android.evvidex.publish.controller.PublishLargePhotoActivity;
import com.ss.android.evvidex.publish.model.BasicPostInfo;
import com.ss.android.evvidex.publish.view.manager.SelectMusicActivity;
import com.ss.android.evvidex.reward.controller.RewardActivity;
import com.ss.android.evvidex.setting.controller.BindQQActivity;
import com.ss.android.evvidex.setting.controller.HotUsersActivity;
import com.ss.android.evvidex.setting.controller.RNFeedbackActivity;
import com.ss.android.evvidex.setting.controller.UserInfoActivity;
import com.ss.android.evvidex.setting.controller.UserPagerActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import platform.http.PageLifecycle;

/**
 * Holds no instance state; every member is static, and its public keys and actions form the
 * contract between these launchers and the screens and services that read the extras.
 */
public class IntentUtils {

    /**
     * Most launchers put the caller's page name under this key; startActivity(Context, Class,
     * Bundle) also reads it back, and the value "PushHandler" makes that launch use a new task.
     */
    public static final String INTENT_KEY_REFERER = "referer";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_KEY_SAVE_PATH = "save_path";
    public static final String INTENT_KEY_NAME = "name";
    public static final String INTENT_KEY_TAG_ID = "tag_id";
    public static final String INTENT_KEY_SHARE_PRM = "share_prm";
    /**
     * Although the value reads "tabs", the create-upload path stores the blog entity here and the
     * reload path stores a boolean, so UploadService must choose how to read it by the intent
     * action.
     */
    public static final String INTENT_KEY_DATA = "tabs";
    public static final String INTENT_KEY_POSITION = "position";
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_INDEX = "index";
    /**
     * Zero means add no extra flags; startActivity(Context, Intent, int) compares against it
     * before OR-ing in caller flags.
     */
    public static final int INTENT_EMPTY_FLAG = 0;
    /**
     * The action strings that follow are set on explicit intents to EvviDexService or
     * UploadService so one service can branch per task; the delete, edit and reload-mine actions
     * are the ones registerReceiverForUserPager listens for.
     */
    public static final String ACTION_DOWNLOAD_NEW_APK = "android.intent.action.DOWNLOAD_APK";
    public static final String ACTION_DELETE_BLOG = "android.intent.action.DELETE_BLOG";
    public static final String ACTION_EDIT_BLOG = "android.intent.action.EDIT_BLOG";
    public static final String ACTION_SERVICE_RELOAD_BLOG = "android.intent.action.UPLOAD_SERVICE_RELOAD_BLOG";
    public static final String ACTION_SERVICE_CREATE_BLOG = "android.intent.action.UPLOAD_SERVICE_CREATE_BLOG";
    /**
     * 启动APP
     */
    public static final String ACTION_START_APP = "android.intent.action.START_APP";
    public static final String ACTION_RELOAD_MINE_BLOG = "android.intent.action.RELOAD_MINE_BLOG";
    public static final String ACTION_RELOAD_MINE_SITE = "android.intent.action.RELOAD_MINE_SITE";
    public static final String ACTION_LOGIN_SUCCESS = "android.intent.action.LOGIN_SUCCESS";
    public static final String ACTION_LOGIN_OUT = "android.intent.action.LOGIN_OU";
    public static final String INTENT_KEY_FOR_FINISH = "for_finish";
    /**
     * startActivityFromLogin reads this key to choose where to go after login; only the five
     * LOGIN_OPERATE_TYPE_ values below are accepted, and any other value makes it return false.
     */
    public static final String INTENT_KEY_LOGIN_OPERATE_TYPE = "login_operate_type";
    public static final String LOGIN_OPERATE_TYPE_TABBAR_PUBLISH = "tabbar_publish";
    public static final String LOGIN_OPERATE_TYPE_TABBAR_REVIEW = "tabbar_review";
    public static final String LOGIN_OPERATE_TYPE_TABBAR_MINE = "tabbar_mine";
    public static final String LOGIN_OPERATE_TYPE_TABBAR_MESSAGE = "tabbar_message";
    public static final String LOGIN_OPERATE_TYPE_TABBAR_MAIN = "tabbar_main";
    /**
     * 0x65 is 101 and 0x64 is 100; the chained codes derive from 101, so CONTENT_PAGER is 102,
     * FOLLOWING is 103, FEED is 104, NOTIFY_LIST is 105 and WEBVIEW is 105 + 2 = 107.
     */
    public static final int REQUEST_CODE_PHOTO_DETAIL = 0x65;
    public static final int REQUEST_CODE_SETTING = 0x64;
    //图集来源页
    public static final int REQUEST_CODE_CONTENT_PAGER = REQUEST_CODE_PHOTO_DETAIL + 1;
    //关注列表进入
    public static final int REQUEST_CODE_FOLLOWING_CONTENT_PAGER = REQUEST_CODE_CONTENT_PAGER + 1;
    //发现页动态来源页
    public static final int REQUEST_CODE_FEED_CONTENT_PAGER = REQUEST_CODE_FOLLOWING_CONTENT_PAGER + 1;
    public static final int REQUEST_CODE_NOTIFY_LIST_PAGER = REQUEST_CODE_FEED_CONTENT_PAGER + 1;
    //webview详情页来源页
    public static final int REQUEST_CODE_WEBVIEW_PAGER = REQUEST_CODE_NOTIFY_LIST_PAGER + 2;
    //从活动详情进入图集列表页
    public static final int REQUEST_CODE_EVENT_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 6;
    //从圈子进入图集列表页
    public static final int REQUEST_CODE_TAG_RECOMMEND_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 7;
    //从圈子进入图集热门
    public static final int REQUEST_CODE_TAG_HOT_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 8;
    //从圈子进入图集最新
    public static final int REQUEST_CODE_TAG_NEW_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 9;
    public static final int REQUEST_CODE_TAG_USERPAGER_SELF_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 10;
    public static final int REQUEST_CODE_TAG_USERPAGER_LIKE_DETAIL_LIST_PAGER = REQUEST_CODE_CONTENT_PAGER + 11;
    public static final int REQUEST_CODE_TAG_BLOG_DETAIL_PAGER = REQUEST_CODE_CONTENT_PAGER + 12;

    /**
     * Launches clazz with the bundle as extras; a null class starts nothing. When a bundle is
     * given, FLAG_ACTIVITY_NEW_TASK is set for a "PushHandler" referer or an Application context,
     * because Android will not start an activity from a non-Activity context without that flag.
     */
    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        if (clazz == null) return;
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            // Example: a bundle with referer "PushHandler" launched from an Activity still gets
            // NEW_TASK; any other referer from an Activity gets no flag. setFlags replaces flags,
            // which loses nothing here because the intent is new.
            if (TextUtils.equals("PushHandler", bundle.getString(INTENT_KEY_REFERER)) || context instanceof Application)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Passes INTENT_EMPTY_FLAG, so the intent's own flags stay untouched when an Activity can be
     * found for the context.
     */
    public static void startActivity(Context from, Intent intent) {
        startActivity(from, intent, INTENT_EMPTY_FLAG);
    }

    /**
     * 跳转ACTIVITY
     *
     * @param from
     * @param intent
     * @param flags  跳转到TARGET的TYPE
     */
    public static void startActivity(Context from, Intent intent, int flags) {
        // A null context starts nothing and raises no error.
        if (null != from) {
            // The result of ViewLogUtils.findActivity decides which branch runs: launch from that
            // Activity, or fall back to the raw context with a new task.
            Activity fromActivity = ViewLogUtils.findActivity(from);
            if (null != fromActivity) {
                if (flags == INTENT_EMPTY_FLAG) {
                    fromActivity.startActivity(intent);
                } else {
                    // addFlags ORs the caller's flags into any flags already on the intent instead
                    // of replacing them.
                    intent.addFlags(flags);
                    fromActivity.startActivity(intent);
                }
            } else {
                // When no Activity is found, NEW_TASK is always added; for example, flags =
                // FLAG_ACTIVITY_CLEAR_TOP becomes NEW_TASK | CLEAR_TOP before the launch.
                if (flags == INTENT_EMPTY_FLAG)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                else
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
                from.startActivity(intent);
            }
        }
    }


    /**
     * Puts the url and a "title" extra and goes through the bundle launcher, so the push-referer
     * rule above does not apply here; the next overload adds the referer.
     */
    public static void startRemoteWebViewActivity(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString("title", title);
        startActivity(context, RemoteWebViewActivity.class, bundle);
    }

    public static void startRemoteWebViewActivity(Context context, String url, String title, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString("title", title);
        bundle.putString(INTENT_KEY_REFERER, referer);
        startActivity(context, RemoteWebViewActivity.class, bundle);
    }

    /**
     * This overload goes through the flag-aware startActivity(Context, Intent), so it gets
     * NEW_TASK whenever no Activity can be found for the context, whatever the referer.
     */
    public static void startWebViewActivity(Context context, String url) {
        startActivity(context, new TCIntentBuilder().append(INTENT_KEY_URL, url).append(WebViewActivity.class).build());
    }

    public static void startWebViewActivity(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString("title", title);
        startActivity(context, WebViewActivity.class, bundle);
    }

    /**
     * 带有referer的参数
     *
     * @param context
     * @param url
     * @param title
     * @param referer
     */
    public static void startWebViewActivity(Context context, String url, String title, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString("title", title);
        startActivity(context, WebViewActivity.class, bundle);
    }

    /**
     * 启动APP主页
     *
     * @param context
     * @param tabName
     * @param tagPageName
     * @param referer
     */
    public static void startMainActivity(Context context, String tabName, String tagPageName, String referer) {
        // Opens the main screen with a tab name and a tab page name; startActivityFromLogin uses
        // it with "message" or "mine" and an empty page name.
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_page_name", tagPageName);

        startActivity(context, MainActivity.class, bundle);
    }

    /**
     * 启动更多顶级摄影师推荐列表页
     *
     * @param activity
     * @param referer
     * @param type
     * @param siteId
     */
    public static void startRecommendUsersActivity(Activity activity, String referer, String type, String siteId) {
        // Only logged-in users reach the list; otherwise the login start screen opens with the
        // same referer.
        if (AccountManager.instance().isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_KEY_REFERER, referer);
            bundle.putString(INTENT_KEY_TYPE, type);
            // Example: when type equals getRecommendSiteType() and siteId is null or "", the
            // method returns without opening anything, not even the login screen; other types pass
            // siteId as given, even when empty.
            if (TextUtils.equals(type, RecommendPhotographersFragment.Companion.getRecommendSiteType()) && TextUtils.isEmpty(siteId)) {
                return;
            }
            bundle.putString("site_id", siteId);
            startActivity(activity, RecommendUserPageActivity.class, bundle);
        } else {
            startLoginStartActivity(activity, referer);
        }
    }

    /**
     * 启动APP主页
     *
     * @param context
     * @param tabName
     * @param tagPageName
     * @param topPostId
     * @param referer
     */
    public static void startMainActivity(Context context, String tabName, String tagPageName,
                                         String topPostId, String referer) {
        // Same as the four-argument form, plus a "top_post_id" extra; the next overload also adds
        // "wall_cat".
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_page_name", tagPageName);
        bundle.putString("top_post_id", topPostId);
        startActivity(context, MainActivity.class, bundle);
    }

    /**
     * 这里多了一个wallCat的标志
     *
     * @param context
     * @param tabName
     * @param tagPageName
     * @param topPostId
     * @param wallCat
     * @param referer
     */
    public static void startMainActivity(Context context, String tabName, String tagPageName,
                                         String topPostId, String wallCat, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_page_name", tagPageName);
        bundle.putString("top_post_id", topPostId);
        bundle.putString("wall_cat", wallCat);
        startActivity(context, MainActivity.class, bundle);
    }

    /**
     * The user page receives the id under the "userid" key.
     */
    public static void startUserPageActivity(Context context, String userid, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);

        bundle.putString("userid", userid);
        startActivity(context, UserPagerActivity.class, bundle);
    }

    public static void startBlogDetailActivity(Context context, String postid, PostCard post,
                                               String referer) {
        // Uses false for both flags, so the detail screen neither scrolls to comments nor opens
        // the input box.
        startBlogDetailActivity(context, postid, post, referer, false, false);
    }

    /**
     * 跳转到图集详情
     */
    public static void startBlogDetailActivity(Context context, String post_id, PostCard post, String from, boolean toComment, boolean popInput) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, from);
        // putSerializable stores the String object itself, so the detail screen can still read it
        // back with getString("postid").
        bundle.putSerializable("postid", post_id);

        // The card is optional; when it is null the "post" key is absent and the detail screen has
        // only the id.
        if (null != post) {
            bundle.putSerializable("post", post);
        }
        bundle.putBoolean(BlogDetailActivity.JUMP_TO_COMMENT_KEY, toComment);
        bundle.putBoolean(BlogDetailActivity.POP_INPUT_KEY, popInput);
        startActivity(context, BlogDetailActivity.class, bundle);
    }


    public static void startBlogDetailActivityFromCircle(Context context, String post_id, PostCard post,
                                                         String from, String tagId, boolean toComment,
                                                         boolean popInput) {
        Bundle bundle = new Bundle();
        // Identical to startBlogDetailActivity except for the extra "tag_id" key naming the circle
        // the user came from.
        bundle.putString("tag_id", tagId);
        bundle.putString(INTENT_KEY_REFERER, from);
        bundle.putSerializable("postid", post_id);

        if (null != post) {
            bundle.putSerializable("post", post);
        }
        bundle.putBoolean(BlogDetailActivity.JUMP_TO_COMMENT_KEY, toComment);
        bundle.putBoolean(BlogDetailActivity.POP_INPUT_KEY, popInput);
        startActivity(context, BlogDetailActivity.class, bundle);
    }

    /**
     * Wraps the one card in a list and builds the arguments with
     * UserWorkFilmListFragment.createArguments(userId, true, 0). fragment.getActivity() supplies
     * the context, so the fragment must be attached, and the result goes back to that fragment.
     */
    public static void startMusicAlbumActivityForResult(Fragment fragment, String userId,
                                                        String from, PostCard post,
                                                        String pageName, int requestCode) {
        ArrayList<PostCard> arrayList = new ArrayList<>();
        arrayList.add(post);
        Bundle arguments = UserWorkFilmListFragment.createArguments(userId, true, 0);
        fragment.startActivityForResult(MusicAlbumEventListActivity.buildIntent(fragment.getActivity(), arguments, arrayList, "fragment_event_film"), requestCode);
    }

    public static void startBlogDetailActivityForResult(Fragment fragment, String postid,
                                                        PostCard post, String tagId,
                                                        String referer, int requestCode,
                                                        boolean jumpToComment, boolean popInput) {
        // The intent is built directly, so no NEW_TASK logic applies; launching through the
        // fragment sends the result to the fragment's onActivityResult with requestCode.
        Intent intent = new Intent(fragment.getActivity(), BlogDetailActivity.class);
        Bundle bundle = new Bundle();


        bundle.putString("tag_id", tagId);
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putSerializable("postid", postid);

        if (null != post) {
            bundle.putSerializable("post", post);
        }
        bundle.putBoolean(BlogDetailActivity.JUMP_TO_COMMENT_KEY, jumpToComment);
        bundle.putBoolean(BlogDetailActivity.POP_INPUT_KEY, popInput);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFollowListActivityForAt(Fragment fragment, int requestCode) {
        if (AccountManager.instance().isLogin()) {
            // When logged in, opens the follow list with type 4 and the current user's id, and
            // returns the result to the fragment.
            fragment.startActivityForResult(new TCIntentBuilder().append(INTENT_KEY_TYPE, 4).append("id", AccountManager.instance().getUserId()).append(FollowListActivity.class).build(), requestCode);
        } else {
            // A detached fragment gets nothing. The login prompt appears only when the fragment
            // implements PageRefer, whose page name becomes the referer; otherwise the call
            // silently does nothing.
            if (fragment.getActivity() == null) return;
            if (fragment instanceof PageRefer) {
                startLoginStartActivity(fragment.getActivity(), ((PageRefer) fragment).getPageName());
            }
        }

    }

    public static void startFollowListActivity(Context context, String userid, int type, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putInt(INTENT_KEY_TYPE, type);
        // A null or empty userid returns before anything is launched, even though the bundle is
        // already filled.
        if (TextUtils.isEmpty(userid)) return;
        bundle.putString("id", userid);
        startActivity(context, FollowListActivity.class, bundle);
    }

    /**
     * Always sets NEW_TASK and starts from the context directly, so it works from a service or
     * Application context; the empty-userid check is the same as above.
     */
    public static void startFollowListActivityForNewTask(Context context, String userid, int type, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putInt(INTENT_KEY_TYPE, type);
        if (TextUtils.isEmpty(userid)) return;
        bundle.putString("id", userid);
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 消息列表
     *
     * @param context
     * @param referer
     */
    public static void startNotifyListActivity(Context context, String referer) {
        // Opens the notification list with only the referer.
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        startActivity(context, NotifyListActivity.class, bundle);
    }


    /**
     * 启动图片编辑
     *
     * @param context
     * @param param
     */
    public static void startPhotoEditActivity(Context context, PhotoSelectedPram param, String referer) {
        // The selection travels as a Serializable under "photo_selected_pram", so
        // PhotoSelectedPram and its contents must be serializable.
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putSerializable("photo_selected_pram", param);
        startActivity(context, PhotoEditActivity.class, bundle);
    }


    /**
     * 创建图集或者选择音乐
     */
    public static void startCreateBlogOrSelectMusicWithEvent(PhotoSelectedPram param, PageRefer from,
                                                             boolean fromEvent, Boolean isEventList, Boolean isTag) {
        // param.selectPhotoList must be non-null; its size is only used as the photo count in the
        // enterEdit log below.
        final int photo_cnt = param.selectPhotoList.size();
        Intent intent = PhotoCreatePublishActivity.factory.createIntent(from, param);
        // from supplies both the context used to launch and the page name used in both log calls,
        // and the logs are written after the launch.
        from.getActivityContext().startActivity(intent);

        // The page name is passed as both arguments of the click log.
        ButtonClickLogHelper.clickEnterPageEdit(from.getPageName(), from.getPageName());//增加事件
        PublishLogHelper.enterEdit(
                from.getPageName(),
                photo_cnt,
                fromEvent,
                isEventList,
                isTag,
                param.clickAdjustment,
                param.useAdjustment
        );
    }


    /**
     * 选择音乐
     *
     * @param context
     * @param prams
     * @param referer
     */
    public static void startSelectMusicActivity(Context context, PhotoSelectedPram prams, String referer) {
        // Calls context.startActivity directly without adding NEW_TASK, so the context should be
        // an Activity.
        context.startActivity(SelectMusicActivity.createIntent(context, NormalSelectMusicFragment.createArguments(prams, referer)));
    }


    /**
     * 登陆界面
     *
     * @param context
     * @param referer
     */
    public static void startLoginStartActivity(Context context, String referer) {
        // A null context falls back to AppUtils.getTopActivity(); if that is also null, the login
        // screen is simply not shown.
        if (context == null) {
            context = AppUtils.getTopActivity();
            if (context == null)
                return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        startActivity(context, LoginStartActivity.class, bundle);
    }

    /**
     * Carries the operate type and optional post id that startActivityFromLogin reads back after
     * login. postid is stored only when non-empty, so a "tabbar_main" type without it makes
     * startActivityFromLogin return false.
     */
    public static void startLoginStartActivity(Context context, String referer, String type, String postId) {
        if (context == null) {
            context = AppUtils.getTopActivity();
            if (context == null)
                return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString(INTENT_KEY_LOGIN_OPERATE_TYPE, type);
        if (!TextUtils.isEmpty(postId)) {
            bundle.putString("postid", postId);
        }
        bundle.putString(INTENT_KEY_REFERER, referer);
        startActivity(context, LoginStartActivity.class, bundle);
    }

    /**
     * No null fallback here; the Activity itself receives the result under requestCode.
     */
    public static void startLoginStartActivityForResult(Activity context, String referer, int requestCode) {
        Intent intent = new Intent(context, LoginStartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds for_finish = true for the login screen to read; it is a plain launch, so no result
     * comes back.
     */
    public static void startLoginStartActivityForFinish(Activity context, String referer) {
        Intent intent = new Intent(context, LoginStartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putBoolean(INTENT_KEY_FOR_FINISH, true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the Activity variant, but the result goes to the fragment, which must be attached
     * because getActivity() is the intent context.
     */
    public static void startLoginStartActivityForResult(Fragment fragment, String referer, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), LoginStartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens LoginActivity rather than LoginStartActivity, returning the result to the given
     * Activity.
     */
    public static void startLoginActivityForResult(Activity context, int requestCode, String referer) {
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The intent uses parentActivity as its context but is launched through the fragment, so the
     * result reaches the fragment's onActivityResult.
     */
    public static void startLoginActivityForResult(Activity parentActivity, Fragment fragment, int requestCode, String referer) {
        Intent intent = new Intent(parentActivity, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Opens the QQ binding screen for a result delivered to the calling Activity.
     */
    public static void startBindQQForResult(Activity context, int requestCode, String referer) {
        Intent intent = new Intent(context, BindQQActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens phone binding in the third-party binding mode chosen by
     * LoginUIView.getTYPE_BIND_THIRD_PART().
     */
    public static void startBindPhoneNumberActivityForThirdPard(Activity activity) {
        activity.startActivity(BindPhoneNumberActivity.createIntent(activity, LoginUIView.getTYPE_BIND_THIRD_PART()));
    }

    /**
     * 热门摄影师
     */
    public static void startHotUsersActivity(Context context, String hotday, String referer) {
        // The hot-users list receives its period argument under "hotday".
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString("hotday", hotday);
        startActivity(context, HotUsersActivity.class, bundle);
    }

    /**
     * A null context is a no-op. The action is set only when non-empty; otherwise EvviDexService
     * receives an intent with a null action and only the referer.
     */
    public static void startEvviDexServicee(Context context, String referer, String action) {
        if (null == context) return;
        Intent intent = new Intent(context, EvviDexService.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * 下载APK Service
     */
    public static void startDownloadApkService(Context context, String url, String saveName) {
        // Unlike the video variant, startService is not wrapped in try/catch here, so any
        // exception it throws reaches the caller.
        Intent intent = new Intent(context, EvviDexService.class);
        intent.setAction(ACTION_DOWNLOAD_NEW_APK);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString(INTENT_KEY_NAME, saveName);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * 下载视频 Service
     *
     * @param context
     * @param url
     * @param type
     * @param saveName
     * @param savePath 路径
     */
    public static void startDownloadVideoService(Context context, String url, String type, String saveName, String savePath) {
        // Delegates with a null entry, so no "position" extra is added.
        startDownloadVideoService(context, url, type, saveName, savePath, null);
    }

    public static void startDownloadVideoService(Context context, String url, String type, String saveName, String savePath, DownloadVideoEntry entry) {
        Intent intent = new Intent(context, EvviDexService.class);
        // The constant is declared further down, which is fine because static final String
        // constants are resolved at compile time.
        intent.setAction(ACTION_DOWNLOAD_VIDEO);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_URL, url);
        bundle.putString(INTENT_KEY_TYPE, type);
        bundle.putString(INTENT_KEY_NAME, saveName);
        bundle.putString(INTENT_KEY_SAVE_PATH, savePath);
        if (entry != null) {
            // The download entry is stored under INTENT_KEY_POSITION ("position") and must be
            // Serializable.
            bundle.putSerializable(INTENT_KEY_POSITION, entry);
        }
        intent.putExtras(bundle);
        // startService can throw, for example IllegalStateException when the app may not start a
        // background service; the throwable is logged and swallowed, so the caller continues but
        // no download starts.
        try {
            context.startService(intent);
        } catch (Throwable throwable) {
            LogFacade.customThrowableLog("startServiceFail", "startDownloadVideoService fail", throwable);
        }
    }

    /**
     * The action strings from here on, like the download-video action, are set on EvviDexService
     * intents so the service can tell its download tasks apart.
     */
    public static final String ACTION_DOWNLOAD_VIDEO = "android.intent.action.DOWNLOAD_VIDEO";
    public static final String ACTION_DOWNLOAD_FILTER_LOOKUP_TABLE = "android.intent.action.DOWNLOAD_FILTER_LOOKUP_TABLE";
    public static final String ACTION_DOWNLOAD_FILTER_WATER_COLOR = "android.intent.action.DOWNLOAD_FILTER_WATER_COLOR";
    public static final String ACTION_DOWNLOAD_FILTER_SKY_ANIMATION = "android.intent.action.DOWNLOAD_FILTER_SKY_ANIMATION";
    public static final String INTENT_KEY_REFER_CONTENT_ID = "refer_content_id";

    /**
     * 启动上传图片服务
     *
     * @param context
     * @param entity
     * @param pram
     * @param referer
     */
    public static void startUploadService(Context context, PicBlogEntity entity, PicBlogSharePram pram, String referer) {
        // Starts UploadService with the create action, carrying the entity and the share
        // parameters.
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_SERVICE_CREATE_BLOG);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        // The entity goes under INTENT_KEY_DATA and the share parameters under
        // INTENT_KEY_SHARE_PRM; both must be Serializable for the bundle to hold them.
        bundle.putSerializable(INTENT_KEY_DATA, entity);
        bundle.putSerializable(INTENT_KEY_SHARE_PRM, pram);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static void startUploadService(Context context, boolean isSuccess) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_SERVICE_RELOAD_BLOG);
        Bundle bundle = new Bundle();
        // The success flag is put straight on the intent; the bundle below is empty, so putExtras
        // adds nothing.
        intent.putExtra(INTENT_KEY_DATA, isSuccess);
        intent.putExtras(bundle);
        context.startService(intent);
    }


    public static void registerReceiverForUserPager(Context context, BroadcastReceiver receiver) {
        // The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
        // through that manager, and it must later be unregistered through the same manager.
        LocalBroadcastManager boardcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentUtils.ACTION_DELETE_BLOG);
        filter.addAction(IntentUtils.ACTION_EDIT_BLOG);
        filter.addAction(ACTION_RELOAD_MINE_BLOG);
        filter.addAction(IntentUtils.ACTION_RELOAD_MINE_SITE);
        boardcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 解析跳转参数，支持从登陆界面直接进入主页,需要的参数有：
     * 1. referer
     * 2. login_operate_type
     *
     * @param context
     * @param arguments
     * @return
     */
    public static boolean startActivityFromLogin(Context context, Bundle arguments) {

        // Returns true only when a destination was handled, so the caller can fall back to its own
        // behavior on false.
        if (arguments == null || context == null) return false;

        String referer = arguments.getString(IntentUtils.INTENT_KEY_REFERER);
        String type = arguments.getString(IntentUtils.INTENT_KEY_LOGIN_OPERATE_TYPE);
        // The empty check also guards against null, since a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(type)) return false;
        switch (type) {

            // The publish type starts no screen; it posts ShowFlag(true) on the default EventBus
            // for subscribers to act on, then logs enterRelease with "", 0 and false.
            case IntentUtils.LOGIN_OPERATE_TYPE_TABBAR_PUBLISH:
                //发布
                EventBus.getDefault().post(new ShowFlag(true));
                PublishLogHelper.enterRelease(referer, "", 0, false);
                break;
            case IntentUtils.LOGIN_OPERATE_TYPE_TABBAR_MESSAGE:
                //消息（通知）列表
                IntentUtils.startMainActivity(context, "message", "", referer);
                break;
            case IntentUtils.LOGIN_OPERATE_TYPE_TABBAR_MAIN:
                // Example: type "tabbar_main" with postid "123" opens blog detail with a null
                // card; without a postid the method returns false and nothing opens.
                String postid = arguments.getString("postid");
                if (TextUtils.isEmpty(postid)) return false;
                //图集详情
                IntentUtils.startBlogDetailActivity(context, postid, null, referer);
                break;
            case IntentUtils.LOGIN_OPERATE_TYPE_TABBAR_MINE:
                //我的
                IntentUtils.startMainActivity(context, "mine", "", referer);
                break;
            case LOGIN_OPERATE_TYPE_TABBAR_REVIEW:
                // createIntent is given no context, so setClass supplies the component before the
                // launch.
                Intent postIntent = DynamicActivity.createIntent(referer, "");
                postIntent.setClass(context, DynamicActivity.class);
                context.startActivity(postIntent);
                break;
            default:
                return false;

        }
        // Reaching this point means one of the four launching cases or the publish case ran.
        return true;
    }

    /**
     * 跳转到反馈页
     *
     * @param context
     */
    public static void startRNFeedbackActivity(Context context) {
        // For PageLifecycle contexts, both storage permissions are checked through
        // TCPermissionDelegate and the feedback page opens only when they are granted; a denial
        // opens nothing. Any other context opens the page without a permission check.
        if (context instanceof PageLifecycle) {
            TCPermissionDelegate.doubleCheckPermissionByLifecycle(((PageLifecycle) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, granted -> {
                if (granted) {
                    IntentUtils.startActivity(context, new Intent(context, RNFeedbackActivity.class));
                }
                // The callback result is not used by anything shown here; returning null just
                // completes the lambda.
                return null;
            });
        } else {
            IntentUtils.startActivity(context, new Intent(context, RNFeedbackActivity.class));
        }
    }


    public static void startLargeImageActivity(Context context, Post post, String refer) {
        // Copies the post's fields into a BasicPostInfo for the large-photo screen. post.getSite()
        // must be non-null, and context must be an Activity because of the cast below.
        BasicPostInfo postInfo = new BasicPostInfo();
        postInfo.setTitle(post.getTitle());
        postInfo.setAuthor(post.getSite().name);
        postInfo.setAuthorId(post.getSite().site_id);
        postInfo.setAvatar(post.getSite().getIcon());
        postInfo.setPostId(post.getPost_id());
        postInfo.setRecommend(post.recommend);
        String content = post.getContent();
        // A null body becomes "", so the target never receives null content.
        postInfo.setPostContent(content == null ? "" : content);
        // Any type other than "text", including null, is mapped to "photo"; for example "video"
        // becomes "photo".
        postInfo.setType(!TextUtils.equals(post.getType(), "text") ? "photo" : "text");
        // The images are copied into a new ArrayList, so later changes to the post's list do not
        // reach postInfo; post.getImages() must not be null.
        postInfo.setImages(new ArrayList<>(post.getImages()));

        context.startActivity(PublishLargePhotoActivity.createIntent((Activity) context, postInfo, refer));
    }

    /**
     * Opens the profile editor for a result returned to the fragment, which must be attached.
     */
    public static void startUserInfoActivityForResult(Fragment fragment, String referer, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The same screen opened from an Activity with a plain launch, so no result comes back.
     */
    public static void startUserInfoActivity(Activity context, String referer) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * This overload passes the whole post under "post"; the next one passes only its id under
     * "post_id", not the "postid" key used by blog detail.
     */
    public static void startRewardActivity(Context context, Post post, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putSerializable("post", post);

        startActivity(context, RewardActivity.class, bundle);
    }

    public static void startRewardActivity(Context context, String postId, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putString("post_id", postId);

        startActivity(context, RewardActivity.class, bundle);
    }

    /**
     * The preview receives the image list and the starting index under "current_position"; the
     * index is not checked against the list size here.
     */
    public static void startImagePreViewActivity(Context context, ArrayList<String> list, int position, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putStringArrayList("image_list", list);
        bundle.putInt("current_position", position);

        startActivity(context, ImagePreviewActivity.class, bundle);
    }


    /**
     * The card travels under "post_card", a key distinct from the "post" key used by blog detail.
     */
    public static void startDisplayMusicBlogActivity(Context context, PostCard postCard, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_REFERER, referer);
        bundle.putSerializable("post_card", postCard);

        startActivity(context, MusicBlogDisplayActivity.class, bundle);
    }

    public static void startVerifyWebActivity(Activity activity) {
        // Reuses the titled web view launcher with the verification URL from Urls and a fixed page
        // title.
        startWebViewActivity(activity, Urls.VERIFICATION_APPLY, "图虫认证");
    }

    /**
     * Only Activity and Fragment lifecycles start anything; any other PageLifecycle implementation
     * silently starts nothing, and a Fragment must be attached for its startActivity to work.
     */
    public static void startActivityFromLifecycle(PageLifecycle pageLifecycle, Intent intent) {
        if (pageLifecycle instanceof Activity) {
            ((Activity) pageLifecycle).startActivity(intent);
        } else if (pageLifecycle instanceof Fragment) {
            ((Fragment) pageLifecycle).startActivity(intent);
        }
    }

    public static void startPublishFilterActivity(BaseActivity activity, PhotoSelectedPram pram) {
        // Delegates with mustCreate false, so the intent keeps whatever flags createIntent set.
        startPublishFilterActivity(activity, pram, false);
    }

    public static void startPublishFilterActivity(BaseActivity activity, PhotoSelectedPram pram, boolean mustCreate) {
        // The filter pager opens only when the device supports GLES 2 and FilterLookupManager has
        // usable filters; otherwise the flow skips straight to create or publish with all event
        // flags false, with the activity used as the PageRefer.
        if (GpuImageAdjuster.isGles2Supported(activity) && FilterLookupManager.obtain().hasUsableFilters()) {
            Intent intent = FilterPhotoPagerActivity.createIntent(activity, pram);
            if (mustCreate) {
                // setFlags replaces any flags createIntent may have set, leaving only
                // FLAG_ACTIVITY_SINGLE_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivity(intent);
        } else {
            startCreateBlogOrSelectMusicWithEvent(pram, activity, false, false, false);
        }
    }

    /**
     * A null activity is a no-op. Only tagType "event" with a subType other than "topic" opens the
     * event page; for example ("event", "topic") and a null tagType both open the tag page.
     */
    public static void startCircleOrEventActivity(Activity activity, String circleId, String tagType, String subType, String title, String enterFrom) {
        if (activity == null) {
            return;
        }
        if (TextUtils.equals(tagType, "event") && !TextUtils.equals(subType, "topic")) { //活动情况的跳转
            Intent intent = EventPageActivity.createIntent(circleId, title, enterFrom);
            intent.setClass(activity, EventPageActivity.class);
            activity.startActivity(intent);
        } else {    //不是活动的情况下   不知道的也按照圈子处理
            Intent intent = TagPageActivity.createIntent(circleId, title, enterFrom);
            intent.setClass(activity, TagPageActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The default is the opposite of the overload above: only "topic" opens the tag page, while
     * "event", null or any other type opens the event page, so unknown types land on different
     * screens depending on the overload used.
     */
    public static void startCircleOrEventActivity(Activity context, String id, String tagType, String title, String refer) {
        if (context == null) {
            return;
        }
        if (TextUtils.equals(tagType, "topic")) {
            Intent tagIntent = TagPageActivity.createIntent(id, title, refer);
            tagIntent.setClass(context, TagPageActivity.class);
            context.startActivity(tagIntent);
        } else {
            Intent eventIntent = EventPageActivity.createIntent(id, title, refer);
            eventIntent.setClass(context, EventPageActivity.class);
            context.startActivity(eventIntent);
        }
    }
}
