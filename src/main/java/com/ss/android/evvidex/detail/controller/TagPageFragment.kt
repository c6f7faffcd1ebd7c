/*
 * Shows the detail page for a tag or circle. loadData fetches the tag info, and its success
 * callback stores it and drives tab setup, header binding, the owner row, auto-join and the
 * publish tip. Follow and join actions all end in circleFollowNetReq. Its success posts a
 * TagFollowEvent that this fragment also receives on the main thread to adjust the participant
 * count and follow buttons. For private circles the follow button delegates to an ActionHandler
 * that updateFollowState replaces on each call. Share and publish both need login, and
 * onActivityResult reads loginForShare to decide which one to resume.
 */
package com.ss.android.evvidex.detail.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TagFollowEvent
import com.bytedance.bdtracker.TagShareHelper
import com.bytedance.bdtracker.UploadStatus
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.dialog.controller.PopupDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.NotchUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.TCConstants
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.common.view.CircularImageView
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.ShareTagToken
import com.ss.android.evvidex.topic.model.TagInfoModel
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick
import platform.android.extension.visible
import platform.android.util.MiuiUtils
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import rx.functions.Action1

/**
 * The annotation gives the default page name, but getPageName overrides it at runtime from the
 * loaded tag type.
 */
@PageName("page_tag_details")
class TagPageFragment : BaseTagPageFragment(), TagPageListFragment.TagInfoProvider {

    /**
     * Null until the first fetchTagInfo success. Handlers that read it through safe calls do
     * nothing or fall back to empty strings before then.
     */
    private var tagInfo: TagInfoModel? = null

    /**
     * Only assigned by chooseActionHandler, which runs for private circles alone. While it is
     * null, a follow click on a private circle does nothing.
     */
    private var actionHandler: ActionHandler? = null
    /**
     * Read from the "start_for_apply" argument in onViewCreated. autoApplyIfNeeded clears it after
     * its first run with a logged-in user, so the automatic apply is attempted at most once per
     * fragment.
     */
    private var startForApply = false

    //-------------- owner ---------------
    private var ownerLayout: RelativeLayout? = null
    private var ownerAvatar: CircularImageView? = null
    private var ownerVip: ImageView? = null
    private var ownerName: TextView? = null
    private var ownerMark: TextView? = null
    /**
     * Stays -1 until bindOwner sets it to 0. The owner click handlers index ownerSiteList with it.
     */
    private var ownerIndex = -1

    // ------------- tabs ------------
    private var hasExcellentTab = false
    /**
     * Together with hasExcellentTab this decides the tab list built by getDefaultTabNames. Both
     * flags are set on every showTabs call.
     */
    private var showPhotographerTab = true

    /**
     * Filled by loadShareToken. showShareDialog refuses to open while it is null or carries no
     * tokens.
     */
    private var shareToken: ShareTagToken? = null
    /**
     * Records which button started the login for result: true for share, false for publish.
     * onActivityResult branches on it.
     */
    private var loginForShare = false

