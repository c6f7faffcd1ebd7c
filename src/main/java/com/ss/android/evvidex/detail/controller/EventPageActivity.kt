/*
 * Loads an event by id or name and shows it in a fragment chosen by the event's type. readIntent
 * checks the extras, then firstLoad calls loadEvent. When loadEvent succeeds, it stores eventInfo
 * and calls showContentFragment, which places an EventVideoPageFragment for "video_competition"
 * events and an EventBlogPageFragment otherwise. createIntent writes the same keys that readIntent
 * reads. Back presses go first to the fragment set through setSelectedFragment, then to the back
 * stack, and at the task root the app's launch intent is started instead.
 */
package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.ApiRequests
import android.content.Intent
import android.os.Bundle
import com.ss.android.common.util.ToolUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.feed.model.EventDetailRusultModel
import com.ss.android.evvidex.feed.model.EventInfoModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

/**
 * Desc: 活动主页ACTIVITY
 */
class EventPageActivity : BaseActivity(), BackHandledInterface {

    /**
     * Set through setSelectedFragment; it gets the first chance at each back press.
     */
    private var selectedFragment: BackHandledFragment? = null
    /**
     * Stays null until loadEvent succeeds with non-null event info; showContentFragment does
     * nothing while it is null.
     */
    private var eventInfo: EventInfoModel? = null
    lateinit var mEventId: String
    lateinit var mEventName: String

    /**
     * Passed on into the content fragment's arguments to decide whether the info dialog opens.
     */
    private var openInfoDialog: Boolean = false

    /**
     * A missing intent or missing extras finish the activity, as does having neither a non-empty
     * id nor a non-empty name. Otherwise it either starts loading or, when eventInfo is already
     * set, shows the fragment directly.
     */
    private fun readIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        val data = intent.extras
        if (data == null) {
            finish()
            return
        }

        // The defaults mean both lateinit fields are set before any later path can reach
        // loadEvent, which reads them.
        mEventId = data.getString("event_id", "")
        mEventName = data.getString("event_name", "")
        openInfoDialog = data.getBoolean("arg_open_info_dialog", false)

        val hasId = !mEventId.isNullOrEmpty()
        val hasName = !mEventName.isNullOrEmpty()

        // One of the two is enough: with id "" and name "Run", loadEvent is still called with an
        // empty id.
        if (hasId || hasName) {
            if (eventInfo == null) {
                // The loading view is registered before firstLoad starts the request whose begin
                // calls showLoading.
                setLoadView(findViewById(R.id.loading_view))
                firstLoad()
            } else {
                showContentFragment()
            }
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntent(intent)
    }

    private fun showContentFragment() {
        eventInfo?.let {
            val fragmentManager = supportFragmentManager
            // A fragment already in the container is kept only if its class matches the event
            // type; otherwise a new one is created.
            var activityFragment = fragmentManager
                    .findFragmentById(R.id.fragment_container)

            // Only the exact type "video_competition" gets the video fragment; any other type,
            // including null, gets the blog one.
            if (it.eventType == "video_competition") {
                //视频活动
                if (activityFragment !is EventVideoPageFragment) {
                    activityFragment = EventVideoPageFragment.newInstance(pageRefer, it, openInfoDialog)
                }
            } else {
                //图集活动
                if (activityFragment !is EventBlogPageFragment) {
                    activityFragment = EventBlogPageFragment.newInstance(pageRefer, it, openInfoDialog)
                }
            }

            // The replace runs even for a reused fragment. commitAllowingStateLoss lets it proceed
            // when the response arrives after the state has been saved.
            activityFragment?.let {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, it)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun firstLoad() {
        loadEvent()
    }

    override fun getViewLayout() = R.layout.activity_event_detail

    /**
     * 获取活动详情
     */
    private fun loadEvent() {
        ApiRequests.getEventDetail(mEventId, mEventName, object : JsonResponseHandler<EventDetailRusultModel>() {
            override fun lifecycle(): PageLifecycle? = this@EventPageActivity

            override fun success(data: EventDetailRusultModel) {
                // A response without event info shows nothing and leaves the outcome to end.
                if (data.eventInfo == null) {
                    return
                }

                eventInfo = data.eventInfo
                showContentFragment()
            }

            override fun begin() {
                this@EventPageActivity.showLoading()
            }

            override fun end(result: IResult) {
                // end receives every outcome and lets handleDetailResult update mLoadStateManager.
                handleDetailResult(result, mLoadStateManager)
            }
        })
    }

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun getSelectedFragment() = selectedFragment

    override fun onBackPressed() {
        val backHandledFragment = selectedFragment
        if (backHandledFragment != null)
            // If the selected fragment consumes the press, nothing else happens.
            if (backHandledFragment.onBackPressed()) return

        val fragmentManager = supportFragmentManager
        val count = fragmentManager.backStackEntryCount
        if (count == 0) {
            var intent: Intent? = null
            // Only when this screen is the task root is the package's launch intent fetched. This
            // screen is then finished and replaced by that intent instead of simply closing.
            if (isTaskRoot) {
                intent = ToolUtils.getLaunchIntentForPackage(this, packageName)
            }
            if (intent != null) {
                // The enter animation id is read before finish and applied together with
                // out_from_right after the launch intent starts.
                val inAnimResId = getCompatInAnimResId(true)
                finish()
                startActivity(intent)
                overridePendingTransition(inAnimResId, R.anim.out_from_right)
            } else {
                super.onBackPressed()
            }
        } else {
            // With entries on the back stack, back pops one instead of leaving the activity.
            supportFragmentManager.popBackStack()
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(referer: String, eventId: String?, eventName: String?): Intent {
            // Same as the full overload with the info dialog flag set to false.
            return createIntent(referer, eventId, eventName, isOpenInfoDialog = false)
        }

        /**
         * @param isOpenInfoDialog 是否打开介绍信息浮层
         */
        @JvmStatic
        fun createIntent(referer: String, eventId: String?, eventName: String?, isOpenInfoDialog: Boolean): Intent {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("referer", referer)
            // A null id or name becomes an empty string, which readIntent treats as absent; if
            // both are null, the activity finishes on start.
            bundle.putString("event_id", eventId ?: "")
            bundle.putString("event_name", eventName ?: "")
            bundle.putBoolean("arg_open_info_dialog", isOpenInfoDialog)
            intent.putExtras(bundle)
            // The target class is set using the application context, so building the intent needs
            // no caller context.
            intent.setClass(EvviDexApplication.instance().applicationContext, EventPageActivity::class.java)
            return intent
        }
    }
}
