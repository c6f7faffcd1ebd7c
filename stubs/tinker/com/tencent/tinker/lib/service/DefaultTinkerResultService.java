/*
 * Stand-in for Tinker's DefaultTinkerResultService (see com.tencent.tinker.entry.ApplicationLike): the base of Bugly's patch result service.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public class DefaultTinkerResultService extends IntentService {
    public DefaultTinkerResultService() {
        super("DefaultTinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
