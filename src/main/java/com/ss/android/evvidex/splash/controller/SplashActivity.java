/*
 * Runs as the launch screen. It closes itself when started on top of an existing task unless it
 * came through start(), then compares the stored and installed version codes to tell a normal
 * launch from a first install or update. A first install or update resets several one-time flags
 * and records the new version before showStartFragment picks a preview, splash or login fragment,
 * or goes straight to MainActivity. onCreate also posts the app alert and the device id and starts
 * the home tab fetch. The same version test later decides which launch timing onWindowFocusChanged
 * closes.
 */
package com.ss.android.evvidex.splash.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.DeviceIdReporter;
import com.bytedance.bdtracker.HomeNavigateLoader;
import com.bytedance.bdtracker.MainTabHelper;
import com.ss.android.instrumentation.LaunchDurationManager;
import com.ss.android.pushmanager.client.PushSettingManager;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.controller.LoginStartFragment;
import com.ss.android.evvidex.account.controller.PersonalInfoProtectGuideDialogFragment;
import com.ss.android.evvidex.account.controller.SplashFragment;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppConsts;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.AppTipInfo;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.ScoreUtil;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomeTabModel;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

import platform.android.util.ToastUtils;

@PageName("page_splash")
public class SplashActivity extends BaseActivity {

    /**
     * Stays 0 until the first press, so the first press always shows the exit toast.
     */
    private long lastBackPressTime;
    /**
     * Version code stored from the previous run and read in onCreate; zero or less means none was
     * stored and is treated as a first install.
     */
    private int lastVersionCode;
    private int currentVersionCode;

