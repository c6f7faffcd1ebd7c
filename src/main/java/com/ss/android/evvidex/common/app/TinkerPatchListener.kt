/*
 * Implements Bugly's BetaPatchListener by writing one LogUtil line per patch event under the
 * "TinkerPatch" tag. It changes no state.
 */
package com.ss.android.evvidex.common.app

import com.ss.android.evvidex.common.applog.LogUtil
import com.tencent.bugly.beta.interfaces.BetaPatchListener

/**
 * Logs the steps of a hot-fix patch from Bugly's Beta.
 */
class TinkerPatchListener : BetaPatchListener {
    override fun onPatchReceived(patchFile: String?) {
        LogUtil.i("TinkerPatch", "patch received: $patchFile")
    }

    override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
        // The line reads, for example, "download 512/2048", with the saved length over the total.
        // Being a d line, it is dropped while LogUtil.ENABLE_DEBUG is off.
        LogUtil.d("TinkerPatch", "download $savedLength/$totalLength")
    }

    override fun onDownloadSuccess(msg: String?) {
        LogUtil.i("TinkerPatch", "download success: $msg")
    }

    override fun onDownloadFailure(msg: String?) {
        // Failures use e, which LogUtil writes even with debug output off.
        LogUtil.e("TinkerPatch", "download failure: $msg")
    }

    override fun onApplySuccess(msg: String?) {
        LogUtil.i("TinkerPatch", "apply success: $msg")
    }

    override fun onApplyFailure(msg: String?) {
        LogUtil.e("TinkerPatch", "apply failure: $msg")
    }

    override fun onPatchRollback() {
        LogUtil.i("TinkerPatch", "patch rollback")
    }
}