    override fun getPageName(): String {
        // Only the tag type "common" gives the tag page name. Any other type, and a null tagInfo
        // before loading, gives the topic page name.
        return if (tagInfo?.tagType == "common") {
            "page_tag_details"
        } else {
            "page_topic_details"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The owner-row views are looked up on the base class's inflated root. If the base returns
        // null, they stay null and the owner code skips them through safe calls.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            ownerLayout = findViewById(R.id.rl_owner)
            ownerAvatar = findViewById(R.id.iv_owner_avatar)
            ownerVip = findViewById(R.id.iv_owner_vip)
            ownerName = findViewById(R.id.tv_owner_name)
            ownerMark = findViewById(R.id.tv_owner_mark)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle counts as false.
        startForApply = arguments?.getBoolean("start_for_apply") ?: false
        // Registration pairs with the unregister in onDestroyView, so onEventMainThread handlers
        // run only while the view exists.
        EventBus.getDefault().register(this)
        // One action is shared by both share icons, the normal title bar and the scrolled one.
        // When the user is logged out, it starts login for result and sets loginForShare, so the
        // dialog opens later through onActivityResult and loadShareToken(true).
        val onShareBtnClick = Action1<Void> {
            ButtonClickLogHelper.clickShareTag(pageName, tagId, tagName)
            if (AccountManager.instance().isLogin()) {
                showShareDialog()
            } else if (activity != null) {
                loginForShare = true
                IntentUtils.startLoginStartActivityForResult(this, pageName, TCConstants.REQUEST_CODE_LOGIN)
            }
        }
        view.findViewById<ImageView>(R.id.tag_list_title_iv_share_icon).apply {
            visibility = View.VISIBLE
            noDoubleClick(onShareBtnClick)
        }
        view.findViewById<ImageView>(R.id.tag_list_title_iv_share_icon_scroll).apply {
            visibility = View.VISIBLE
            noDoubleClick(onShareBtnClick)
        }
    }

    /**
     * Auto-follows only when the "token" argument is true, the user is logged in, the info is
     * loaded, and the circle is public and not yet followed. The follow is logged with source
     * "code". showTabs runs this on every data load, but once isFollowing turns true, later
     * reloads skip it.
     */
    private fun joinByToken() {
        if (arguments != null && arguments!!.getBoolean("token", false)) {
            if (AccountManager.instance().isLogin()) {
                if (tagInfo != null && !tagInfo!!.isFollowing && !tagInfo!!.isPrivateCircle) {
                    onFollowClicked("code")
                    ToastUtils.show("暗号已匹配，成功加入该圈子")
                }
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun loadData(tagId: String) {
        // Tying the handler to this fragment's lifecycle keeps callbacks tied to the page's state.
        TagApi.fetchTagInfo(tagId, object : JsonResponseHandler<TagInfoModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@TagPageFragment
            }

            override fun success(data: TagInfoModel) {
                tagInfo = data
                // Tab choice: owner plus excellent content adds the excellent tab. Owner without
                // excellent content drops both the excellent and the photographer tabs. No owner
                // keeps the default photographer tab.
                if (tagInfo!!.hasOwner()) {
                    if (data.hasExcellent) {
                        showTabs(data, true)
                    } else {
                        showTabs(data, false, showPhotographer = false)
                    }
                } else {
                    showTabs(data, false)
                }
                // bindTagData inside showTabs has already bound the owner with the same data, so
                // this repeats that binding.
                bindOwner(tagInfo!!.hasOwner(), data)
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                // The base helper uses the load-state manager to show the failure state.
                BaseFragment.handleDetailResult(result, mLoadStateManager)
            }
        })
    }

    /**
     * The tab flags are stored first so getDefaultTabNames sees the current values.
     * loadingFinished runs last, after every part of the header is bound.
     */
    private fun showTabs(data: TagInfoModel, hasExcellent: Boolean, showPhotographer: Boolean = true) {
        hasExcellentTab = hasExcellent
        showPhotographerTab = showPhotographer
        joinByToken()
        setupTabs(data.tagType)
        bindTagData(data)
        autoApplyIfNeeded(data)
        showNewPostTip()
        setEditUrl(data.editUrl)
        if (mLoadStateManager != null) {
            mLoadStateManager.loadingFinished()
        }
    }

    /**
     * Applies only for a private circle the user hasn't joined. The flag is cleared even when no
     * apply was needed.
     */
    private fun autoApplyIfNeeded(data: TagInfoModel) {
        if (startForApply && AccountManager.instance().isLogin()) {
            if (data.isPrivateCircle && data.applyStatus == TagInfoModel.NOT_JOIN) {
                onFollowClicked()
            }
            startForApply = false
        }
    }

    /**
     * Worked cases: excellent tab on gives 动态, 精选, 最新, 介绍, with the photographer tab suppressed.
     * Excellent off and photographer on gives 动态, 最新, 摄影师, 介绍. Owner without excellent gives 动态,
     * 最新, 介绍.
     */
    override fun getDefaultTabNames(): ArrayList<String> {
        var tabNames = ArrayList<String>()
        tabNames.add("动态")
        if (hasExcellentTab) {
            tabNames.add("精选")
        }
        tabNames.add("最新")
        if (showPhotographerTab && !hasExcellentTab) {
            tabNames.add("摄影师")
        }
        tabNames.add("介绍")
        return tabNames
    }

    override fun onAvatarClick() {
        activity?.apply {
            val tagType = tagInfo?.tagType ?: ""
            CircleHotAuthorsActivity.start(this, tagId, tagName, pageName, tagType, isEquipment)
        }
    }

    /**
     * Kept in a field so the listener's own lambda can find and remove itself.
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Shows the publish tip once, unless the testing flag forces it every time. If the publish
     * button hasn't been measured yet (width 0), it waits for the next pre-draw pass, removes that
     * listener and retries. The listener returns true so the frame still draws.
     */
    private fun showNewPostTip() {
        if (!SharedPrefTipUtils.hasPostTopicTipShow() || TestingEnvManager.isBubbleAlways()) {
            val context = newTopicButton.context
            if (newTopicButton.measuredWidth == 0) {
                // 发布按钮没有位置
                preDrawListener = ViewTreeObserver.OnPreDrawListener {
                    preDrawListener?.apply { newTopicButton.viewTreeObserver.removeOnPreDrawListener(this) }
                    showNewPostTip()
                    true
                }
                newTopicButton.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
                return
            }
            // The popup's x offset is half the button width plus 3dp. On Xiaomi devices the y
            // offset moves up by the navigation bar height when full-screen mode is on, and by the
            // notch height when a notch is present.
            val newTopicPosX = newTopicButton.measuredWidth / 2 + HeaderUtils.dp2px(context, 3f)
            var newTopicPosY = 0
            if (MiuiUtils.isXiaomi()) {
                if (MiuiUtils.isFullScreenOpen(activity)) {
                    newTopicPosY -= ScreenUtil.getNavigationBarHeightIfShow(activity)
                }
                if (MiuiUtils.hasMIUINotchInScreen()) {
                    newTopicPosY -= NotchUtils.getNotchHeight(context)
                }
            }
            // When this popup is dismissed, a second bubble appears next to the share icon, but
            // only if that icon is visible. The shown flag is saved right after the popup is
            // requested, so the tip isn't repeated.
            PopupDialogFragment.Builder("点击可将作品发布到此圈子",
                    newTopicButton,
                    PopupDialogFragment.ControlPoint.LEFT_TOP,
                    PopupDialogFragment.ControlPoint.RIGHT_BOTTOM, newTopicPosX, newTopicPosY)
                    .build()
                    .let { popupDialogFragment ->
                        popupDialogFragment.whenDismiss = {
                            activity?.findViewById<View>(R.id.tag_list_title_iv_share_icon)?.takeIf {
                                it.visible
                            }?.run {
                                mDialogFactory.showBubbleTipArmOnRightTop(activity!!, "分享圈子，邀请好友加入", this)
                            }
                        }
                        mDialogFactory.showPopupDialog(popupDialogFragment)
                        SharedPrefTipUtils.setPostTopicTipHasShow(true)
                    }
        }
    }

    /**
     * Pushes every header field from one TagInfoModel into the base-class views.
     */
    private fun bindTagData(data: TagInfoModel) {
        setTagInfo(data.tagId, data.tagName, data.coverUrl, data.isFollowing)
        updateCounts(data.participantCount, data.postCount)
        updateFollowState(data.isFollowing, data.isPrivateCircle, data.applyStatus)
        setDescription(data.description)

        bindOwner(data.hasOwner(), data)
        setParticipants(data.authorList)
    }

    /**
     * Always binds the first owner entry (index 0). The badge follows the first verification
     * entry: type 11 gives the blue badge and any other type the yellow one. With no owner, the
     * row is hidden and the participant avatars align left.
     */
    private fun bindOwner(hasOwner: Boolean, data: TagInfoModel) {
        if (hasOwner) {
            ownerLayout?.visibility = View.VISIBLE
            ownerIndex = 0
            ImageLoaderUtils.displayImage(this, data.ownerSiteList!![ownerIndex].icon, ownerAvatar)
            val siteModel = data.ownerSiteList!![ownerIndex]
            if (siteModel.verificationList.size != 0) {
                ownerVip?.visibility = View.VISIBLE
                ownerVip?.setImageResource(if (siteModel.verificationList[0].verification_type == 11)
                    R.drawable.vip_blue else R.drawable.vip_yellow)
            } else {
                ownerVip?.visibility = View.GONE
            }
            ownerName?.text = data.ownerSiteList!![ownerIndex].name
        } else {
            ownerLayout?.visibility = View.GONE
            participantAvatarLayout.gravity = Gravity.LEFT
        }
    }

    /**
     * Avatars align right when the tag has an owner and left when it has none. Alignment is left
     * as it was while tagInfo is null. The count click listener is replaced on every call and
     * opens the same hot-authors page as onAvatarClick.
     */
    override fun updateCounts(participantCount: Int, postCount: Int) {
        super.updateCounts(participantCount, postCount)
        if (tagInfo != null) {
            if (tagInfo!!.hasOwner()) {
                participantAvatarLayout.gravity = Gravity.RIGHT
            } else {
                participantAvatarLayout.gravity = Gravity.LEFT
            }
        }
        participantCountView.text = participantCountView.context.getString(
            R.string.participant_count, participantCount
        )
        participantCountView.noDoubleClick {
            activity?.apply {
                val tagType = tagInfo?.tagType ?: ""
                CircleHotAuthorsActivity.start(this, tagId, tagName, pageName, tagType, isEquipment)
            }
        }
        // This page hides the view and work counts that the base header shows.
        viewPoint.visibility = View.GONE
        workCountView.visibility = View.GONE
    }

    override fun initViews() {
        // Both follow checkboxes log the same source, "icon".
        titleFollowCheck.noDoubleClick {
            onFollowClicked("icon")
        }
        followTopicCheck.noDoubleClick {
            onFollowClicked("icon")
        }
        newTopicButton.noDoubleClick {
            val tagName = tagInfo?.tagName ?: ""
            ButtonClickLogHelper.clickPostPicToCircle(pageName, tagId, tagName)
            if (AccountManager.instance().isLogin()) {
                // Publishing into a private circle needs membership first. A toast stops the flow
                // before the publish screen opens.
                if (tagInfo?.isPrivateCircle == true && !tagInfo!!.isFollowing) {
                    ToastUtils.show(R.string.please_join_this_circle_first)
                    return@noDoubleClick
                }
                publishPhoto()
            } else {
                // Clearing the flag tells onActivityResult to open the publish screen after a
                // successful login.
                loginForShare = false
                IntentUtils.startLoginStartActivityForResult(this,
                        pageName, TCConstants.REQUEST_CODE_LOGIN)
                activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        }
        // All four owner views open the user page of the owner at ownerIndex, which bindOwner
        // sets.
        ownerAvatar?.noDoubleClick {
            IntentUtils.startUserPageActivity(activity, tagInfo?.ownerSiteList!![ownerIndex].siteId, pageName)
        }
        ownerName?.noDoubleClick {
            IntentUtils.startUserPageActivity(activity, tagInfo?.ownerSiteList!![ownerIndex].siteId, pageName)
        }
        ownerVip?.noDoubleClick {
            IntentUtils.startUserPageActivity(activity, tagInfo?.ownerSiteList!![ownerIndex].siteId, pageName)
        }
        ownerMark?.noDoubleClick {
            IntentUtils.startUserPageActivity(activity, tagInfo?.ownerSiteList!![ownerIndex].siteId, pageName)
        }
    }

    /**
     * A logged-out user gets a plain login start, not for result, so nothing resumes afterwards.
     * Private circles go through the current ActionHandler. Public ones toggle the follow state
     * directly.
     */
    private fun onFollowClicked(token: String? = null) {
        if (!AccountManager.instance().isLogin()) {
            activity?.apply {
                IntentUtils.startLoginStartActivity(this, pageName, pageName, null)
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        } else {
            tagInfo?.run {
                if (isPrivateCircle) {
                    actionHandler?.handle(this, token)
                } else {
                    val newState = !isFollowing
                    circleFollowNetReq(this, newState, token)
                }
            }
        }
    }

    /**
     * On success, a private circle never becomes followed here. A join request sets applyStatus to
     * JOINING, leaving sets NOT_JOIN, and isFollowing is false in both cases. For a public circle
     * isFollowing simply becomes flag. aclToken is forwarded to the API and is null except for
     * private-circle applies.
     */
    private fun circleFollowNetReq(model: TagInfoModel, flag: Boolean, token: String?, aclToken: String? = null)  {
        TagApi.requestTagApply(model.tagId, flag, object : JsonResponseHandler<EmptyResult>() {
            override fun lifecycle(): PageLifecycle? {
                return this@TagPageFragment
            }

            override fun success(data: EmptyResult) {
                if (model.isPrivateCircle) {
                    if (!flag) {
                        model.applyStatus = TagInfoModel.NOT_JOIN
                    } else {
                        model.applyStatus = TagInfoModel.JOINING
                    }
                    model.isFollowing = false
                } else {
                    model.isFollowing = flag
                }
                // This fragment is also registered for the event, so the header counts and buttons
                // refresh through onEventMainThread rather than here.
                val event = TagFollowEvent(TagModel.genTagModelFromTagInfoModel(model), flag)
                EventBus.getDefault().post(event)

                // log
                LogFacade.circleFollow(
                    FeedTagModel.getCircleType(model.tagType),
                    model.tagId.toString(), model.tagName, pageName, flag, token
                )
            }
        }, aclToken)
    }

    /**
     * Ignores events for other tags. Example: with participantCount 10, an event with joined true
     * gives 11; an event with joined false and followState false gives 9; joined false with
     * followState true leaves 10.
     */
    fun onEventMainThread(event: TagFollowEvent) {
        if (tagInfo != null && event.tagModel.tagId == tagInfo!!.tagId) {
            if (event.joined) {
                tagInfo!!.participantCount++
            } else if (!event.followState) {
                tagInfo!!.participantCount--
            }
            updateCounts(tagInfo!!.participantCount, tagInfo!!.postCount)
            updateFollowState(event.joined, event.tagModel.isPrivateCircle, event.tagModel.applyStatus)
        }
    }

    /**
     * After a successful upload the tag info is fetched again so counts and tabs reflect the new
     * post. An empty tagId skips the reload.
     */
    fun onEventMainThread(event: UploadStatus) {
        if (event.isSuccess) {
            if (!tagId.isNullOrEmpty()) {
                loadData(tagId)
            }
        }
    }

    /**
     * For private circles the action handler is chosen here from status, and both follow buttons
     * are disabled while a join request is pending (JOINING). The title button uses the short
     * label when getFollowStr returns one, otherwise the full label.
     */
    private fun updateFollowState(followed: Boolean, isPrivate: Boolean, status: Int) {
        titleFollowCheck.isChecked = followed
        followTopicCheck.isChecked = followed
        var enabled = true
        if (isPrivate) {
            chooseActionHandler(status)
            if (status == TagInfoModel.JOINING) {
                enabled = false
            }
        }
        followTopicCheck.isEnabled = enabled
        titleFollowCheck.isEnabled = enabled

        val shortStr = TagInfoModel.getFollowStr(isPrivate, status, followed, true)
        val str = TagInfoModel.getFollowStr(isPrivate, status, followed)
        followTopicCheck.text = str
        titleFollowCheck.text = shortStr ?: str
    }

    /**
     * Inside the apply block, tagId, tagName and tagType come from the loaded model. A topic
     * passes event fields plus the whole model. Any other type passes only its name as a preset
     * tag, and only if the name is non-empty.
     */
    private fun publishPhoto() {
        tagInfo?.apply {
            activity?.let {
                val pram = PhotoSelectedPram()
                if (isTopic) {
                    pram.eventId = tagId.toString()
                    pram.eventName = tagName
                    pram.eventType = tagType
                    pram.tagInfoModel = tagInfo
                } else if (!TextUtils.isEmpty(tagName)) {
                    pram.tagList.add(tagName)
                }

                startActivity(PhotoPublishStartActivity.createIntent(pageName, "", pram, false, referContentId))
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                PublishLogHelper.enterRelease(pageName, "photo", 0, false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val tagName = tagInfo?.tagName ?: ""
        // Logs the time spent on the page since mStartTime, with the tag name or an empty string.
        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer, "", tagName)
    }

    override fun getTagInfo(): TagInfoModel? {
        return tagInfo
    }

    /**
     * A status other than these three keeps the previous handler.
     */
    fun chooseActionHandler(status: Int) {
        if (status == TagInfoModel.NOT_JOIN) {
            actionHandler = ApplyCircleHandler()
        } else if (status == TagInfoModel.JOINED) {
            actionHandler = LeaveCircleHandler()
        } else if (status == TagInfoModel.JOINING) {
            actionHandler = NoOpHandler()
        }
    }

    /**
     * The circle name is given only for topic tags and the alias only for common tags. Every other
     * case returns null.
     */
    override fun getCircleTagListener(): BaseFeedViewHolder.CircleTagListener {
        return object : BaseFeedViewHolder.CircleTagListener {
            override fun getCircleName(): String? {
                return tagInfo?.takeIf { it.isTopic }?.run {
                    return tagName
                }
            }

            override fun getCircleAlias(): String? {
                return tagInfo?.takeIf { it.isCommon }?.run {
                    return tagName
                }
            }
        }
    }

    /**
     * Strategy for the follow button on private circles. token is the follow source passed through
     * to logging.
     */
    abstract class ActionHandler {
        abstract fun handle(tagInfoModel: TagInfoModel, token:String?)
    }

    /**
     * The first log records the apply button. The dialog shows the circle's access description,
     * and on confirmation it toasts success, logs "confirm" and sends the join request with the
     * aclToken the dialog supplies. The toast appears before the request returns.
     */
    inner class ApplyCircleHandler : ActionHandler() {

        override fun handle(tagInfoModel: TagInfoModel, token: String?) {
            if (AccountManager.instance().isLogin()) {
                LogFacade.applyToJoinCircle(
                    AccountManager.instance().userId,
                    tagInfoModel.tagId.toString(), "apply_button"
                )
            }
            mDialogFactory.showApplyCircleDialog(tagInfo?.aclDesc) { aclToken ->
                ToastUtils.show(getString(R.string.circle_apply_succuss))
                if (AccountManager.instance().isLogin()) {
                    LogFacade.applyToJoinCircle(
                        AccountManager.instance().userId,
                        tagInfoModel.tagId.toString(), "confirm"
                    )
                }
                circleFollowNetReq(tagInfoModel, true, token, aclToken)
            }
        }
    }

    /**
     * Used while a join request is pending, when updateFollowState has also disabled the buttons.
     */
    inner class NoOpHandler : ActionHandler() {
        override fun handle(tagInfoModel: TagInfoModel, token: String?) {
        }
    }

    /**
     * After the user confirms leaving, the handler switches to ApplyCircleHandler immediately,
     * before the leave request returns, and then requests leave with flag false.
     */
    inner class LeaveCircleHandler : ActionHandler() {
        override fun handle(tagInfoModel: TagInfoModel, token: String?) {
            mDialogFactory.showLeaveCircleDialog(object : Action0 {
                override fun action() {
                    actionHandler = ApplyCircleHandler()
                    if (AccountManager.instance().isLogin()) {
                        LogFacade.applyToJoinCircle(
                            AccountManager.instance().userId,
                            tagInfoModel.tagId.toString(), "drop_out"
                        )
                    }
                    circleFollowNetReq(tagInfoModel, false, token, null)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetches the token early without opening the dialog, so a later share click can use it at
        // once. A logged-out user or empty tagId skips the fetch.
        loadShareToken(false)
    }

    private fun loadShareToken(showShareDialog: Boolean) {
        if (AccountManager.instance().isLogin() && !TextUtils.isEmpty(tagId)) {
            TagApi.fetchTagShareToken(tagId, object : JsonResponseHandler<ShareTagToken>() {
                override fun lifecycle(): PageLifecycle? {
                    return this@TagPageFragment
                }

                // The dialog opens only when this load was started by a share click that followed
                // login.
                override fun success(data: ShareTagToken) {
                    shareToken = data
                    if (showShareDialog) {
                        showShareDialog()
                    }
                }

                override fun failed(result: FailedResult) {
                    // On failure shareToken keeps its previous value, and no dialog is opened.
                    result.setIsHandled(true)
                    super.failed(result)
                }
            })
        }
    }

    /**
     * Elvis binds tighter than the comparison, so a null token counts as size 0. A missing token,
     * share text, tagId or tagName shows the network error toast. Otherwise the share text is
     * copied to the clipboard and saved through TagShareHelper before the dialog opens.
     */
    private fun showShareDialog() {
        val shareText = shareToken?.shareText
        if (shareToken?.shareTokens?.size ?: 0 <= 0 || TextUtils.isEmpty(shareText) || TextUtils.isEmpty(
                tagId
            ) || TextUtils.isEmpty(tagName)
        ) {
            ToastUtils.show(R.string.ss_error_network_error)
            return
        }
        shareText?.run {
            AppUtils.copyToClipboard(this, false)
            TagShareHelper.saveShareToken(this)
        }
        mDialogFactory.showShareCircleDialog(tagInfo, shareToken, shareDialogListener)
    }

    /**
     * Finds the open share dialog and asks it to share this circle, then dismisses it. It does
     * nothing if no such dialog is found.
     */
    private val shareDialogListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(shareInfo: ShareDataInfo) {
            this@TagPageFragment.also {
                mDialogFactory.findDialogFragment(ShareDialogFragment::class.java)?.run {
                    shareCircle(it, shareInfo)
                    mDialogFactory.dismissShareDialog()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is the one passed to startLoginStartActivityForResult by the share and
        // publish buttons. On a successful login, the publish button's login opens the publish
        // screen. Either way a fresh token is fetched, and after the share button's login the
        // share dialog opens when it arrives.
        if (requestCode == TCConstants.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // A login without RESULT_OK falls to the else branch and is forwarded to the child
            // fragments like any other result.
            if (!loginForShare) {
                publishPhoto()
            }
            loadShareToken(loginForShare)
        } else {
            childFragmentManager.fragments.forEach {
                // 将结果转发给子fragment
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
