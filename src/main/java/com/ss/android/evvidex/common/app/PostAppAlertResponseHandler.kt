package com.ss.android.evvidex.common.app

import platform.http.responsehandler.SimpleStringResponseHandler

/**
 * Marks the app alert as posted once the server took it, so postAppAlert() sends it only once a
 * run.
 */
class PostAppAlertResponseHandler : SimpleStringResponseHandler() {
    override fun success(data: String?) {
        AppSettingManager.openAlertPost = true
    }
}
