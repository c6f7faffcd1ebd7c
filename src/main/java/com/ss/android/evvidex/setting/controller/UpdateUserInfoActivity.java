/*
 * Edits one profile field chosen by the "type" extra: 0 for name, 1 for description, 2 for place
 * of residence. showCurrentValue loads the current value from AccountManager into the text box.
 * Save sends changed text through SettingsHttpApi, and on success onUpdateSuccess writes the same
 * value into AccountManager, returns RESULT_OK and closes the screen. Unchanged text, or an
 * unknown type, makes save do nothing.
 */
package com.ss.android.evvidex.setting.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.bdtracker.SettingsHttpApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.SimpleJsonResponseHandler;

public class UpdateUserInfoActivity extends BaseSwipeActivity implements View.OnClickListener {
    EditText editText;
    TextView titleView;

    private String userId;
    /**
     * Value shown when the screen opened; saving is skipped when the trimmed text equals it.
     */
    private String originalValue;
    /**
     * 0 = 姓名, 1 = 简介, 2 = 居住地址
     */
    private int updateType = 0;

    /**
     * Kept in a field so the asynchronous success callback stores exactly the text that was sent,
     * untrimmed.
     */
    private String newValue;

    @Override
    public void firstLoad() {

    }

    @Override
    public int getViewLayout() {
        return R.layout.update_userinfo_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which matches no case, so no title or value is loaded and save
        // does nothing.
        updateType = getIntent().getIntExtra("type", -1);

        setLoadView(findViewById(R.id.loading_view));

        titleView = (TextView) findViewById(R.id.page_title);
        findViewById(R.id.left_btn).setOnClickListener(this);

        TextView rightTV = (TextView) findViewById(R.id.right_btn);
        rightTV.setOnClickListener(this);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("保存");
        editText = (EditText) findViewById(R.id.update_edit_text);
        findViewById(R.id.update_clear_image).setOnClickListener(this);
        showCurrentValue();
    }

    private void showCurrentValue() {
        AccountManager manager = AccountManager.instance();
        userId = manager.getUserId();
        switch (updateType) {
            case 0:
                titleView.setText("修改姓名");
                originalValue = manager.getUserName();
                break;
            case 1:
                titleView.setText("修改简介");
                originalValue = manager.getExtraInfo().desc;
                break;
            case 2:
                titleView.setText("修改居住地");
                originalValue = manager.getExtraInfo().address;
                break;
            default:
                break;
        }
        // Places the cursor after the last character; for "abc" the selection is at index 3.
        if (!TextUtils.isEmpty(originalValue)) {
            editText.setText(originalValue);
            editText.setSelection(originalValue.length());
        }
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.right_btn:
                saveChanges();
                break;
            case R.id.update_clear_image:
                // Falls through into default, which only breaks, so nothing else runs.
                editText.setText("");
            default:
                break;
        }
    }

    private void saveChanges() {
        newValue = editText.getText().toString();
        // The trimmed text is compared but the untrimmed text is sent. For example, original "Li"
        // and input "Li " count as unchanged. If originalValue is null, even empty input counts as
        // changed and is sent.
        if (!TextUtils.equals(newValue.trim(), originalValue)) {
            switch (updateType) {
                case 0:
                    updateUserName(newValue);
                    break;
                case 1:
                    updateExtraField("description", newValue);
                    break;
                case 2:
                    updateExtraField("user_location", newValue);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateExtraField(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        SettingsHttpApi.updateUserInfo(userId, map, new SimpleJsonResponseHandler() {

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return UpdateUserInfoActivity.this;
            }

            @Override
            public void success() {
                onUpdateSuccess();
            }
        });
    }

    private void updateUserName(String val) {

        SettingsHttpApi.updateEmail(val, new SimpleJsonResponseHandler() {
            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return UpdateUserInfoActivity.this;
            }

            @Override
            public void success() {
                onUpdateSuccess();
            }
        });

    }

    /**
     * The local account is updated only after the server accepts the change; a failed request
     * leaves it untouched and the screen open.
     */
    private void onUpdateSuccess() {
        ToastUtils.show("修改成功");
        AccountManager manager = AccountManager.instance();
        switch (updateType) {
            case 0:
                manager.modify("user_name", newValue);
                break;
            case 1:
                // The edited extra info object is passed to modifyExtraInfo so that the stored
                // account data is updated.
                AccountExtraInfo extraInfo = manager.getExtraInfo();
                extraInfo.desc = newValue;
                manager.modifyExtraInfo(extraInfo);
                break;
            case 2:
                AccountExtraInfo addressInfo = manager.getExtraInfo();
                addressInfo.address = newValue;
                manager.modifyExtraInfo(addressInfo);
                break;
            default:
                break;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event closes the screen; repeat events from a held key
                // fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                    this.finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
