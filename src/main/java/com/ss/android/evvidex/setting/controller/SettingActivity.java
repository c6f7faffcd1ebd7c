/*
 * Runs the settings page: it shows the account's avatar and name, measures and clears on-disk
 * caches, opens the other settings and web pages, and saves preference switches. Cache sizing and
 * clearing run off the main thread and report back through the WeakHandler, whose handleMsg
 * updates the views on the main looper. Most switches call a server API first and write the local
 * setting only in its success callback; the video auto-play switch writes locally at once. The
 * third-party sync switch either toggles the bind state directly or starts an auth flow that
 * returns through ToutiaoAuthListener.onContinue, continueAuth and onBindResult. onCreate
 * registers with EventBus and onDestroy unregisters, so any EmptyBean event posted in between
 * closes the page.
 */
package com.ss.android.evvidex.setting.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.bytedance.bdtracker.ToutiaoSyncLogger;
import com.bytedance.bdtracker.FeedbackListFetcher;
import com.bytedance.bdtracker.SettingsHttpApi;
import com.bytedance.bdtracker.EmptyBean;
import com.bytedance.bdtracker.FeatureFlags;
import com.bytedance.bdtracker.DeviceIdReporter;
import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.LocalSyncController;
import com.bytedance.bdtracker.LorriRenApi;
import com.bytedance.bdtracker.MainRequests;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.tea.common.applog.AppLog;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountDbOpenInfo;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AccountRedDotInfo;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.AppTipInfo;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper;
import com.ss.android.evvidex.common.app.WebViewActivity;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.EvviDexNetworkUtils;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.SwitchView;
import com.ss.android.evvidex.dynamic.controller.NotifySettingActivity;
import com.ss.android.evvidex.lorriren.agent.BindLorriRenInfo;
import com.ss.android.evvidex.main.model.CheckVersionResultModel;
import com.ss.android.evvidex.main.model.VersionModel;
import com.ss.android.evvidex.reward.model.RewardOderResultModel;
import com.ss.android.evvidex.splash.controller.SplashActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.extension.ViewKt;
import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.social.BdOpenHelper;
import platform.social.SocialHelper;
import platform.social.auth.AuthAction;
import platform.social.auth.AuthPlatform;
import platform.social.auth.DefaultAuthListener;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The page name passed to getPageName() is "page_setting"; the sync logger calls below pass the
 * same literal.
 */
