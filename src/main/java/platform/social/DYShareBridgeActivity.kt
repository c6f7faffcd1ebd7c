/*
 * A bridge page that starts a Douyin share from its intent extras and closes itself when the user
 * comes back. makeIntent packs an enter flag and an optional DYShareInfo. onCreate and onNewIntent
 * parse them, sharing when enter is true and finishing when it is false. onResume finishes on
 * every resume after the first.
 */
package platform.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import java.io.Serializable

class DYShareBridgeActivity : Activity() {
    companion object {
        private const val ARG_ENTER = "enter"
        private const val ARG_OBJ = "obj"

        /**
         * With enter set to false, the intent only closes a running bridge. setPackage limits
         * delivery to this app.
         */
        fun makeIntent(context: Context, shareInfo: DYHelper.DYShareInfo? = null, enter: Boolean = true): Intent {
            val intent = Intent()
            intent.putExtra(ARG_ENTER, enter)
            shareInfo?.also {
                intent.putExtra(ARG_OBJ, it as Serializable?)
            }
            intent.setClass(context, DYShareBridgeActivity::class.java)
            intent.setPackage(context.packageName)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Tapping the content area closes the page. Any failure while setting this up is
            // swallowed.
            findViewById<View>(android.R.id.content)?.setOnClickListener {
                finish()
            }
        } catch (t: Throwable) {
        }
        // Set before parsing so the first onResume, which follows creation, does not finish the
        // page.
        mJustCreated = true
        intent?.extras.also {
            parseArgs(it)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("DYShareBridgePage", "resume")
        // The first resume only clears the flag. Later ones, such as returning from the share
        // target, finish the page.
        if (!mJustCreated) {
            finish()
        } else {
            mJustCreated = false
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras.also {
            parseArgs(it)
        }
    }

    private fun parseArgs(bundle: Bundle?) {
        bundle?.also {
            if (it.getBoolean(ARG_ENTER)) {
                // If enter is true but there is no obj extra, nothing is shared and the page stays
                // until the next resume or tap.
                if (it.containsKey(ARG_OBJ)) {
                    val shareInfo = it.getSerializable(ARG_OBJ) as DYHelper.DYShareInfo
                    DYHelper.shareFromBridgeActivity(this, shareInfo)
                }
            } else {
                finish()
            }
        }
    }

    private var mJustCreated = false
}
