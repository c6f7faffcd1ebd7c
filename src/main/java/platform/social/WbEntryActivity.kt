package platform.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Hands a text to the Weibo app's share screen and closes, answering the caller with RESULT_OK
 * when Weibo took it and RESULT_CANCELED when it is not installed.
 */
class WbEntryActivity : Activity() {

    companion object {
        private const val ARG_TEXT = "text"

        @JvmStatic
        fun startShareText(activity: Activity, text: String, requestCode: Int) {
            val intent = Intent(activity, WbEntryActivity::class.java).putExtra(ARG_TEXT, text)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (WbHelper.isAppInstalled()) {
            WbHelper.send(this, WbHelper.textIntent(intent.getStringExtra(ARG_TEXT) ?: ""), null)
            setResult(RESULT_OK)
        } else {
            SocialToastUtils.show("请安装客户端")
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