@PageName("page_setting")
public class SettingActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * What codes handleMsg switches on; onDestroy removes only msgCacheSizeLoaded and
     * msgCacheCleared, so a queued msgLogout is not removed there.
     */
    private final int msgCacheSizeLoaded = 1002;
    private final int msgCacheCleared = 1003;
    private final int msgLogout = 1005;

    /**
     * Request code for UserInfoActivity; onActivityResult refreshes the name and avatar only when
     * this code comes back with RESULT_OK.
     */
    private final int requestUserInfo = 10001;
    /**
     * Bundle key under which the cache thread puts the summed size and handleMsg reads it back.
     */
    private final String cacheSizeKey = "cache_filesize";
    private ImageView avatarView;
    private TextView userNameView;
    private TextView cacheSizeView;
    private View clearCacheLoadingView;
    /**
     * Returned by onBackPressed through setResult; it stays 0 (RESULT_CANCELED) unless the profile
     * page came back with RESULT_OK.
     */
    private int resultCode = 0;

    private String userId;
    private String userName;
    private String avatarUrl;
    /**
     * Bound to the main looper, so handleMsg runs on the UI thread even for messages sent from the
     * cache thread or the io scheduler.
     */
    protected Handler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Written by the cache-size thread and reset to 0 after a clear; onClick reads it to decide
     * whether a clear is worth starting.
     */
    private double cacheSize = 0;
    private final int dialogRequestCode = 10000;
    private TextView feedbackStateView = null;
    private BindLorriRenInfo lorriRenInfo;
    private SwitchView ttOauthSwitch;
    /**
     * Bind state for the third-party sync switch: read from the account's open info in onCreate
     * and set to true in onBindResult after a successful bind.
     */
    private boolean ttBound;
    private TextView privacyRedDotView = null;
    private TextView oauthRedDotView = null;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case msgCacheSizeLoaded:
                double receiveSize = msg.getData().getDouble(cacheSizeKey);
                // The raw sum from the worker thread is formatted by FileUtil.formatDouble before
                // it is put into the set_clear_cachesize string.
                double formattedSize = FileUtil.formatDouble(receiveSize);
                cacheSizeView.setText(getString(R.string.set_clear_cachesize, String.valueOf(formattedSize)));
                clearCacheLoadingView.setVisibility(View.GONE);
                break;
            case msgCacheCleared:
                clearCacheLoadingView.setVisibility(View.GONE);
                // Resetting to 0 makes a second tap on the clear row show the nothing-to-clear
                // toast instead of clearing again.
                cacheSize = 0;
                ToastUtils.show(getString(R.string.set_clearcache_success));
                cacheSizeView.setText(getString(R.string.set_clear_cachesize, String.valueOf(0)));
                break;
            case msgLogout:
                // Reached 200 ms after the logout tap: every activity except the splash screen is
                // finished, and the splash screen is started again.
                AppUtils.finishAllExceptSplash();
                SplashActivity.start(this, getPageName());
                break;
        }
    }

    /**
     * Builds the intent from the application context, so callers need no Activity; the caller's
     * referer travels as the "referer" extra.
     */
    public static Intent createIntent(String referer) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        intent.setClass(EvviDexApplication.instance().getApplicationContext(), SettingActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.page_title)).setText("设置");
        /*
         * debug
         */
        if (FeatureFlags.DEBUG) {
            TextView tv = (TextView) findViewById(R.id.right_btn);
            tv.setText("调试");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SettingActivity.this, DebugSettingActivity.class);
                    startActivity(i);
                }
            });
        }
        avatarView = (ImageView) findViewById(R.id.set_user_avatar);
        userNameView = (TextView) findViewById(R.id.set_user_name);
        cacheSizeView = (TextView) findViewById(R.id.set_cachesize);
        clearCacheLoadingView = findViewById(R.id.set_clearcache_loading);

        {
            feedbackStateView = (TextView) findViewById(R.id.feedback_state);
        }

        privacyRedDotView = (TextView) findViewById(R.id.tv_privacy_view_red_dot);

        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.set_userinfo).setOnClickListener(this);
        findViewById(R.id.set_clear_cache).setOnClickListener(this);
        findViewById(R.id.set_msg_setting).setOnClickListener(this);
        findViewById(R.id.set_wallpaper).setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        findViewById(R.id.set_video).setOnClickListener(this);
        findViewById(R.id.set_shared).setOnClickListener(this);
        // The row is hidden on that channel but still gets its click listener below, so only
        // visibility keeps the version check out of reach.
        if (AppUtils.isGoogleChannel()) {
            findViewById(R.id.set_check_version).setVisibility(View.GONE);
        }
        findViewById(R.id.set_check_version).setOnClickListener(this);
        findViewById(R.id.set_login_exit).setOnClickListener(this);

        findViewById(R.id.set_conversation).setOnClickListener(this);
        findViewById(R.id.set_mng_blacklist).setOnClickListener(this);
        findViewById(R.id.tuku_terms_view).setOnClickListener(this);
        findViewById(R.id.user_terms_view).setOnClickListener(this);
        // noDoubleClick wraps this view's clicks so that the handler gets the click as a Void; the
        // handler builds the web page query and opens it through openFreeDataFlow.
        ViewKt.noDoubleClick(findViewById(R.id.set_no_network_traffic), new Action1() {
            @Override
            public void call(Object o) {
                openNoTrafficPage((Void) o);
            }

            void openNoTrafficPage(Void v) {
                // Optional parameters are left out when empty. For example, device id 123 and
                // carrier code 2 give the query
                // enter_type=1&device_id=123&app_name=evvidex&carrier=2&no_more=1&LOAD_URL_BY_SELF=1,
                // with the constant's value in place of LOAD_URL_BY_SELF.
                final StringBuilder url = new StringBuilder();
                url.append("https://i.service.example/activity/carrier_flow/redirect/?");
                url.append("enter_type=1");
                final String deviceId = EvviDexDeviceHelper.instance().getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    url.append("&").append("device_id=").append(deviceId);
                }
                url.append("&").append("app_name=").append("evvidex");
                // Only a positive carrier code is added; zero or a negative code leaves the
                // carrier parameter out.
                final int carrierCode = EvviDexNetworkUtils.getCarrierCode(EvviDexApplication.instance());
                if (carrierCode > 0) {
                    url.append("&").append("carrier=").append(carrierCode);
                }
                url.append("&").append("no_more=1");
                url.append("&").append(WebViewActivity.LOAD_URL_BY_SELF).append("=1");
                final String title = getResources().getString(R.string.title_no_network_traffic);
                openFreeDataFlow(url.toString(), title);
            }
        });
        findViewById(R.id.ll_privacy_agreement).setOnClickListener(this);
        // Extra info holds per-account flags: whether video auto-play is on, whether the reward
        // row is visible and the reward state.
        AccountManager manager = AccountManager.instance();
        AccountExtraInfo extraInfo = manager.getExtraInfo();
        // 视频自动播放
        SwitchView videoAutoPlaySwitch = (SwitchView) findViewById(R.id.video_auto_play_switch);
        // The listener is attached before setOpened, so whatever setOpened reports to its listener
        // goes to videoAutoPlayListener.
        videoAutoPlaySwitch.setOnStateChangedListener(videoAutoPlayListener);
        videoAutoPlaySwitch.setOpened(extraInfo.videoAutoPlayOpen);

        // 我的赞赏开关
        View rewardLayout = findViewById(R.id.user_reward_setting_layout);
        // The reward row and its listener are set up only when the account says the row is
        // visible; otherwise the switch has no listener from this page.
        if (extraInfo.rewardSwitchVisible) {
            rewardLayout.setVisibility(View.VISIBLE);
            SwitchView rewardSwitch = (SwitchView) findViewById(R.id.set_reward_switch);
            rewardSwitch.setOnStateChangedListener(rewardSwitchListener);
            rewardSwitch.setOpened(extraInfo.rewardState);
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
        // 相册入口开关
        SwitchView albumEntranceSwitch = findViewById(R.id.set_evvidex_album_entrance_switch);
        albumEntranceSwitch.setOnStateChangedListener(albumEntranceListener);
        albumEntranceSwitch.setOpened(AppSettingManager.instance().getDisplayLorriren());
        AppSettingManager settingManager = AppSettingManager.instance();
        AppTipInfo appTipInfo = settingManager.getAppTipInfo();
        AccountDbOpenInfo dbOpenInfo = AccountManager.instance().getDbOpenInfo();
        // Cached here so the switch listener can choose between toggling the bind and starting
        // auth without reading the account again.
        ttBound = dbOpenInfo.isBind;
        // 头条同步
        RelativeLayout ttOauthLayout = findViewById(R.id.rl_tt_oauth_layout);
        // When the sync feature is off, the switch, its listener and oauthRedDotView are never
        // assigned, and the whole row is hidden.
        if (AppSettingManager.instance().getShowSyncToToutiaoFun()) {
            ttOauthLayout.setVisibility(View.VISIBLE);
            ttOauthSwitch = findViewById(R.id.sv_tt_oauth_switch);
            ttOauthSwitch.setOpened(dbOpenInfo.switchButtonShow);
            // Each toggle logs the new state, then either updates the bind or starts auth, and
            // finally clears the tip dot.
            ttOauthSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    ToutiaoSyncLogger.logSwitchState(true);
                    // ttBound starts from the state when the page opened and is set once a bind
                    // on this page succeeds.
                    if (ttBound) {
                        setThirdPartyBind(true);
                    } else {
                        //未绑定
                        ttOauthSwitch.setOpened(false);
                        ToutiaoAuthListener listener = new ToutiaoAuthListener();
                        // Auth goes through the BdOpen platform with a fresh ToutiaoAuthListener;
                        // the listener's onContinue hands the returned content to continueAuth.
                        AuthAction authAction = new AuthAction.Builder(SettingActivity.this).platform(AuthPlatform.BdOpen).listener(listener).build();
                        authAction.doAuth();
                    }
                    clearOauthDot();
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    ToutiaoSyncLogger.logSwitchState(false);
                    if (ttBound) {
                        setThirdPartyBind(false);
                    }
                    clearOauthDot();
                }
            });

            oauthRedDotView = findViewById(R.id.tv_oauth_switch_red_dot);
            // The dot shows only while the switch is off and the stored tip flag asks for it;
            // clearOauthDot hides it on the first toggle.
            if (!dbOpenInfo.switchButtonShow && appTipInfo.showAuthSyncToToutiaoDot && AppSettingManager.instance().getShowSyncToToutiaoFun()) {
                oauthRedDotView.setVisibility(View.VISIBLE);
            } else {
                oauthRedDotView.setVisibility(View.GONE);
            }
        } else ttOauthLayout.setVisibility(View.GONE);


        // The privacy red dot follows the stored tip flag; the privacy row click clears both the
        // flag and the dot.
        if (appTipInfo.showPrivacyAgreement) {
            privacyRedDotView.setVisibility(View.VISIBLE);
        } else {
            privacyRedDotView.setVisibility(View.GONE);
        }
        View verificationView = findViewById(R.id.set_apply_verification);
        // The verification row is shown or hidden from a stored setting, and its click is handled
        // in onClick.
        verificationView.setVisibility(AppSettingManager.instance().getVerificationApply() ? View.VISIBLE : View.GONE);
        verificationView.setOnClickListener(this);
        // Starts the cache-size thread and fills the user views; then asks the server whether the
        // album entrance should appear.
        refreshUserAndCache();
        loadLorriRenInfo();
    }

    /**
     * Called only from the sync switch listener, which exists only when the sync row is shown, so
     * oauthRedDotView has been assigned. The flag is written back through modifyAppTip so the dot
     * stays gone on later visits.
     */
    private void clearOauthDot() {
        AppSettingManager settingManager = AppSettingManager.instance();
        AppTipInfo appTipInfo = settingManager.getAppTipInfo();
        if (appTipInfo.showAuthSyncToToutiaoDot) {
            oauthRedDotView.setVisibility(View.GONE);
            appTipInfo.showAuthSyncToToutiaoDot = false;
            settingManager.modifyAppTip(appTipInfo);
        }
    }


    @Override
    public int getViewLayout() {
        return R.layout.setting_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == requestUserInfo) {
            this.resultCode = RESULT_OK;
            userName = AccountManager.instance().getUserName();
            userNameView.setText(userName);
            // The avatar is reloaded only when the stored icon URL differs from the one shown; a
            // changed name is always written into the view.
            if (!TextUtils.equals(avatarUrl, AccountManager.instance().getIcon())) {
                avatarUrl = AccountManager.instance().getIcon();
                if (avatarView != null) {
                    ImageLoaderUtils.displayImage(SettingActivity.this, avatarUrl, avatarView,
                            R.drawable.all_head64);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the page, so the feedback count is fetched again; the badge
        // itself is drawn by the AccountRedDotInfo observer set up in addObservers.
        FeedbackListFetcher.fetchFeedbackCount(SettingActivity.this);
    }

    /**
     * The loading view stays visible until handleMsg receives msgCacheSizeLoaded. The user fields
     * are read and shown right away, while the size is computed on a plain thread.
     */
    private void refreshUserAndCache() {
        clearCacheLoadingView.setVisibility(View.VISIBLE);
        Runnable calculateCacheTask = new Runnable() {
            public void run() {
                double picCacheSize = FileUtil.getFileOrFilesSize(ImageLoaderUtils.getDiskCacheDir());
                double uploadCacheSize = FileUtil.getFileOrFilesSize(AppUtils.getUploadDirPath());
                double shareCacheSize = FileUtil.getFileOrFilesSize(AppUtils.getLargeImageCachePath());
                // The total is the sum of the image disk cache, the upload folder and the
                // large-image cache; for example 1.5 + 0.25 + 0 gives 1.75, which handleMsg passes
                // to FileUtil.formatDouble.
                cacheSize = picCacheSize + uploadCacheSize + shareCacheSize;
                Message msg = handler.obtainMessage();
                msg.what = msgCacheSizeLoaded;
                Bundle bundle = new Bundle();
                bundle.putDouble(cacheSizeKey, cacheSize);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        // The thread is not tracked or cancelled; onDestroy drops its message if it has not been
        // handled yet.
        Thread t = new Thread(calculateCacheTask);
        t.start();
        userId = AccountManager.instance().getUserId();
        avatarUrl = AccountManager.instance().getIcon();
        userName = AccountManager.instance().getUserName();
        ImageLoaderUtils.displayImage(SettingActivity.this, avatarUrl, avatarView,
                R.drawable.all_head64);
        userNameView.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.set_userinfo:
                Intent userIntent = new Intent(SettingActivity.this, UserInfoActivity.class);
                startActivityForResult(userIntent, requestUserInfo);
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.set_clear_cache: {
                // The size must have been computed and found above zero; before the thread
                // reports, cacheSize is 0, so an early tap only shows the nothing-to-clear toast.
                if (cacheSize > 0) {
                    clearCacheLoadingView.setVisibility(View.VISIBLE);
                    clearCache();
                } else {
                    ToastUtils.show(getString(R.string.set_clear_undo));
                }

            }
            break;
            case R.id.set_msg_setting:
                startActivity(new Intent(SettingActivity.this, NotifySettingActivity.class));
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.set_wallpaper:
                startActivity(WallpaperFuncActivity.createIntent(SettingActivity.this, userId));
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.set_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.set_check_version: {
                // With no connection nothing happens and no toast is shown; versionCheckHandler
                // handles the response.
                if (Utils.isConnected(SettingActivity.this)) {
                    MainRequests.checkAppVersion(versionCheckHandler);
                }

                break;
            }
            case R.id.set_shared:
                mDialogFactory.showShareCommDialog(new ShareDialogFragment.ShareDialogListener() {
                    @Override
                    public void onShareItemClick(ShareDataInfo shareData) {
                        mDialogFactory.dismissShareDialog();
                        ShareUtils.shareApp(SettingActivity.this, shareData.shareBtnType);
                    }
                });
                break;
            case R.id.set_login_exit:
                // Logout clears the accounts, the drafts and the cookies, resets the log user id
                // to 0 and reports the device id again; the screen change waits 200 ms in
                // msgLogout.
                AppUtil.clearAllAccount();
                //清除草稿箱信息
                AppUtil.clearCreateBloagData();
                AppUtil.removeCookie(SettingActivity.this);
                AppLog.setUserId(0L);
                DeviceIdReporter.INSTANCE.reportDeviceId();
                handler.sendEmptyMessageDelayed(msgLogout, 200L);
                break;
            case R.id.set_conversation:
                // 联系我们
                IntentUtils.startRNFeedbackActivity(SettingActivity.this);
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.set_mng_blacklist:
                // 黑名单管理
                startActivity(BlacklistManageActivity.createIntent(SettingActivity.this));
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;
            case R.id.tuku_terms_view: {
                Intent intent = WebViewActivity.makeIntent(Urls.TK_MATERIALS_AGREEMENT_BOOK,
                        getResources().getString(R.string.set_tuku_terms), getPageName());
                intent.setClass(SettingActivity.this, WebViewActivity.class);
                startActivity(intent);
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
            }
            break;
            case R.id.user_terms_view: {
                Intent intent = WebViewActivity.makeIntent(Urls.TC_USER_AGREEMENT_BOOK, "", getPageName());
                intent.setClass(SettingActivity.this, WebViewActivity.class);
                startActivity(intent);
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
            }
            break;
            case R.id.set_apply_verification:
                //申请认证
                if (AccountManager.instance().isLogin()) {
                    ButtonClickLogHelper.clickEnterVerifyApply("page_setting_certification", getPageName(), getPageRefer());
                    IntentUtils.startVerifyWebActivity(this);
                } else {
                    IntentUtils.startLoginStartActivity(this, getPageName());
                }
                break;
            case R.id.ll_privacy_agreement:
                // Clearing the dot updates both the stored tip info and the shared
                // AccountRedDotInfo, so other observers of that instance also see it cleared.
                AppSettingManager settingManager = AppSettingManager.instance();
                AppTipInfo appTipInfo = settingManager.getAppTipInfo();
                if (AppSettingManager.instance().getAppTipInfo().showPrivacyAgreement) {
                    privacyRedDotView.setVisibility(View.GONE);
                    appTipInfo.showPrivacyAgreement = false;
                    settingManager.modifyAppTip(appTipInfo);
                    AccountRedDotInfo info = AccountRedDotInfo.getInstance();
                    info.privacyAgreement = appTipInfo.showPrivacyAgreement;
                    AccountRedDotInfo.updateInstance(info);
                }
                WebViewActivity.gotoPolicyActivity(this, this);
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.out_from_stop);
                break;

            default:
                break;
        }
    }

    /**
     * Logs the click and opens the web page with getPageRefer() as the third argument, whereas the
     * terms rows pass getPageName().
     */
    private void openFreeDataFlow(String url, String title) {
        ButtonClickLogHelper.clickEnterFreeDataFlow();
        final Intent intent = WebViewActivity.makeIntent(url, title, getPageRefer());
        intent.setClass(SettingActivity.this, WebViewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Hands the stored resultCode to the caller before the normal back handling finishes the
        // page.
        setResult(resultCode);
        super.onBackPressed();
    }

    /**
     * Handles the sync switch's auth: onComplete only calls super, onContinue forwards the content
     * to continueAuth, and cancel or error logs a failed sync and shows a toast.
     */
    class ToutiaoAuthListener extends DefaultAuthListener {
        private ToutiaoAuthListener() {
        }

        @Override
        public void onComplete(@NonNull AuthPlatform platform, @NonNull Map<String, String> data) {
            super.onComplete(platform, data);
        }

        @Override
        public void onContinue(@NotNull AuthPlatform platform, @NotNull String content) {
            super.onContinue(platform, content);
            continueAuth(content);
        }

        @Override
        public void onCancel(@NotNull AuthPlatform platform) {
            super.onCancel(platform);
            ToutiaoSyncLogger.logSyncResult(false, "page_setting");
            ToastUtils.show("授权已经取消");
        }

        @Override
        public void onError(@NotNull AuthPlatform platform, @NotNull Throwable throwable) {
            super.onError(platform, throwable);
            ToutiaoSyncLogger.logSyncResult(false, "page_setting");
            ToastUtils.show("授权出错了:" + throwable.getMessage());
        }
    }

    /**
     * The pipeline runs on the io scheduler: it removes the cookies, clears the image disk cache,
     * empties the upload and large-image folders, rescans them and sends msgCacheCleared. The
     * folder list then goes to a manufacturer filter and, only when that passes, to the media
     * store step.
     */
    private void clearCache() {
        Observable.unsafeCreate(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                AppUtil.removeCookie(SettingActivity.this);
                //clear image disk cache
                ImageLoaderUtils.clearDiskCache(SettingActivity.this);
                ArrayList<String> settingUploadDirs = new ArrayList<String>();
                final String pathUpload = AppUtils.getUploadDirPath();
                FileUtil.deleteFolderFile(pathUpload, false);
                settingUploadDirs.add(pathUpload);
                final String pathLargeImage = AppUtils.getLargeImageCachePath();
                FileUtil.deleteFolderFile(pathLargeImage, false);
                settingUploadDirs.add(pathLargeImage);
                //rescan dir and update media store
                FileUtil.scanFilePath(settingUploadDirs);
                // The success message is sent before the media store step, so the toast and the
                // zero size appear even if that step later fails or is filtered out.
                handler.sendEmptyMessage(msgCacheCleared);
                subscriber.onNext(settingUploadDirs);
            }
        }).filter(new Func1<ArrayList<String>, Boolean>() {
            @Override
            public Boolean call(ArrayList<String> strings) {
                // Returns false for an empty manufacturer; otherwise the name is upper-cased and
                // matched against three names. For example, "acme" becomes "ACME", matches none
                // and returns false, so map is skipped and the success action never runs.
                final String manufacturer = Build.MANUFACTURER;//获取设备的制造商名
                if (TextUtils.isEmpty(manufacturer)) {
                    return false;
                }
                String upperCase = manufacturer.toUpperCase();
                if (upperCase.contains("HUAWEI")
                        || upperCase.contains("MEITU")
                        || upperCase.contains("Hisense".toUpperCase())) {
                    return true;
                }
                return false;
            }
        }).map(new Func1<ArrayList<String>, Boolean>() {
            @Override
            public Boolean call(ArrayList<String> params) {
                // For each cleared folder it deletes the media store image entries under that path
                // and logs how many were removed.
                for (String path : params) {
                    int deleteCount = FileUtil.deleteMediaStoreImageInDirectory(EvviDexApplication.instance(), path);
                    LogcatUtils.e("delete in file count : " + deleteCount + " path:" + path);
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isClearDone) {
                        // The success and error actions do not touch the UI; only handleMsg
                        // updates the views, and an error is only logged.
                        onClearCacheDone(isClearDone);
                    }

                    void onClearCacheDone(Boolean isClearDone) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onClearCacheError(throwable);
                    }

                    void onClearCacheError(Throwable throwable) {
                        LogcatUtils.logException(throwable);
                    }
                });
    }

    /**
     * Asks the server whether the account is bound; lifecycle() ties the request to this activity,
     * and on success the album entrance may be shown.
     */
    private void loadLorriRenInfo() {
        LorriRenApi.getInstance().checkBind(new JsonResponseHandler<BindLorriRenInfo>() {
            @Override
            public void success(@NotNull BindLorriRenInfo entity) {
                handleLorriRenInfo(entity);
            }

            void handleLorriRenInfo(@NotNull BindLorriRenInfo entity) {
                lorriRenInfo = entity;
                showAlbumEntrance();
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return SettingActivity.this;
            }
        });
    }

    private void showAlbumEntrance() {
        // It only ever makes the row visible; if the info is missing or unbound, the row keeps the
        // visibility set in the layout.
        if (lorriRenInfo != null && lorriRenInfo.isBind()) {
            findViewById(R.id.set_evvidex_album_entrance_rl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The local display_lorriren value changes only after the server accepts. On failure the
     * switch stays toggled but the stored value is unchanged.
     */
    private void setLorriRenDisplay(final boolean display) {
        SettingsHttpApi.setLorriRenEntrance(display, new SimpleJsonResponseHandler() {

            @Override
            public void success() {
                if (display) {
                    AppSettingManager.instance().modify("display_lorriren", 1);
                } else {
                    AppSettingManager.instance().modify("display_lorriren", 0);
                }
            }
        });
    }

    /**
     * The server is told first. On success the local default_main_page is set to 1 or 0, and
     * choosing it also turns off the showFirstPageFilm tip.
     */
    private void setDefaultMainPage(final boolean isMainPage) {
        SettingsHttpApi.setDefaultMainPage(isMainPage, new SimpleJsonResponseHandler() {

            @Override
            public void success() {
                AppSettingManager settingManager = AppSettingManager.instance();
                if (isMainPage) {
                    settingManager.modify("default_main_page", 1);
                    AppTipInfo appTipInfo = settingManager.getAppTipInfo();
                    appTipInfo.showFirstPageFilm = false;
                    settingManager.modifyAppTip(appTipInfo);
                } else {
                    settingManager.modify("default_main_page", 0);
                }
            }

        });
    }

    /**
     * Sends each toggle to the server through setRewardState; the stored reward state changes only
     * on success.
     */
    private SwitchView.OnStateChangedListener rewardSwitchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            setRewardState(true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            setRewardState(false);
        }
    };

    /**
     * Auto-play is saved locally at once, with no server call, and each change is logged with the
     * current user id.
     */
    private SwitchView.OnStateChangedListener videoAutoPlayListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            AccountManager accountManager = AccountManager.instance();
            AccountExtraInfo extraInfo = accountManager.getExtraInfo();
            extraInfo.videoAutoPlayOpen = true;
            AccountManager.instance().modifyExtraInfo(extraInfo);
            LogFacade.videoAutoPlaySwitch(accountManager.getUserId(), true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            AccountManager accountManager = AccountManager.instance();
            AccountExtraInfo extraInfo = accountManager.getExtraInfo();
            extraInfo.videoAutoPlayOpen = false;
            AccountManager.instance().modifyExtraInfo(extraInfo);
            LogFacade.videoAutoPlaySwitch(accountManager.getUserId(), false);
        }
    };

    /**
     * Maps on and off to setDefaultMainPage with true or false.
     */
    private SwitchView.OnStateChangedListener defaultPageListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            setDefaultMainPage(true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            setDefaultMainPage(false);
        }
    };

    /**
     * Maps on and off to setLorriRenDisplay, whose success callback stores the value.
     */
    private SwitchView.OnStateChangedListener albumEntranceListener = new SwitchView.OnStateChangedListener() {

        @Override
        public void toggleToOn(SwitchView view) {
            setLorriRenDisplay(true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            setLorriRenDisplay(false);
        }
    };

    /**
     * Tied to the page through lifecycle(). Missing version data does nothing; otherwise a dialog
     * appears only when the server marks an update and the target code is above the installed one.
     */
    private JsonResponseHandler<CheckVersionResultModel> versionCheckHandler = new JsonResponseHandler<CheckVersionResultModel>() {

        @Override
        public void success(@NotNull CheckVersionResultModel model) {

            handleVersionResult(model);
        }

        @Nullable
        @Override
        public PageLifecycle lifecycle() {
            return SettingActivity.this;
        }

        void handleVersionResult(@NotNull CheckVersionResultModel model) {
            final VersionModel versionModel = model.versionModel;
            if (versionModel == null) {
                return;
            }
            final int targetVersionCode = versionModel.getVersionCode();
            // For example, installed 120 and target 125 opens the dialog; target 120, or -1, or no
            // update flag shows the up-to-date toast.
            if (versionModel.isUpdate() && targetVersionCode != -1) {
                final int currentVersionCode = EvviDexAppContext.instance().getVersionCode();
                boolean isNeedUpdate = (currentVersionCode < targetVersionCode);
                if (isNeedUpdate) {
                    showUpdateDialog(versionModel.isForce(), versionModel.url,
                            versionModel.versionName, versionModel.comment);
                } else {
                    ToastUtils.show("已经是最新版");
                }
            } else {
                ToastUtils.show("已经是最新版");
            }
        }

        @Override
        public void errNoFailed(@NotNull ErrNoFailedResult failedResult) {
            // Server-side error codes are shown in a message dialog with the returned number and
            // message.
            showMessageDialog(failedResult.errNo, failedResult.errMsg, false);
        }
    };

    /**
     * The badge follows the shared AccountRedDotInfo live data for as long as this activity's
     * lifecycle is active.
     */
    @Override
    public void addObservers() {
        super.addObservers();
        AccountRedDotInfo.getLiveInstance().observe(this, new Observer<AccountRedDotInfo>() {
            @Override
            public void onChanged(@Nullable AccountRedDotInfo accountRedDotInfo) {
                updateFeedbackBadge(accountRedDotInfo);
            }

            void updateFeedbackBadge(@Nullable AccountRedDotInfo accountRedDotInfo) {
                // A null info or a count of zero or less hides the badge; a positive count is
                // printed as a decimal in the default locale.
                if (accountRedDotInfo != null && accountRedDotInfo.feedbackTotal > 0) {
                    feedbackStateView.setVisibility(View.VISIBLE);
                    feedbackStateView.setText(String.format(Locale.getDefault(),
                            "%d", accountRedDotInfo.feedbackTotal));
                } else {
                    feedbackStateView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Skipped when the page is finishing or not active. Force updates use their own strings, pass
     * !isForceUpdate as the dialog flag, and exit the app on the negative button.
     */
    private void showUpdateDialog(final Boolean isForceUpdate, final String url, final String updateVersion, String comment) {
        if (!isFinishing() && isActive()) {
            String title;
            String positiveName;
            String cancelName;
            if (isForceUpdate) {
                title = getString(R.string.version_force_update_title);
                positiveName = getString(R.string.version_force_update_positive_text);
                cancelName = getString(R.string.version_force_update_cancel_text);
            } else {
                title = getString(R.string.version_update_title);
                positiveName = getString(R.string.version_update_positive_text);
                cancelName = getString(R.string.version_update_cancel_text);
            }
            mDialogFactory.showConfirmDialog(title, comment, positiveName, cancelName, !isForceUpdate, new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A positive tap starts the APK download service with the URL and version
                    // name; any exception from these calls only dismisses the dialog.
                    try {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            IntentUtils.startDownloadApkService(SettingActivity.this, url, updateVersion);
                        } else if (isForceUpdate) {
                            AppUtils.exitApp();
                        }
                    } catch (Exception ex) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The stored reward state changes only after the server accepts; on failure the switch stays
     * toggled and super.failed handles the result.
     */
    private void setRewardState(final boolean state) {
        SettingsHttpApi.updateRewardSwitch(state, new JsonResponseHandler<RewardOderResultModel>() {
            @Override
            public void success(@NotNull RewardOderResultModel model) {
                handleRewardResult(model);
            }

            void handleRewardResult(@NotNull RewardOderResultModel model) {
                AccountManager manager = AccountManager.instance();
                AccountExtraInfo extraInfo = manager.getExtraInfo();
                extraInfo.rewardState = state;
                manager.modifyExtraInfo(extraInfo);
            }

            @Override
            public void failed(@NotNull FailedResult failedResult) {
                super.failed(failedResult);
            }
        });
    }

    /**
     * Passes the bind state straight to LocalSyncController, with no result callback.
     */
    private void setThirdPartyBind(boolean isBind) {
        LocalSyncController.INSTANCE.updateBindState(isBind);
    }

    /**
     * Sends the auth content for verification; onBindResult gets the Boolean result.
     */
    private void continueAuth(String continueAuth) {
        LocalSyncController.INSTANCE.verifyCode(continueAuth, this::onBindResult);
    }

    /**
     * Success logs the sync, turns the switch on, sets ttBound, turns the bind on and shows the
     * bind dialog; failure logs and shows a centred toast. It returns null as the Kotlin Unit
     * value.
     */
    private Unit onBindResult(Boolean isSuccess) {
        if (isSuccess) {
            ToutiaoSyncLogger.logSyncResult(true, "page_setting");
            ttOauthSwitch.setOpened(true);
            ttBound = true;
            setThirdPartyBind(true);
            mDialogFactory.showBDOpenoAuthDialog();
        } else {
            ToutiaoSyncLogger.logSyncResult(false, "page_setting");
            ToastUtils.showCenter("绑定失败，等一下再试试～");
        }
        return null;
    }

    /**
     * Removes pending cache messages so handleMsg does not write to the views after destroy. The
     * static auth listener is cleared only when the page is really finishing, not on a
     * configuration change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(msgCacheSizeLoaded);
            handler.removeMessages(msgCacheCleared);
        }
        EventBus.getDefault().unregister(this);
        if (isFinishing()) {
            BdOpenHelper.cAuthListener = null;
        }
    }

    /**
     * Called by EventBus on the main thread for any posted EmptyBean while registered, and it
     * simply finishes this page.
     */
    public void onEventMainThread(EmptyBean bean) {
        finish();
    }
}
