/*
 * Hosts a ReviewFragment picked by the "page_type" extra, and closes itself when any
 * MessagePageEvent is posted on EventBus. createIntent packs the referer and page type into
 * extras, and start uses it with an empty page type. onCreate adds the fragment and registers with
 * EventBus, and onDestroy unregisters. A back press goes first to an optional handler set through
 * setBackPressedInterface, and the activity closes with a fade only if no handler is set or the
 * handler returns false.
 */
package com.ss.android.evvidex.dynamic.controller

import com.bytedance.bdtracker.MessagePageEvent
import com.bytedance.bdtracker.AppUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseBackPressedInterface
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import de.greenrobot.event.EventBus

class DynamicActivity : BaseSwipeActivity() {

    /**
     * When null, back presses go straight to the default behaviour.
     */
    private var backPressedInterface: BaseBackPressedInterface? = null

    fun setBackPressedInterface(b: BaseBackPressedInterface?) {
        backPressedInterface = b
    }

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_user_dynamic
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // getStringExtra gives null when the extra was never put on the intent. start always puts
        // an empty string here.
        val pageType = intent.getStringExtra("page_type")
        val fragment = ReviewFragment.newInstance(pageType, pageRefer)
        val trans = supportFragmentManager.beginTransaction()
        trans.replace(R.id.fragment_container, fragment)
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // fragment change may then be lost.
        trans.commitAllowingStateLoss()

        // Registering here pairs with the unregister in onDestroy, so a destroyed activity no
        // longer receives events.
        EventBus.getDefault().register(this)
    }

    override fun onBackPressed() {
        if (backPressedInterface == null) {
            super.onBackPressed()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else if (!backPressedInterface!!.onBackPressed()) {
            super.onBackPressed()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread for every posted MessagePageEvent, and any such event closes
     * this screen.
     */
    fun onEventMainThread(event: MessagePageEvent) {
        finish()
    }


    companion object {
        @JvmStatic
        fun createIntent(pageRefer: String, pPageType: String): Intent {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("referer", pageRefer)
            bundle.putString("page_type", pPageType)
            intent.putExtras(bundle)
            return intent
        }
        @JvmStatic
        fun start(pageRefer: String, activity: Activity) {
            val intent = createIntent(pageRefer, "")
            // createIntent sets no target component, so the class must be set before the intent is
            // started.
            intent.setClass(activity, DynamicActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                    AppUtils.getSlideAnimRes(false),
                    R.anim.out_from_stop)
        }
    }
}
