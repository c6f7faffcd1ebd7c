/*
 * Full-screen video list screen that hosts a HomeVideoFullScreenFragment. createIntent sends the
 * feed cards through a sticky EventBus event and puts the fragment arguments in the intent.
 * onCreate takes and removes that event, copies each card's videoCard into the arguments, and
 * shows the fragment. Whatever fragment is set through setSelectedFragment gets the first chance
 * to handle a back press.
 */
package com.ss.android.evvidex.detail.controller

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.bdtracker.VideoListDetailTransferLargeDataEvent
import com.ss.android.common.util.ToolUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.video.controller.HomeVideoFullScreenFragment
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

@PageName(value = "tab_home_video_Immersion")
class VideoListFullScreenActivity : BaseActivity(), BackHandledInterface {

    companion object {
        @JvmStatic
        fun createIntent(
            activity: Activity,
            fragmentBundle: Bundle,
            videoFeedCardList: List<FeedCard>
        ): Intent {
            // The card list travels as a sticky event, not as an intent extra, so createIntent
            // must be called before each launch; onCreate consumes the event.
            EventBus.getDefault().postSticky(VideoListDetailTransferLargeDataEvent(videoFeedCardList))
            val intent = Intent(activity, VideoListFullScreenActivity::class.java)
            intent.putExtras(Bundle().also {
                it.putBundle("fragment_bundle", fragmentBundle)
            })
            return intent
        }
    }

    /**
     * Set by the hosted fragment through BackHandledInterface; null means back presses go straight
     * to the activity's own handling.
     */
    private var selectedFragment: BackHandledFragment? = null

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun getSelectedFragment(): BackHandledFragment? = selectedFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the container may already hold the fragment; it is then reused as is
        // and the sticky event is not read.
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        if (fragment !is HomeVideoFullScreenFragment) {
            val eventBus = EventBus.getDefault().getStickyEvent(VideoListDetailTransferLargeDataEvent::class.java)
            // With no sticky event, for example when the activity was not started through
            // createIntent or the event was already consumed, the screen closes.
            if (eventBus == null) {
                finish()
                return
            }
            // Removed before the arguments check, so a later launch can't pick up this list even
            // if this launch finishes early.
            EventBus.getDefault().removeStickyEvent(eventBus)
            val fragmentBundle = intent?.extras?.getBundle("fragment_bundle") ?: run {
                finish()
                return
            }
            // An empty list adds no "video_list" key; three cards give a three-element ArrayList
            // holding their videoCard values in order.
            if (eventBus.videoFeedList.isNotEmpty()) {
                val videoList = ArrayList<Any?>(eventBus.videoFeedList.size)
                eventBus.videoFeedList.forEach {
                    videoList.add(it.videoCard)
                }
                fragmentBundle.putSerializable("video_list", videoList)
            }
            fragment = HomeVideoFullScreenFragment.newInstance(this, fragmentBundle)
        }
        // Both paths reach this point. commitAllowingStateLoss lets the replace go through even
        // after state has been saved.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_video_list_full_screen
    }

    override fun firstLoad() {

    }

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        // On API 23 and above, the status bar is also filled transparent and a translucent view is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, false)
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255)
        }
    }

    override fun onBackPressed() {
        // The selected fragment consumes the press by returning true.
        if (selectedFragment?.onBackPressed() == true) {
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            var intent: Intent? = null
            // Only a task-root activity tries the package's launch intent, so backing out
            // relaunches the app instead of leaving it.
            if (isTaskRoot) {
                intent = ToolUtils.getLaunchIntentForPackage(this, packageName)
            }
            if (intent != null) {
                finish()
                startActivity(intent)

                // Applied right after startActivity so that launch uses this enter/exit animation
                // pair.
                overridePendingTransition(
                    getCompatInAnimResId(true),
                    R.anim.out_from_right
                )
            } else {
                // This path covers a missing launch intent or an activity that is not the task
                // root.
                super.onBackPressed()
            }
        } else {
            // Entries on the fragment back stack are popped one per press before the activity
            // itself handles back.
            supportFragmentManager.popBackStack()
        }
    }
}
