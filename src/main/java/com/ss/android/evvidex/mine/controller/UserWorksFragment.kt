/*
 * Shows a user's works list, fetched through UserApi from a URL built with mUserId, and keeps it
 * in step with event-bus events for new blogs, deleted posts, video likes and binding-page
 * results. On the logged-in user's own page it also adds a header entry; its visibility and click
 * target come from a BindLorriRenInfo that LorriRenApi.checkBind fetches. onResume decides whether
 * that header applies, adds it once, and then either loads the binding state or redraws from the
 * cached state. Requests go through a wrapper handler that forwards to the handler passed in, and
 * adds feed-flag events and a logout on errNo 1. An edit-blog broadcast receiver is registered in
 * onViewCreated, triggers a full reload, and is unregistered in onDestroy.
 */
package com.ss.android.evvidex.mine.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.LorriRenApi
import com.bytedance.bdtracker.PageEvent
import com.bytedance.bdtracker.LorrirenManager
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.FeedFilterFlags
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.WorksListResponseHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.lorriren.agent.BindLorriRenInfo
import com.ss.android.evvidex.lorriren.authorize.EverAuthorizeActivity
import com.ss.android.evvidex.lorriren.bind.EverBindAccountActivity
import com.ss.android.evvidex.lorriren.home.LorrirenHomeTabActivity
import com.ss.android.evvidex.mine.model.UserWorksListResultModel

import de.greenrobot.event.EventBus

import java.util.concurrent.TimeUnit