    /**
     * is_from_main is set here, so the new activity stays open even when it is not the task root.
     */
    public static void start(Activity activity, String referer) {
        Intent intent = new Intent(activity, SplashActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putBoolean("is_from_main", true);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ThemeActivity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        boolean isFromMain = false;
        if (bundle != null) {
            isFromMain = bundle.getBoolean("is_from_main", false);
        }
        // isTaskRoot is false when other activities sit below this one in the task; without
        // is_from_main the splash then finishes before any of the setup below runs.
        if (!isTaskRoot() && !isFromMain) {
            finish();
            return;
        }

        lastVersionCode = AppUtil.getAppVersionCode();
        currentVersionCode = EvviDexAppContext.instance().getVersionCode();
        // Cleared first, so the flag is true only on a launch where no version was stored.
        AppConsts.INSTANCE.setMAppFirstInstall(false);
        // Stored 12 with installed 12, or a downgrade to 11, takes the normal path. Stored 0 is a
        // first install and stored 12 with installed 13 is an update; both take the branch below.
        if (lastVersionCode > 0 && currentVersionCode <= lastVersionCode) {
            showStartFragment(false);
        } else {
            if (lastVersionCode <= 0) {
                AppConsts.INSTANCE.setMAppFirstInstall(true);
            }
            SharedPreferences.Editor editor = SharedPrefHelper.getInstance().getEditor();
            editor.putBoolean("app_show_new_function_dialog", true);
            editor.putBoolean("app_show_auth_tips", true);
            editor.apply();
            AppTipInfo appTip = AppSettingManager.instance().getAppTipInfo();
            appTip.showFirstPageFilm = true;
            AppSettingManager.instance().modifyAppTip(appTip);
            //第一次安装/更新
            AppUtil.setAppVersionCode(currentVersionCode);
            ScoreUtil.INSTANCE.resetState();
            showStartFragment(true);
        }
        // Runs on both paths, as do the device id post and firstLoad below.
        AppSettingManager.instance().postAppAlert();

        DeviceIdReporter.INSTANCE.postCurrentDeviceId();
        firstLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void firstLoad() {
        loadHomeTabs();
    }

    /**
     * Branches are checked in order, so a preview channel wins over the skip-login channel and
     * both win over the login check. isInstall only adds a fade animation, except in the last
     * branch, where it decides between opening MainActivity directly and showing the splash
     * fragment.
     */
    private void showStartFragment(boolean isInstall) {
        LogcatUtils.e("startFragment " + isInstall);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (AppConsts.INSTANCE.checkAppChannelForPreview()) {
            AppPreviewFragment startFragment = AppPreviewFragment.Companion.newInstance(getPageName());
            if (isInstall)
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.addToBackStack(null);
            ft.replace(R.id.fragment_container, startFragment);
            ft.commitAllowingStateLoss();
        } else if (AppConsts.INSTANCE.checkAppChannelForSkipLogin()) {
            SplashFragment startFragment = SplashFragment.newInstance(getPageName());
            if (isInstall)
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.addToBackStack(null);
            ft.replace(R.id.fragment_container, startFragment);
            ft.commitAllowingStateLoss();
        } else if (!AccountManager.instance().isLogin() && (lastVersionCode <= 0 || !TextUtils.isEmpty(mReferer))) {
            LogcatUtils.e("startFragment login start");
            Bundle bundle = new Bundle();
            bundle.putString("referer", getPageName());
            // The flag is true for any mReferer other than exactly "", including null.
            LoginStartFragment startFragment = LoginStartFragment.newInstance(!TextUtils.equals(mReferer, ""), bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isInstall)
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.fragment_container, startFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            // Push settings are synced only on this login path.
            updatePushSetting();
        } else {
            if (isInstall) {
                LogcatUtils.e("startFragment start main");
                // The callback receives the tab and page names to open. The activity finishes
                // after starting MainActivity, so it leaves the back stack.
                MainTabHelper.dispatchDefaultPage(new Function2<String, String, Unit>() {
                    @Override
                    public Unit invoke(String tabName, String tabPageName) {
                        Intent intent = MainActivity.Companion.buildIntent(SplashActivity.this, tabName, tabPageName);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop);
                        finish();
                        return null;
                    }
                });
            } else {
                LogcatUtils.e("startFragment start splash");
                SplashFragment startFragment = SplashFragment.newInstance(getPageName());
                if (isInstall)
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.addToBackStack(null);
                ft.replace(R.id.fragment_container, startFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    private void updatePushSetting() {
        boolean switchPush;
        AccountExtraInfo info = AccountManager.instance().getExtraInfo();
        // An empty or missing setting turns push on. Otherwise push stays on if any of the four
        // keys is true; for example, {"following":true} gives true. Malformed JSON is replaced by
        // an empty object, so every optBoolean returns false and push is turned off.
        if (!TextUtils.isEmpty(info.notifySetting)) {
            JSONObject object;
            try {
                object = new JSONObject(info.notifySetting);
            } catch (JSONException e) {
                object = new JSONObject();
            }
            switchPush = object.optBoolean("evvidex") || object.optBoolean("following")
                    || object.optBoolean("favorite") || object.optBoolean("comment");
        } else {
            switchPush = true;
        }
        PushSettingManager.getInstance().notifyPushEnableChange(this, switchPush);
    }

    private void loadHomeTabs() {
        // The callback ignores both the tab list and the network flag and returns null.
        HomeNavigateLoader.fetchHomeNavigate(new Function2<ArrayList<HomeTabModel>, Boolean, Unit>() {
            @Override
            public Unit invoke(ArrayList<HomeTabModel> homeTabModels, Boolean loadFromNetwork) {
                return null;
            }
        });
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored login operate state is the inverse of the login status.
        if (AccountManager.instance().isLogin()) {
            AppUtil.setLoginOperateState(false);
        } else {
            AppUtil.setLoginOperateState(true);
        }
        // Runs on every resume with the value getAppNotificationsEnabled gives at that moment.
        LogFacade.pushSwich(AppUtil.getAppNotificationsEnabled());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The dialog is looked up by the tag PageNameUtils derives from its class, so the press is
        // blocked only if the dialog was shown under that same tag.
        String tag = PageNameUtils.getName(PersonalInfoProtectGuideDialogFragment.class);
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            // 正在展示个人信息保护弹窗
            return;
        }
        // A second press within 2000 ms calls AppUtils.exitApp(). Presses at 0 and 1500 ms take that path; at
        // 0 and 2500 ms the toast shows again and the timer restarts.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(R.string.tip_exit_evvidex);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppUtils.exitApp();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Same test as in onCreate. Focus can change more than once in a launch, so setEndTime may
        // be called several times.
        if (lastVersionCode > 0 && currentVersionCode <= lastVersionCode) {
            LaunchDurationManager.INSTANCE.setEndTime("app_cold_launch");
        } else {
            LaunchDurationManager.INSTANCE.setEndTime("app_first_launch");
        }

    }

}
