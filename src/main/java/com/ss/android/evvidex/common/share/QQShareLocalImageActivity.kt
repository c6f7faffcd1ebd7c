/*
 * Hosts a transparent screen that starts a local-photo share and then closes itself. make() packs
 * the file path and share type into the intent, and parseArguments reads them back into two fields
 * that onCreate expects to be filled once super.onCreate returns. onCreate either starts the share
 * or finishes at once. onActivityResult hands QQ's result to SocialHelper and closes the screen
 * one second later.
 */
package com.ss.android.evvidex.common.share

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandleActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import platform.social.SocialHelper

/**
 * @description QQ分享本地图片
 */
class QQShareLocalImageActivity : BackHandleActivity() {

    companion object {
        /**
         * The keys "path" and "type" must match the ones parseArguments reads, or both fields stay
         * empty and the screen closes at once.
         */
        fun make(pageRefer: String, filepath: String, shareType: String): Intent {
            return TCIntentBuilder()
                    .append(QQShareLocalImageActivity::class.java)
                    .append("path", filepath)
                    .append("type", shareType)
                    .appendPageRefer(pageRefer)
                    .build()
        }
    }

    private var mFilepath: String = ""

    private var mShareType: String = ""

    /**
     * With a null intent or no extras, both fields keep their empty defaults, and the base class
     * result is returned unchanged.
     */
    override fun parseArguments(intent: Intent?): Boolean {
        val result = super.parseArguments(intent)
        intent?.let {
            it.extras?.let { b ->
                mFilepath = b.getString("path", "")
                mShareType = b.getString("type", "")
            }
        }
        return result
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_transparent_body
    }

    override fun firstLoad() {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty path or type leaves nothing to share, so the activity finishes without starting
        // anything.
        if (mFilepath.isNotEmpty() && mShareType.isNotEmpty()) {
            ShareUtils.shareLocalPhoto(this, mFilepath, mShareType)
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ share request code
        if (requestCode == 10103) {
            SocialHelper.onActivityResult(requestCode, resultCode, data)
        }
        // Finishing is scheduled for every result, not only QQ's. If the content view is not
        // found, nothing here finishes the activity.
        findViewById<View>(android.R.id.content)?.postDelayed({
            finish()
        }, 1000L)
    }
}
