/*
 * Lets the user turn four kinds of push notification on or off, and keeps the choice in sync with
 * the server and the account's cached settings. The JSONObject settings holds one boolean per key.
 * onCreate fills it from the cached JSON in AccountExtraInfo or with all-true defaults, starts a
 * server fetch, and mirrors the values into the four SwitchViews. Flipping a switch writes its new
 * state into settings and sends that one key to the server. A response carrying notify_flags is
 * cached and copied into settings and the switches. A response without flags shows a toast and
 * posts MSG_APPLY, which tells PushSettingManager whether any kind is still enabled.
 */
package com.ss.android.evvidex.dynamic.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.bdtracker.UserMessageApi;
import com.bytedance.common.utility.collection.WeakHandler;
import com.google.gson.Gson;
import com.ss.android.pushmanager.client.PushSettingManager;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.entity.NotifyResultEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.SwitchView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import platform.android.util.ToastUtils;
import platform.http.responsehandler.JsonResponseHandler;

@PageName("page_setting_push")
public class NotifySettingActivity extends BaseSwipeActivity implements View.OnClickListener, WeakHandler.IHandler, SwitchView.OnStateChangedListener {

    private SwitchView systemSwitch;
    private SwitchView followingSwitch;
    private SwitchView favoriteSwitch;
    private SwitchView commentSwitch;
    private final int MSG_APPLY = 1001;
    private final String KEY_SYSTEM = "evvidex";
    private final String KEY_FOLLOWING = "following";
    private final String KEY_FAVORITE = "favorite";
    private final String KEY_COMMENT = "comment";
    /**
     * WeakHandler on the main looper; MSG_APPLY is posted here so that pushNotifyState runs on the
     * UI thread.
     */
    protected Handler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Current state per key; absent keys read as false through optBoolean.
     */
    private JSONObject settings = new JSONObject();

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_APPLY:
                pushNotifyState();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSettings();

        TextView titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(this.getString(R.string.notify_set_title));
        findViewById(R.id.left_btn).setOnClickListener(this);

        systemSwitch = (SwitchView) findViewById(R.id.notify_btn_system_switch);
        followingSwitch = (SwitchView) findViewById(R.id.notify_btn_following_switch);
        favoriteSwitch = (SwitchView) findViewById(R.id.notify_btn_favorite_switch);
        commentSwitch = (SwitchView) findViewById(R.id.notify_btn_comment_switch);

        updateSwitches();

