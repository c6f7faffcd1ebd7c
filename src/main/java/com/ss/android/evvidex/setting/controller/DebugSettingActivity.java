package com.ss.android.evvidex.setting.controller;

import android.os.Bundle;
import android.widget.EditText;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefConfig;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;

/**
 * The debug settings opened from the settings page in debug builds: the applog monitor address
 * that LogFacade reads from the "debug_settings" preferences. An empty value turns the monitor off.
 */
public class DebugSettingActivity extends BaseSwipeActivity {

    private static final String SP_NAME = "debug_settings";

    private EditText monitorAddressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monitorAddressView = (EditText) findViewById(R.id.debug_applog_monitor_address);
        monitorAddressView.setText(SharedPrefHelper.getInstance().getSp(SP_NAME)
                .getString(SharedPrefConfig.KEY_APPLOG_MONITOR_ADDRESS, ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPrefHelper.getInstance().getSp(SP_NAME).edit()
                .putString(SharedPrefConfig.KEY_APPLOG_MONITOR_ADDRESS, monitorAddressView.getText().toString().trim())
                .apply();
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_debug_setting;
    }
}
