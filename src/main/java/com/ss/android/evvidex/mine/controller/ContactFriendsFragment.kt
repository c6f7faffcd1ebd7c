/*
 * Shows phone-contact friends in two phases. First it gets the READ_CONTACTS permission, reads the
 * contacts through ContactsManager and uploads them. Then it pages through platform friends
 * matched from them; once a page comes back empty, mPhoneMode flips and later pages load contacts
 * who can be invited instead. Follow buttons change their state at once and revert if the request
 * fails. Follow changes are posted on EventBus and received back in onEventMainThread, which keeps
 * matching rows in sync; registration happens in onViewCreated and is undone in onDestroyView.
 */
package com.ss.android.evvidex.mine.controller

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.ContactsManager
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.model.bean.MultipleUserItem
import com.ss.android.evvidex.common.model.bean.PhoneFriendModel
import com.ss.android.evvidex.common.model.bean.PhoneFriendsResultModel
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.TcFriendsResultModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.PermissionPageUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.mine.model.ContactFriendListAdapter
import com.ss.android.evvidex.mine.model.SiteResultModel
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.Locale
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 手机通讯录
 */
@PageName("address_list")
class ContactFriendsFragment : BaseRecyclerListFragment<MultipleUserItem?, BaseViewHolder, ContactFriendListAdapter>() {

    /**
     * False while platform-friend pages are being fetched; success() sets it to true on the first
     * empty page, and after that fetchData only requests the invite list. Nothing shown here ever
     * resets it to false.
     */
    private var mPhoneMode = false

