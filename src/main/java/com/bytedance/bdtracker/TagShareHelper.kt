/*
 * When an activity resumes, this code checks the clipboard for text that looks like a shared tag
 * token, asks the server which tag it names, and opens that tag's page. handleActivityResume
 * filters the clipboard through isShareTextCandidate, TagApi.queryTagShare sends the text, and
 * ShareTokenQueryHandler acts on the reply. Clipboard text equal to the token stored by
 * saveShareToken is never queried.
 */
package com.bytedance.bdtracker

import android.app.Activity
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.topic.model.ShareTokenQueryInfo
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object TagShareHelper {
    fun handleActivityResume(activity: Activity?) {
        // Only BaseActivity instances are handled, because the reply handler later casts to
        // BaseActivity to read pageName.
        if (activity != null && activity is BaseActivity) {
            var clipboardText = AppUtils.getClipboardText()
            if (isShareTextCandidate(clipboardText)) {
                TagApi.queryTagShare(clipboardText!!, ShareTokenQueryHandler(activity))
            }
        }
    }

    private fun clearClipboard() {
        AppUtils.copyToClipboard("", false)
    }

    private fun isShareTextCandidate(clipboardText: String?): Boolean {
        // Text qualifies when it is non-empty, differs from the saved token, and contains both
        // marker substrings.
        return if (clipboardText == null) false else !clipboardText.isEmpty() && clipboardText != getSavedShareToken() && clipboardText.contains("示例") && clipboardText.contains("复制")
    }

    @JvmStatic
    public fun saveShareToken(token: String) {
        SharedPrefHelper.getInstance().sp.edit().putString("share_tag_save_token_key", token).apply()
    }

    private fun getSavedShareToken(): String? {
        return SharedPrefHelper.getInstance().sp.getString("share_tag_save_token_key", "")
    }

    class ShareTokenQueryHandler(val activity: Activity) : JsonResponseHandler<ShareTokenQueryInfo>() {
        override fun success(data: ShareTokenQueryInfo) {
            onTokenQueried(data)
        }

        fun onTokenQueried(shareTokenQueryInfo: ShareTokenQueryInfo) {
            if (AccountManager.instance().isLogin()) {
                // A signed-in user's own invite is ignored, while a signed-out user skips that
                // check. The clipboard is cleared before navigating, so the next resume finds no
                // candidate text and does not open the page again.
                if (shareTokenQueryInfo.inviterId == AccountManager.instance().userId) {
                    // a token shared by the current user is ignored
                } else if (shareTokenQueryInfo.tagId != null && !shareTokenQueryInfo.tagId.isEmpty()) {
                    clearClipboard()
                    activity.startActivity(TagPageActivity.createIntent((activity as BaseActivity).pageName, shareTokenQueryInfo.tagId, ""))
                }
            } else if (shareTokenQueryInfo.tagId != null && !shareTokenQueryInfo.tagId.isEmpty()) {
                clearClipboard()
                activity.startActivity(TagPageActivity.createIntent((activity as BaseActivity).pageName, shareTokenQueryInfo.tagId, ""))
            }
        }

        override fun failed(result: FailedResult) {
            // The failure is marked handled before the base handler runs.
            result.setIsHandled(true)
            super.failed(result)
        }
    }
}