        systemSwitch.setOnStateChangedListener(this);
        followingSwitch.setOnStateChangedListener(this);
        favoriteSwitch.setOnStateChangedListener(this);
        commentSwitch.setOnStateChangedListener(this);

    }

    private void loadSettings() {

        try {
            // The server fetch is started before the cached JSON is read, and its result reaches
            // settings and the switches only through applySettings.
            fetchSettings();
            String settingJson = AccountManager.instance().getExtraInfo().notifySetting;
            // With no cached value yet, all four kinds default to on.
            if (TextUtils.isEmpty(settingJson)) {
                settings.putOpt(KEY_SYSTEM, true);
                settings.putOpt(KEY_FOLLOWING, true);
                settings.putOpt(KEY_FAVORITE, true);
                settings.putOpt(KEY_COMMENT, true);
            } else {
                // Replaces the whole object, so the cached JSON decides every key.
                settings = new JSONObject(settingJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateSwitches() {
        // Only switches whose state differs from settings are changed; missing keys count as off.
        if (systemSwitch.isOpened() != settings.optBoolean(KEY_SYSTEM)) {
            systemSwitch.setOpened(settings.optBoolean(KEY_SYSTEM));
        }
        if (followingSwitch.isOpened() != settings.optBoolean(KEY_FOLLOWING)) {
            followingSwitch.setOpened(settings.optBoolean(KEY_FOLLOWING));
        }
        if (favoriteSwitch.isOpened() != settings.optBoolean(KEY_FAVORITE)) {
            favoriteSwitch.setOpened(settings.optBoolean(KEY_FAVORITE));
        }
        if (commentSwitch.isOpened() != settings.optBoolean(KEY_COMMENT)) {
            commentSwitch.setOpened(settings.optBoolean(KEY_COMMENT));
        }
    }

    private void pushNotifyState() {
        // Push stays enabled if at least one of the four keys is on; all four off gives enabled
        // false.
        boolean allClosed = !settings.optBoolean(KEY_SYSTEM) &&
                !settings.optBoolean(KEY_FOLLOWING) &&
                !settings.optBoolean(KEY_FAVORITE) &&
                !settings.optBoolean(KEY_COMMENT);
        boolean enabled = !allClosed;
        PushSettingManager.getInstance().notifyPushEnableChange(this, enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // Both directions pass the switch's current state, so turning on and turning off take the
        // same path through keyForSwitch and saveSetting.
        saveSetting(keyForSwitch(view), view.isOpened());
    }

    @Override
    public void toggleToOff(SwitchView view) {
        saveSetting(keyForSwitch(view), view.isOpened());
    }

    private String keyForSwitch(SwitchView switchView) {
        String key = null;
        // Besides mapping the view id to its key, this writes the switch's state into settings, so
        // the local value changes before the server call. An id not among the four returns null
        // and writes nothing.
        switch (switchView.getId()) {
            case R.id.notify_btn_system_switch:
                key = KEY_SYSTEM;
                break;
            case R.id.notify_btn_following_switch:
                key = KEY_FOLLOWING;
                break;
            case R.id.notify_btn_favorite_switch:
                key = KEY_FAVORITE;
                break;
            case R.id.notify_btn_comment_switch:
                key = KEY_COMMENT;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            settings.putOpt(key, switchView.isOpened());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }

    private void saveSetting(String key, boolean checked) {

        // When offline, only the server call is skipped; settings already holds the new value from
        // keyForSwitch.
        if (!Utils.isConnected(this)) {
            ToastUtils.show("网络不给力");
            return;
        }

        // Sends only the changed key, and the response goes through applySettings just like a
        // fetch.
        UserMessageApi.updateNotifySetting(key, checked, new JsonResponseHandler<NotifyResultEntity>() {

            @Override
            public void success(@NotNull NotifyResultEntity o) {
                handleResponse(o);
            }

            public void handleResponse(@NotNull NotifyResultEntity result) {
                applySettings(result);
            }
        });
    }

    private void fetchSettings() {
        if (!Utils.isConnected(this)) {
            ToastUtils.show("网络不给力");
            return;
        }

        UserMessageApi.getNotifySetting(new JsonResponseHandler<NotifyResultEntity>() {

            @Override
            public void success(@NotNull NotifyResultEntity o) {
                handleResponse(o);
            }

            public void handleResponse(@NotNull NotifyResultEntity result) {
                applySettings(result);
            }
        });
    }

    private void applySettings(@NotNull NotifyResultEntity result) {
        // Any reply without notify_flags, whether from an update or a fetch, counts as success:
        // the toast shows and MSG_APPLY recomputes the push switch from the local settings.
        if (result.notify_flags == null) {
            ToastUtils.show("设置成功");
            handler.sendEmptyMessage(MSG_APPLY);
        } else {
                try {

                    // The flags object is converted through Gson into JSON so it can be cached as
                    // a string in AccountExtraInfo and read with optBoolean.
                    String json = new Gson().toJson(result.notify_flags);
                    JSONObject flags = new JSONObject(json);
                    AccountExtraInfo extraInfo = AccountManager.instance().getExtraInfo();
                    extraInfo.notifySetting = json;
                    AccountManager.instance().modifyExtraInfo(extraInfo);

                    // Only the four known keys are copied, and a key absent from the reply becomes
                    // false.
                    settings.putOpt(KEY_SYSTEM, flags.optBoolean(KEY_SYSTEM));
                    settings.putOpt(KEY_FOLLOWING, flags.optBoolean(KEY_FOLLOWING));
                    settings.putOpt(KEY_FAVORITE, flags.optBoolean(KEY_FAVORITE));
                    settings.putOpt(KEY_COMMENT, flags.optBoolean(KEY_COMMENT));

                    updateSwitches();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops a pending MSG_APPLY so the push manager is not told anything after the screen
            // is gone.
            handler.removeMessages(MSG_APPLY);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Only the first back press is handled and consumed; auto-repeats from a held key
                // go to super.
                if (event.getRepeatCount() == 0) {

                    onBackPressed();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void firstLoad() {
    }

    @Override
    public int getViewLayout() {
        return R.layout.notify_setting_activity;
    }
}
