package com.ss.android.evvidex.wxapi;

import platform.social.BaseWXEntryActivity;

/**
 * WeChat answers shares and sign-ins at this fixed name (the app's package + ".wxapi.WXEntryActivity");
 * BaseWXEntryActivity handles them.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
