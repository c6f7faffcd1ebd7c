/*
 * Hosts an event's page: it reads the event id or name from the launching intent, fetches the
 * event detail, and then puts an EventVideoPageFragment into fragment_container. handleIntent
 * finishes the activity when the intent or its extras are missing, or when both id and name are
 * empty. handleIntent runs only from onCreate, while eventInfo is still null, so the shown path
 * always fetches before committing. The back key goes first to the registered fragment, then to
 * the fragment back stack, and when the activity is the task root it relaunches the app.
 */
package com.ss.android.evvidex.detail.controller

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.bdtracker.ApiRequests
import com.ss.android.common.util.ToolUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.feed.model.EventDetailRusultModel
import com.ss.android.evvidex.feed.model.EventInfoModel
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult

class EventVideoPageActivity : BaseActivity(), BackHandledInterface {

    /**
     * Empty when the extra is missing; handleIntent accepts an empty id as long as a name is
     * given.
     */
    lateinit var eventId : String
    lateinit var eventName : String

    private var selectedFragment: BackHandledFragment? = null
    /**
     * Set only by a successful fetch that has non-null event info; commitEventFragment relies on
     * it being non-null when it must create a new fragment.
     */
    private var eventInfo : EventInfoModel? = null

    companion object
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        val bundle = intent.extras
        if (bundle == null) {
            finish()
            return
        }

        eventId = bundle.getString("event_id", "")
        eventName = bundle.getString("event_name", "")
        if (eventId.isEmpty() && eventName.isEmpty()) {
            finish()
            return
        }

        // When info is already loaded, the fragment is committed without a new request.
        if (eventInfo == null) {
            firstLoad()
        }  else {
            commitEventFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    private fun commitEventFragment() {
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // An EventVideoPageFragment already in the container is reused; anything else is replaced
        // by a new one built from eventInfo.
        if (fragment !is EventVideoPageFragment) {
            fragment = EventVideoPageFragment.newInstance(pageRefer, eventInfo!!)
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment!!)
                .commitAllowingStateLoss()
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_event_detail
    }

    override fun firstLoad() {
        loadEventDetail()
    }

    private fun loadEventDetail() {
        ApiRequests.getEventDetail(eventId, eventName, object : JsonResponseHandler<EventDetailRusultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@EventVideoPageActivity
            }

            override fun success(data: EventDetailRusultModel) {
                // Without event info, no fragment is committed; only the loading state is ended.
                if (data.eventInfo == null) {
                    return
                }
                eventInfo = data.eventInfo
                commitEventFragment()
            }

            override fun failed(result: FailedResult) {
                showError()
            }

            override fun end(result: IResult) {
                loadingFinished()
            }

            override fun begin() {
                showLoading()
            }
        })

    }

    override fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, true);
        } else {
            ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null);
        }
    }

    /**
     * Fragments register here to get the first chance to handle back.
     */
    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment;
    }

    override fun getSelectedFragment() : BackHandledFragment? {
        return selectedFragment;
    }

    override fun onBackPressed() {
        // A fragment that returns true has consumed the back press.
        if (selectedFragment?.onBackPressed() == true) {
            return;
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            var launchIntent : Intent? = null;
            // As the task root, nothing lies beneath this activity, so the app's launch intent is
            // opened instead of just closing.
            if (isTaskRoot) {
                launchIntent = ToolUtils.getLaunchIntentForPackage(this, packageName)
            }
            if (launchIntent != null) {
                finish()
                startActivity(launchIntent)
                overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
            } else {
                super.onBackPressed();
            }
        } else {
            // With entries on the fragment back stack, back pops one instead of leaving the
            // activity.
            supportFragmentManager.popBackStack()
        }
    }


}