    private lateinit var mNoPermissionLayout: ViewGroup
    private lateinit var mAuthorizeTipTv: TextView
    private lateinit var mAuthorizeContactIv: ImageView

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact_friends
    }

    override fun createAdapter(): ContactFriendListAdapter {
        return createContactAdapter()
    }

    fun createContactAdapter(): ContactFriendListAdapter {
        return ContactFriendListAdapter(this, activity, pageName, ArrayList())
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val convertView = super.onCreateView(inflater, container, savedInstanceState)
        // These three views are bound right after the base class inflates the layout; a null view
        // from super.onCreateView would throw here.
        mNoPermissionLayout = convertView!!.findViewById(R.id.no_permission_layout)
        mAuthorizeTipTv = convertView.findViewById(R.id.tv_not_authorize_contact_tip)
        mAuthorizeContactIv = convertView.findViewById(R.id.iv_authorize_contact)
        // On API 23 and up, when the activity says no rationale is needed, the user is sent to the
        // system permission page. That includes a permanent denial, and also a null activity
        // because of the != true check. Otherwise, and always below API 23, the read and upload
        // run again.
        val onClick = Action1<Void>{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity?.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) != true) {
                PermissionPageUtils.jumpPermissionPage(activity)
            } else {
                readAndUploadContacts()
            }
        }
        // The tip text and the icon share one handler, so either of them retries the
        // authorization.
        mAuthorizeTipTv.noDoubleClick(onClick)
        mAuthorizeContactIv.noDoubleClick(onClick)
        return convertView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off, so loading only starts from firstLoad, reLoad and the
        // paging in the base class.
        freshLayout.isEnabled = false
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Three child ids are told apart: the follow toggle, the whole friend row (opens
                // that user's page) and the invite button on contact rows.
                if (view is CheckedTextView && view.id == R.id.ctv_tc_friend_follow) {
                    val item = mAdapter.getItem(i)
                    item?.tcFriendModel?.let {
                        followSite(it, view)
                    }
                } else if (view.id == R.id.tc_friend_item_layout) {
                    val item = mAdapter.getItem(i)
                    item?.tcFriendModel?.let { tcFriendModel ->
                        activity?.let { IntentUtils.startUserPageActivity(it, tcFriendModel.siteId, pageName) }
                    }
                } else if (view.id == R.id.ctv_user_invite) {
                    val item = mAdapter.getItem(i)
                    // Invites need a phone-contact row and a logged-in user, because the share
                    // card is built from the current account's id, icon and name.
                    if (item?.phoneFriendModel != null && AccountManager.isLogin()) {
                        val siteId = AccountManager.getUserId()
                        val icon = AccountManager.getIcon()
                        val shareText = String.format(Locale.ENGLISH, "摄影师【%s】正在光影集发作品，求围观！", AccountManager.getUserName())
                        mDialogFactory.showShareCardDialog(mShareDialogListener,
                                "dialog_share_card_link", siteId, icon, shareText)
                    }
                }
            }
        })
        // Registering on the view lifecycle pairs with the unregister in onDestroyView, so events
        // never reach a destroyed view.
        EventBus.getDefault().register(this)
    }

    override fun firstLoad() {
        // Contacts are uploaded once per fragment instance; after a successful upload, later calls
        // only reload the friend lists.
        if (mContactsUploaded) {
            loadData(false)
        } else {
            readAndUploadContacts()
        }
    }

    override fun reLoad(topPostId: String, position: String) {
        firstLoad()
    }

    override fun onResume() {
        super.onResume()
        // This check passes false and handles only the granted case, so resuming with the
        // permission already granted, for example after the settings page, starts loading again.
        mPermissionDelegate.checkPermissionOnAllGranted(this, arrayOf(Manifest.permission.READ_CONTACTS), false) { granted ->
            if (granted) {
                firstLoad()
            }
        }
    }

    private fun readAndUploadContacts() {
        // The no-permission hint is hidden and loading is shown before the request; the permission
        // callback shows the hint again if access is denied.
        mNoPermissionLayout.visibility = View.GONE
        showLoading()
        mPermissionDelegate.checkAndRequestOnPermission(this, arrayOf(Manifest.permission.READ_CONTACTS)) { _, granted, _ ->
            if (granted) {
                mNoPermissionLayout.setVisible(false)
                val contactsManager = ContactsManager.getInstance()
                contactsManager.loadContacts()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ contacts ->
                                if (isDestroyed || activity == null || activity?.isFinishing == true) {
                                    return@subscribe
                                }
                            // Null and empty mean different things: null keeps the authorization
                            // prompt, while an empty list shows the no-content state with nothing
                            // uploaded.
                            if (contacts == null) {
                                // 通讯录无法读取时显示授权提示
                                mNoPermissionLayout.visibility = View.VISIBLE
                            } else if (contacts.isEmpty()) {
                                mNoPermissionLayout.visibility = View.GONE
                                showNoContent()
                            } else {
                                UserApi.uploadPhoneContacts(ArrayList(contacts), object : SimpleJsonResponseHandler() {

                                    override fun lifecycle(): PageLifecycle? {
                                        return this@ContactFriendsFragment
                                    }

                                    override fun success() {
                                        // The flag is set only on success, so a failed upload runs
                                        // again on the next firstLoad.
                                        mContactsUploaded = true
                                        loadData(false)
                                    }

                                    override fun failed(result: FailedResult) {
                                        super.failed(result)
                                        // Result type 2 goes to the no-connection view; every
                                        // other failure shows the generic error.
                                        if (result.type() == 2) {
                                            showNoConnect()
                                        } else {
                                            // 回传通讯录发生错误
                                            showError()
                                        }
                                    }
                                })
                            }
                        }, { error ->
                            LogcatUtils.logException(error)
                            // Errors use the same lifecycle guard before touching the views, after
                            // the exception is logged.
                            if (!isDestroyed && activity != null && activity?.isFinishing != true) {
                                showError()
                            }
                        })
            } else {
                // On denial the "通讯录" toast appears and the hint layout becomes visible, so the
                // user can retry by tapping it.
                ToastUtils.show(getString(R.string.default_permission_request_toast_hint_text, "通讯录"))
                mNoPermissionLayout.setVisible(true)
            }
        }
    }

    override fun fetchData(pager: Pager, refresh: Boolean) {
        if (!mPhoneMode) {
            //获取平台好友列表
            UserApi.getPhoneFriends(pager, object : JsonResponseHandler<TcFriendsResultModel>() {
                override fun success(resultModel: TcFriendsResultModel) {
                    val list = resultModel.tcUserList
                    // An empty page switches to invite mode and returns without calling
                    // handleSuccess; end() then starts the invite list.
                    if (list == null || list.isEmpty()) {
                        mPhoneMode = true
                        return
                    }
                    val dataList = ArrayList<MultipleUserItem>(list.size)
                    // Positions continue from the friends already kept in the adapter: with 20
                    // loaded, a page of 10 gets positions 20 to 29.
                    val startPosition = mAdapter.tcFriendModels.size
                    list.withIndex().forEach {
                        dataList.add(MultipleUserItem(it.value, it.index + startPosition, null, 0))
                    }
                    mAdapter.tcFriendModels.addAll(list)
                    handleSuccess(refresh, 0, dataList, false)
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@ContactFriendsFragment
                }

                override fun end(iResult: IResult) {
                    handleResult(iResult)
                    // After the switch, on a type-0 result and only while no invite rows exist
                    // yet, loadData(true) runs again, and this time mPhoneMode sends it to the
                    // invite branch.
                    if (mPhoneMode && iResult.type() == 0) {
                        if (mAdapter.phoneFriendModels.isEmpty()) {
                            loadData(true)
                        }
                    }
                }
            })

        } else {
            //获取通讯录号码邀请好友列表
            if (mAdapter.phoneFriendModels.isEmpty()) {
                // The first invite request starts from a new pager, so paging does not continue
                // from where the platform-friend pages stopped.
                this.pager = Pager()
            }
            // With refresh true the request uses this.pager; otherwise it gets a new Pager.
            UserApi.getPhoneFriendsInvite((if (refresh) this.pager else Pager()), object : JsonResponseHandler<PhoneFriendsResultModel>() {

                override fun lifecycle(): PageLifecycle? {
                    return this@ContactFriendsFragment
                }

                override fun success(resultModel: PhoneFriendsResultModel) {
                    val list: List<PhoneFriendModel> = resultModel.phoneFriendList ?: emptyList()
                    if (list.isEmpty()) {
                        // An empty invite page still goes through handleSuccess with an empty
                        // list, so the base class can finish its loading state.
                        handleSuccess(refresh, 0, ArrayList())
                    } else {
                        val dataList = ArrayList<MultipleUserItem>(list.size)
                        // Invite positions count from the invite models already held, just as the
                        // friend rows count from tcFriendModels.
                        val startPosition = mAdapter.phoneFriendModels.size
                        list.withIndex().forEach {
                            dataList.add(MultipleUserItem(null, 0, it.value, it.index + startPosition))
                        }
                        mAdapter.phoneFriendModels.addAll(list)
                        handleSuccess(refresh, 0, dataList)
                    }
                }

                override fun end(iResult: IResult) {
                    handleResult(iResult)
                }
            })
        }
    }

    /**
     * Called on the main thread for follow changes from any page, including this fragment's own
     * posts. Only the first row with a matching siteId is updated, and only when its state
     * differs, so the echo of a local toggle causes no redraw.
     */
    fun onEventMainThread(event: UserFollowStateEvent) {
        val adapter = mAdapter
        val item = adapter.data.find {
            it?.tcFriendModel?.siteId == event.userId
        }
        if (item != null && item.tcFriendModel != null && item.tcFriendModel?.isFollowing != event.followState) {
            item.tcFriendModel?.isFollowing = event.followState
            adapter.notifyItemChanged(adapter.data.indexOf(item))
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Only upload success sets this; it is not saved across fragment instances.
     */
    private var mContactsUploaded = false

    /**
     * The dialog closes first, and then the current user's site is fetched. Sharing happens only
     * if that site is not null, and failures are marked handled, so nothing else is shown.
     */
    private val mShareDialogListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
            mDialogFactory.dismissShareDialog()
            UserApi.getUserSites(AccountManager.getUserId(), object : JsonResponseHandler<SiteResultModel>() {
                override fun success(d: SiteResultModel) {
                    d.site?.let {
                        ShareUtils.shareUserHome(this@ContactFriendsFragment, it, shareDataInfo.shareBtnType)
                    }
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@ContactFriendsFragment
                }

                override fun failed(result: FailedResult) {
                    result.setIsHandled(true)
                }
            })
        }
    }

    /**
     * If the user is not logged in, the login screen opens with a slide-up transition and nothing
     * is toggled.
     */
    private fun followSite(model: SiteModel, view: CheckedTextView) {
        if (!AccountManager.instance().isLogin) {
            activity?.let { activity ->
                IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        }

        // The model, the check state and the label change before the request is sent; isFollower
        // is captured so a revert rebuilds the same label combination.
        val isFollowing = !model.isFollowing
        model.isFollowing = isFollowing
        view.isChecked = isFollowing
        val isFollower = model.isFollower
        view.text = Utils.getFollowText(isFollowing, isFollower)
        val siteId = model.siteId
        UserApi.followFromFragment(this, isFollowing, siteId, pageName) { contribution ->
            if (contribution == null) {
                // 请求失败时把状态改回来
                model.isFollowing = !isFollowing
                view.isChecked = !isFollowing
                view.text = Utils.getFollowText(!isFollowing, isFollower)
            } else {
                // On success a toast is shown, and two events follow: a site-update event and the
                // new follow state, which onEventMainThread also receives.
                ToastUtils.showCenter(contribution.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                EventBus.getDefault().post(UserFollowStateEvent(isFollowing, siteId, pageName))
            }
        }
        // The follow log is written right away with the intended state as Y or N, before the
        // server responds and even if the change is later reverted.
        val following = if (isFollowing) "Y" else "N"
        val fromPage = "address_list"
        LogFacade.follow(model.siteId, following, fromPage, pageName, pageRefer)
    }
}
