/*
 * Builds a launch intent that carries the referer, the save file name, the local video and image
 * paths and a serializable WaterColorItemModel. On creation the activity hands those extras
 * unchanged to a WaterColorDownloadFragment placed in the fragment container. Below Android M the
 * base context is wrapped so that the audio system service comes from the application context.
 * From M onward the title bar animation is updated instead.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.smash.model.WaterColorItemModel

class WaterColorDownloadActivity : BaseActivity() {

    companion object Launcher {
        @JvmStatic
        fun createIntent(
            referer: String,
            localVideoPath: String?,
            localImagePath: String?,
            saveFileName: String,
            waterColorItemModel: WaterColorItemModel
        ): Intent {
            val intent = Intent()
            val bundle = Bundle()
            bundle.apply {
                putString("referer", referer)
                putString("save_file_name", saveFileName)
                // A null path is stored as an empty string, so the fragment can read a non-null
                // string under each of the four string keys.
                putString("local_video_path", localVideoPath ?: "")
                putString("local_image_path", localImagePath ?: "")
                // The model travels by Java serialization inside the intent, so
                // WaterColorItemModel must be Serializable.
                putSerializable("water_color_model", waterColorItemModel)
            }
            intent.putExtras(bundle)
            return intent
        }
    }

    private var fragment: BackHandledFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extras of createIntent there is nothing to download: the page closes.
        val extras = intent.extras ?: run {
            finish()
            return
        }
        val trans = supportFragmentManager.beginTransaction()
        // Committing with state loss avoids a crash when state is already saved.
        trans.replace(R.id.fragment_container, WaterColorDownloadFragment.factory.newInstance(extras)).commitAllowingStateLoss()
        setupTitleBarAnimation()
    }

    override fun firstLoad() {

    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupTitleBarAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScreenUtil.updateTitleBarAnimation(this, true)
        }
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    /**
     * A true return from the fragment's onBackPressed consumes the press; otherwise the default
     * back handling runs.
     */
    override fun onBackPressed() {
        if (fragment != null) {
            if (fragment!!.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun finishTransition() {
        // Uses the platform fade in and fade out animations for the pending window transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Below API 23 the wrapper sends audio service lookups to the application context, and
        // every other service still resolves through newBase.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.attachBaseContext(newBase)
        } else {
            val wrapper = AudioContextWrapper(newBase, newBase)
            super.attachBaseContext(wrapper)
        }
    }
}