import okhttp3.Call

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class UserWorksFragment() : UserWorksBaseFragment(), PageIdProvider {

    /**
     * Last binding state returned by checkBind. It is null until a check succeeds, and while it is
     * null the header entry stays hidden. PageEvent changes its flags in place.
     */
    private var lorriRenInfo: BindLorriRenInfo? = null
    /**
     * Header view that addEverEntryHeader inflates once. It is null before the first qualifying
     * onResume, so every use of it is null-safe.
     */
    private var everEntryView: View? = null
    /**
     * Non-null once registered. This stops onViewCreated from registering twice and tells
     * onDestroy whether there is anything to unregister.
     */
    private var editBlogReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding check starts at creation so a result may be ready by onResume, which repeats
        // the check only if this one has not succeeded.
        loadLorriRenInfo()
        LorrirenManager.runIfAccountChanged(this, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the user's own page listens for blog edits. The null check matters because
        // onViewCreated runs again when the view is recreated while the fragment lives on.
        if (isCurrentUser() && editBlogReceiver == null) {
            registerEditBlogReceiver()
        }
    }

    /**
     * Fetches the binding state and redraws the header on both success and failure. The request is
     * tied to this fragment's PageLifecycle through lifecycle().
     */
    private fun loadLorriRenInfo() {
        LorriRenApi.checkBind(object : JsonResponseHandler<BindLorriRenInfo>() {
            override fun success(data: BindLorriRenInfo) {
                lorriRenInfo = data
                updateEverEntry()
            }

            override fun lifecycle(): PageLifecycle {
                return this@UserWorksFragment
            }

            // A failed check leaves lorriRenInfo as it was, so the entry keeps its last state, or
            // stays hidden if nothing ever loaded.
            override fun failed(result: FailedResult) {
                result.setIsHandled(true)
                updateEverEntry()
            }

        })
    }

    /**
     * Hides the header while no binding state is known. Otherwise it shows the header and sets a
     * click listener that reads lorriRenInfo at tap time, so PageEvent changes take effect on the
     * next tap without rebinding. Routing: if the mobile is not bound, the bind-account screen
     * opens; if the mobile is bound but isBind is false, authorization opens; if both are true,
     * the home tab opens. The parent fragment's pageName is passed along, or an empty string when
     * it has none.
     */
    private fun updateEverEntry() {
        if (lorriRenInfo == null) {
            everEntryView?.setVisible(false)
        } else {
            everEntryView?.let { entryView ->
                entryView.setVisible(true)
                val pageName = (parentFragment as BaseFragment?)?.pageName ?: ""
                entryView.findViewById<View>(R.id.user_page_header_tv_ever_entry).setOnClickListener {
                    val isBindMobile = (lorriRenInfo?.isBindMobile == true)
                    val isBind = (lorriRenInfo?.isBind == true)
                    ButtonClickLogHelper.clickLorrirenEntry(isBindMobile, isBind)
                    if (lorriRenInfo!!.isBindMobile == false) {
                        startActivity(EverBindAccountActivity.buildIntent(pageName))
                    } else {
                        if (lorriRenInfo!!.isBind == false) {
                            startActivity(EverAuthorizeActivity.buildIntent(pageName))
                        } else {
                            startActivity(LorrirenHomeTabActivity.buildIntent(pageName))
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The header shows only on the logged-in user's own page and only while the display
        // setting is on. If any condition fails the header is hidden, which also covers a logout
        // or account switch between resumes.
        if (!AccountManager.instance().isLogin || !TextUtils.equals(AccountManager.instance().userId, mUserId) || !AppSettingManager.getDisplayLorriren()) {
            everEntryView?.setVisible(false)
            return
        }
        addEverEntryHeader()
        // Fetch only when nothing is cached; otherwise just redraw from the cached state.
        if (lorriRenInfo == null) {
            loadLorriRenInfo()
        } else {
            updateEverEntry()
        }
    }

    private fun addEverEntryHeader() {
        // Inflation needs the activity's inflater, so it waits until an activity is attached. The
        // null check on everEntryView keeps the header from being added to the adapter more than
        // once.
        if (everEntryView == null && activity != null) {
            everEntryView = activity!!.layoutInflater.inflate(R.layout.layout_ever_photo_entry_view, null)
            mAdapter.addHeaderView(everEntryView)
            mAdapter.setHeaderAndEmpty(true)
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: CreatePicBlogEvent) {
        // Reacts only to a successful blog creation on the user's own page. The view check inside
        // the timer callback covers the case where the view is gone by the time the timer fires,
        // and errors go to ErrorPrintAction.
        if (!isCurrentUser() || !event.isSuccess) return
        // reload after a one-second delay
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (isViewCreated()) {
                        reLoad("")
                    }
                }, ErrorPrintAction.instance)
    }

    @Suppress("unused")
    fun onEventMainThread(event: PostDeleteEvent) {

        if (!isCurrentUser()) {
            return
        }
        // Removes at most one row: the first whose post id or video id, chosen by the event type
        // ("post" or "video"), equals event.postId. The break ends the loop right after the
        // removal, so indices never shift under it. If that removal empties the list,
        // FeedFilterFlags(true, false) is posted.
        val count = mAdapter.data.size;
        for (index in 0 until count) {
            val entity = mAdapter.getItem(index)
            val matchPost = "post" == event.type
                    && entity?.postCard != null
                    && TextUtils.equals(entity.postCard.post_id, event.postId)
            val matchVideo = "video" == event.type
                    && entity?.videoCard != null
                    && TextUtils.equals(entity.videoCard.vid, event.postId)
            if (matchPost || matchVideo) {
                mAdapter.remove(index)
                if (mAdapter.data.size == 0) {
                    EventBus.getDefault().post(FeedFilterFlags(true, false))
                }
                break
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: PageEvent) {
        // Type 1 sets isBind and type 0 sets isBindMobile on the cached state. Nothing happens if
        // no state has loaded yet. The header is not redrawn because its click listener reads
        // these flags when tapped.
        when (event.getType()) {
            1 -> {
                lorriRenInfo?.isBind = true
            }
            0 -> {
                lorriRenInfo?.isBindMobile = true
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: VideoLikeEvent) {
        // Updates the liked flag and like count of the first row whose video id matches, then
        // refreshes only that row.
        val likePosition = mAdapter.data.indexOfFirst {
            event.vid == it.videoCard?.vid
        }
        if (likePosition >= 0) {
            mAdapter.data[likePosition].videoCard!!.liked = event.liked
            mAdapter.data[likePosition].videoCard!!.favorites = event.likes
            // Adapter positions count header views first. With the entry header added,
            // headerLayoutCount is 1, so data index 2 is adapter position 3.
            mAdapter.notifyItemChanged(likePosition + mAdapter.headerLayoutCount)
        }
    }

    private fun registerEditBlogReceiver() {
        // The receiver responds only to the EDIT_BLOG action, and then calls firstLoad. Its
        // reference is kept for the null guard in onViewCreated and for onDestroy.
        editBlogReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ("android.intent.action.EDIT_BLOG" == intent.action) {
                    firstLoad()
                }
            }
        }
        IntentUtils.registerReceiverForUserPager(activity, editBlogReceiver)
    }


    /**
     * Wraps the given handler, forwarding begin, end, failed and success unchanged apart from the
     * additions below.
     */
    override fun requestUserWorks(pager: Pager, isRefresh: Boolean, handler: WorksListResponseHandler<UserWorksListResultModel>): Call? {
        return UserApi.getUserWorks(
                pager,
                postUrl,
                object : WorksListResponseHandler<UserWorksListResultModel>() {
                    override fun success(data: UserWorksListResultModel) {
                        handler.success(data)
                        // Only on the user's own page and only for non-refresh loads, this posts
                        // whether the adapter is empty. The check runs after handler.success, so
                        // it sees whatever that handler did with the data.
                        if (isCurrentUser() && !isRefresh) {
                            val isNoPicMine = mAdapter.data.size == 0
                            EventBus.getDefault().post(FeedFilterFlags(isNoPicMine, true))
                        }
                    }

                    override fun begin() {
                        handler.begin()
                    }

                    override fun end(result: IResult) {
                        handler.end(result)
                    }

                    override fun failed(result: FailedResult) {
                        handler.failed(result)
                    }

                    override fun lifecycle(): PageLifecycle {
                        return this@UserWorksFragment
                    }

                    override fun errNoFailed(result: ErrNoFailedResult) {
                        // errNo 1 clears all accounts, finishes the activity and opens the login
                        // start screen with a bottom-in transition. Other errNo values are neither
                        // acted on nor forwarded to the handler.
                        when (result.errNo) {
                            1 -> {
                                AppUtil.clearAllAccount()
                                activity?.finish()
                                IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                                activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                            }
                        }
                    }
                })
    }

    override fun getPageName(): String {
        // The user's own page and other users' pages log under different page names.
        return if (isCurrentUser()) "tab_me_pic" else "tab_user_pic"
    }

    override val postUrl: String
        get() = String.format(Urls.TC_USER_GET_USER_WORKS, mUserId)

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Unregisters the edit-blog receiver only if onViewCreated registered one.
        super.onDestroy()
        editBlogReceiver?.apply {
            LocalBroadcastManager.getInstance(EvviDexApplication.instance()).unregisterReceiver(this)
        }
    }
}
