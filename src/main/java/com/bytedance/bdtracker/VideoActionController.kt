/*
 * Turns taps on a video card (follow, like, comment, collect, download, pin, delete, share) into
 * login checks, server requests, UI callbacks and EventBus posts. Most actions go through
 * withPageRefer, which calls requireLogin. When the user is logged out, requireLogin opens the
 * login page once and queues callbacks until onActivityResult delivers the result, so the host
 * must forward its results here. Follow, like, collect and uncollect report the new state to the
 * caller before the request and report the reverted state if it fails. showMoreDialog and
 * showShareDialog store the fragment in the shared lifecycle field, which the share listener,
 * share methods and deleteVideo read later; release clears it.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.RelativeLayout

import com.kedian.wei.R
import com.ss.android.evvidex.account.controller.LoginStartActivity
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.SiteBase
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.model.bean.WorkTopModel
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.common.util.toDialogFactory
import com.ss.android.evvidex.common.util.toPageRefer
import com.ss.android.evvidex.common.util.startActivity
import com.ss.android.evvidex.common.util.startActivityForResult
import com.ss.android.evvidex.publish.func.VideoDownloadAndDouyinShareHelper
import com.ss.android.evvidex.setting.controller.UserPagerActivity

import de.greenrobot.event.EventBus

import java.util.LinkedList

import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.StatusCodeFailedResult

class VideoActionController {

    /**
     * Created on first use by shareToDouyin or downloadVideo and reused after that; release calls
     * its release.
     */
    private var downloadHelper:VideoDownloadAndDouyinShareHelper ?= null

    /**
     * Host view handed to the download helper; downloadVideo does nothing while this is null, but
     * shareToDouyin passes it on even when it is null.
     */
    var containerLayout:RelativeLayout ?= null

    /**
     * Uses the stored lifecycle field rather than a parameter, so it returns silently until a
     * dialog method has set the field, and also when no activity or page refer can be resolved.
     */
    fun openUserPage(userId:String){
        val activity = lifecycle?.toActivity() ?: return
        val pageRefer = lifecycle?.toPageRefer() ?: return
        val userIntent = UserPagerActivity.newIntent(activity, userId,pageRefer.pageName,"")
        lifecycle.startActivity(userIntent)
    }

    /**
     * No login check here beyond withPageRefer, and nothing happens for the logged-in user's own
     * id. The callback first gets toFollow and gets !toFollow again only on failure. This lets
     * callers update their UI at once.
     */
    fun followUser(lifecycle: PageLifecycle, userId:String, toFollow:Boolean, followReason:String, callback:((Boolean) -> Unit)?){
        withPageRefer(lifecycle) { refer ->
            if(userId == AccountManager.instance().userId) return@withPageRefer
            // The caller's UI changes before the server answers; failed() below undoes it.
            callback?.invoke(toFollow)
            LogFacade.follow(userId, if(toFollow) "Y" else "N", followReason, refer.pageName, refer.pageRefer)
            UserApi.setFollowing(toFollow, userId, object: JsonResponseHandler<ContributionModel>() {
                override fun success(data: ContributionModel) {
                    if(toFollow){
                        // A positive point value, for example 5, selects the tip that shows "5";
                        // zero or less selects the plain tip. Unfollowing shows no toast.
                        if(data.point > 0) {
                            ToastUtils.showCenter(EvviDexAppContext.getContext().getString(R.string.text_follow_success_tip_first,data.point.toString()))
                        }else{
                            ToastUtils.showCenter(R.string.text_follow_success_tip)
                        }
                    }
                    // Posted for both follow and unfollow so that other screens can sync the
                    // state.
                    EventBus.getDefault().post(UserFollowStateEvent(toFollow,userId, refer.pageName));
                }

                // Ties the request to the page lifecycle passed in, not to the stored field.
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                // Sends the opposite state so the caller can revert its optimistic change.
                override fun failed(failedResult: FailedResult) {
                    super.failed(failedResult)
                    callback?.invoke(!toFollow)
                }
            })
        }
    }

    /**
     * 切换指定 VideoCard 的喜欢状态
     */
    fun likeVideo(lifecycle: PageLifecycle, videoCard: VideoCard, likeReason:String = "", pageRefer:String = "", pageName:String = "", callback:((Boolean,Int) -> Unit)?){
        // The card itself is not changed here; the caller applies the values passed to the
        // callback, as onLikeClick in collectVideo does.
        val vid = videoCard.vid
        // isLiked is the target state, the opposite of the current one. These values are read
        // before the login check, so the toggle depends on the card as it was when the method was
        // called.
        val isLiked = !videoCard.liked
        val favorites = videoCard.favorites
        withPageRefer(lifecycle){
            // Example: favorites 10 and not liked gives a target of liked and a count of 11.
            // Favorites 0 and already liked would give -1, which is clamped to 0.
            var likeCount = if(isLiked) favorites + 1 else favorites - 1
            if(likeCount < 0) likeCount = 0
            callback?.invoke(isLiked,likeCount)
            LogFacade.interactiveVideoLike(videoCard,pageRefer,pageName,isLiked,likeReason)
            // The first lambda handles success and the trailing lambda handles failure. Only
            // liking, not unliking, can show the points toast.
            VideoApi.requestVideoLike(lifecycle, isLiked, vid, { postFavoriteResultModel ->
                if (isLiked && postFavoriteResultModel != null && postFavoriteResultModel.point > 0) {
                    ToastUtils.showCenter(EvviDexApplication.instance().getString(R.string.text_like_success_tip_first, postFavoriteResultModel.point.toString()))
                }
                // Carries the computed count, not a server value, together with a self SiteBase
                // and the card.
                EventBus.getDefault().post(VideoLikeEvent(vid, isLiked,likeCount,SiteBase.newSelfSiteBase(),videoCard))
            }) {
                // On failure the callback gets back the original state and the unclamped original
                // count.
                callback?.invoke(!isLiked,favorites)
            }
        }
    }

    /**
     * Set by showMoreDialog and showShareDialog, read by ShareListener2, shareToDouyin,
     * shareVideo, openUserPage and the progress dialog in deleteVideo, and cleared by release.
     */
    var lifecycle:PageLifecycle?= null

    /**
     * Cached so that reopening comments for the same video shows the same popup.
     */
    private var commentDialog: VideoCommentPopupWindow? = null

    /**
     * The activity is resolved before the login check, so a page without an activity never prompts
     * for login.
     */
    fun showCommentDialog(lifecycle:PageLifecycle, videoCard:VideoCard, forceRefresh:Boolean = false){
        val activity = lifecycle.toActivity() ?: return
        withPageRefer(lifecycle) { refer ->
            if (commentDialog == null || !TextUtils.equals(commentDialog?.video?.vid, videoCard.vid) || forceRefresh) {
                commentDialog?.refresh()
                commentDialog = VideoCommentPopupWindow(
                    activity,
                    PostCommentListViewWrapper.CommentTheme.LIGHT,
                    videoCard,
                    false,
                    null,
                    refer.pageName,
                    null
                )
            }
            commentDialog?.show()
        }
    }

    /**
     * Acts only when the lifecycle is a BaseFragment. Cards of type "new_film" get a separate
     * dialog. callback receives the card after collect-driven changes.
     */
    fun showMoreDialog(lifecycle:PageLifecycle, videoCard: VideoCard, callback:((VideoCard) -> Unit)?){
        (lifecycle as? BaseFragment)?.let {
            this@VideoActionController.lifecycle = lifecycle
            if(videoCard.type == "new_film"){
                lifecycle.toDialogFactory()?.showMoreNewFilmVideoDialog(videoCard, ShareListener2(videoCard,callback))
            }else {
                lifecycle.toDialogFactory()?.showMoreVideoDialog(videoCard, ShareListener2(videoCard,callback))
            }
        }
    }

    /**
     * The share dialog listener has no click callback, so collect changes made from it reach other
     * screens only through EventBus.
     */
    fun showShareDialog(lifecycle: PageLifecycle, videoCard: VideoCard) {
        (lifecycle as? BaseFragment)?.let {
            this@VideoActionController.lifecycle = lifecycle
            lifecycle.toDialogFactory()?.showShareCommDialog(ShareListener2(videoCard), videoCard)
        }
    }

    /**
     * callback runs only when login succeeds and the page refer resolves; in any other case the
     * action is dropped with no notice.
     */
    private fun withPageRefer(lifecycle:PageLifecycle, callback:(PageRefer) -> Unit) {
        requireLogin(lifecycle) { loginSuccess ->
            val pageRefer = lifecycle.toPageRefer()
            if (loginSuccess && pageRefer != null) {
                callback.invoke(pageRefer)
            }
        }
    }

    /**
     * Matched in onActivityResult to tell login results apart from the host's other results.
     */
    private val loginRequestCode = 114

    /**
     * When the user is already logged in, the callback runs at once with true. When logged out and
     * no page refer exists, nothing is queued and the callback never runs.
     */
    private fun requireLogin(lifecycle: PageLifecycle, callback:(Boolean) -> Unit) {
        val accountManager: AccountManager = AccountManager.instance()
        if (accountManager.isLogin()) {
            callback.invoke(true)
        } else {
            val pageRefer = lifecycle.toPageRefer()
            if (pageRefer != null){
                // 只打开一次登录页，登录结果返回后统一回调
                if(pendingLoginCallbacks.isEmpty()) {
                    val intent = TCIntentBuilder()
                        .append(LoginStartActivity::class.java)
                        .appendPageRefer(pageRefer.pageName)
                        .build()
                    lifecycle.startActivityForResult(intent, loginRequestCode)
                }
                // push adds at the head, so queued callbacks run newest first when the result
                // arrives.
                pendingLoginCallbacks.push(callback)
            }
        }
    }

    /**
     * Shared by every action, so several taps made while logged out wait for one login result.
     */
    private val pendingLoginCallbacks = LinkedList<((Boolean) -> Unit)>()

    /**
     * Returns true when the result was the login request and was consumed, so the host can skip
     * its own handling.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == loginRequestCode) {
            val iterator = pendingLoginCallbacks.iterator()
            while (iterator.hasNext()) {
                val callback = iterator.next()
                // Every queued action gets the same outcome: true only for RESULT_OK, which
                // withPageRefer needs before it runs the action.
                callback.invoke(resultCode == Activity.RESULT_OK)
            }
            // Emptying the queue lets the next logged-out action open the login page again.
            pendingLoginCallbacks.clear()
            return true
        }
        return false
    }

    /**
     * Call when the host goes away. The cached popup and download helper are kept, so later use
     * must set lifecycle again.
     */
    fun release(){
        commentDialog?.refresh()
        downloadHelper?.release()
        lifecycle = null
    }

    /**
     * Receives the card, the channel ("douyin", "btn_video_download" or a share type), success and
     * a message.
     */
    var shareCallback:((VideoCard,String,Boolean,String) -> Unit)?= null

    private fun collectVideo(lifecycle: PageLifecycle,videoCard: VideoCard, clickCallback:((VideoCard) -> Unit)?) {
        // Already collected cards are ignored; cancelCollect handles the other direction.
        if(videoCard.isCollected) return
        withPageRefer(lifecycle) { refer ->
            videoCard.isCollected = true
            videoCard.collectNum ++
            clickCallback?.invoke(videoCard)
            EventBus.getDefault().post(WorksCollectEvent(videoCard.vid, videoCard.isCollected,videoCard.collectNum,"video"))

            CollectHttpApi.collectVideo(videoCard.vid, object : SimpleJsonResponseHandler(){
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                // After a successful collect, a dialog offers follow and like unless both are
                // already done.
                override fun success() {
                    // 已点赞并且已关注，不再询问
                    if(videoCard.liked && videoCard.author?.isFollowing == true) return
                    lifecycle.toDialogFactory()?.showCollectSuccessDialog(videoCard.liked, videoCard.author?.isFollowing ?: false, object:
                            CollectDialogFragment.CollectDialogListener {
                        override fun onFollowClick(isFollow: Boolean) {
                            videoCard.author?.let{
                                // followUser calls back twice when it fails: first optimistically
                                // and then with the reverted value, and both are written to the
                                // author.
                                followUser(lifecycle, it.siteId.toString(), isFollow, "collect"){isSuccess ->
                                    videoCard.author!!.isFollowing = isSuccess
                                    clickCallback?.invoke(videoCard)
                                }
                            }

                        }

                        override fun onLikeClick(isLike: Boolean) {
                            // likeVideo toggles from the card's current liked flag; its callback
                            // writes the resulting state and count back into the card.
                            likeVideo(lifecycle,videoCard, pageRefer = refer.pageRefer, pageName =  refer.pageName, likeReason = "collect"){isSuccess, count ->
                                videoCard.liked = isSuccess
                                videoCard.favorites = count
                                clickCallback?.invoke(videoCard)
                            }
                        }
                    })
                }

                override fun failed(failedResult: FailedResult) {
                    super.failed(failedResult)
                    videoCard.isCollected = false
                    // Undoes the optimistic increment and clamps at zero, for example 0 - 1
                    // becomes 0, before broadcasting the restored state.
                    videoCard.collectNum --
                    if (videoCard.collectNum < 0){
                        videoCard.collectNum = 0
                    }
                    EventBus.getDefault().post(WorksCollectEvent(videoCard.vid, videoCard.isCollected,videoCard.collectNum,"video"))
                    clickCallback?.invoke(videoCard)
                }
            })
        }
    }

    private fun cancelCollect(lifecycle: PageLifecycle,videoCard: VideoCard, clickCallback:((VideoCard) -> Unit)?) {
        // Uncollected cards are ignored, mirroring collectVideo.
        if(!videoCard.isCollected) return
        withPageRefer(lifecycle){
            videoCard.isCollected = false
            // Optimistic decrement clamped at zero, applied before the request.
            videoCard.collectNum --
            if (videoCard.collectNum < 0){
                videoCard.collectNum = 0
            }
            clickCallback?.invoke(videoCard)
            EventBus.getDefault().post(WorksCollectEvent(videoCard.vid, videoCard.isCollected,videoCard.collectNum,"video"))

            CollectHttpApi.deleteVideoCollect(videoCard.vid, object : SimpleJsonResponseHandler(){
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                override fun failed(failedResult: FailedResult) {
                    super.failed(failedResult)
                    videoCard.isCollected = true
                    // The failure restores the collected state; as an increment it needs no clamp.
                    videoCard.collectNum ++
                    clickCallback?.invoke(videoCard)
                    EventBus.getDefault().post(WorksCollectEvent(videoCard.vid, videoCard.isCollected,videoCard.collectNum,"video"))
                }

                // Nothing left to do, since the state was applied before the request.
                override fun success() {}
            })
        }
    }

    /**
     * 分享视频到抖音
     */
    fun shareToDouyin(videoCard: VideoCard) {
        // Needs the stored lifecycle, so it only works after a dialog method has set it. A missing
        // music hashtag is passed as an empty string.
        val currentLifecycle = lifecycle ?: return
        withPageRefer(currentLifecycle) { pairModel ->
            if (downloadHelper == null) {
                downloadHelper = VideoDownloadAndDouyinShareHelper()
            }
            ShareLogHelper.clickShareActionForBeatVideo(pairModel.pageName, "douyin", videoCard.vid)
            downloadHelper!!.shareVideo(currentLifecycle, videoCard, containerLayout, videoCard.musicModel?.hashTag ?: "") { isSuccess, message ->
                shareCallback?.invoke(videoCard, "douyin", isSuccess, message)
            }
        }
    }

    /**
     * Needs no login. The "new_film" path reports its result at once through shareCallback, with
     * the message "分享失败" on failure. The other path reports nothing.
     */
    fun shareVideo(shareType: String, videoCard: VideoCard) {
        val currentLifecycle = lifecycle?: return
        if(videoCard.type == "new_film") {
            val pageRefer = currentLifecycle.toPageRefer() ?: return
            val result = ShareUtils.shareMusicVideoUrlLink(pageRefer, videoCard, shareType)
            if(result){
                shareCallback?.invoke(videoCard,shareType,true,"")
            }else{
                shareCallback?.invoke(videoCard,shareType,false,"分享失败")
            }
        }else {
            val pageRefer = currentLifecycle.toPageRefer() ?: return
            ShareUtils.shareVideo(pageRefer, videoCard, shareType)
        }

    }

    private fun downloadVideo(lifecycle: PageLifecycle,videoModel: VideoCard) {
        // Checked before login so that no login prompt appears when there is nowhere to show
        // download progress.
        if (containerLayout == null) return

        withPageRefer(lifecycle) {
            if (downloadHelper == null) {
                downloadHelper = VideoDownloadAndDouyinShareHelper()
            }
            // The result goes through shareCallback under the channel "btn_video_download".
            downloadHelper!!.downloadVideo(lifecycle,videoModel, containerLayout!!) { isSuccess,message ->
                shareCallback?.invoke(videoModel, "btn_video_download", isSuccess,message)
            }
        }
    }

    private fun toggleWorkTop(lifecycle: PageLifecycle, videoModel: VideoCard) {
        withPageRefer(lifecycle){ refer ->
            //置顶或不置顶
            val setTop = !videoModel.isWorkTop

            LogFacade.clickWorkTopVideoAction(videoModel, refer.pageName, refer.pageRefer, setTop)

            UserApi.setTopVideo(setTop, videoModel.vid, object : JsonResponseHandler<WorkTopModel>() {
                override fun success(data: WorkTopModel) {
                    videoModel.isWorkTop = setTop

                    ToastUtils.showLowerCenter(if(setTop) "置顶成功" else "已取消置顶")
                    // Two events follow: a general pin change and one that carries the new flag
                    // and vid.
                    EventBus.getDefault().post(WorkTopChangeEvent())

                    EventBus.getDefault().post(UserOwnWorkTopEvent(videoModel.isWorkTop, videoModel.vid))
                }

                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                // Shows the server's message for status code failures instead of the default
                // handling.
                override fun statusCodeFailed(failedResult: StatusCodeFailedResult) {
                    ToastUtils.showCenter(failedResult.message)
                }
            })
        }
    }

    private fun deleteVideo(lifecycle: PageLifecycle,videoModel: VideoCard) {
        withPageRefer(lifecycle){
            VideoApi.deleteVideo(videoModel.vid, object : SimpleJsonResponseHandler() {

                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                // The progress dialog uses the stored lifecycle field, so it does not appear when
                // release has cleared the field.
                override fun begin() {
                    this@VideoActionController.lifecycle?.toDialogFactory()?.showProgressDialog("正在删除", true)
                }

                override fun end(result: IResult) {
                    this@VideoActionController.lifecycle?.toDialogFactory()?.dissProgressDialog()
                }

                override fun success() {
                    ToastUtils.show("视频删除成功")
                    // Other lists learn of the deletion through PostDeleteEvent; deleteCallback
                    // tells the host.
                    EventBus.getDefault().post(PostDeleteEvent(videoModel.vid, "video"))
                    deleteCallback?.invoke(true,videoModel)
                }

                override fun failed(failedResult: FailedResult) {
                    super.failed(failedResult)
                    deleteCallback?.invoke(false,videoModel)
                }
            })
        }
    }

    /**
     * Receives the outcome and the card from deleteVideo.
     */
    var deleteCallback:((Boolean,VideoCard) -> Unit) ?= null

    /**
     * Inner class that reads the outer lifecycle field on every click, not at the time it was
     * built.
     */
    private inner class ShareListener2(private val videoModel: VideoCard, private val clickCallback:((VideoCard) -> Unit)? = null): ShareDialogFragment.ShareDialogListener{

        override fun onShareItemClick(shareDataInfo: ShareDataInfo?) {
            // A null info or a null button type does nothing and leaves the dialog open.
            if(shareDataInfo == null) return
            shareDataInfo.shareBtnType?.let {type ->
                when(type){
                    "btn_collect" -> { //收藏
                        // Logs the target collect state and then calls cancelCollect or
                        // collectVideo, which both need login.
                        val refer = lifecycle?.toPageRefer()
                        if(lifecycle != null && refer != null) {
                            LogFacade.clickCollectVideoAction(videoModel, refer.pageName, refer.pageRefer, !videoModel.isCollected)
                            if (videoModel.isCollected) {
                                cancelCollect(lifecycle!!, videoModel, clickCallback)
                            } else {
                                collectVideo(lifecycle!!, videoModel, clickCallback)
                            }
                        }
                    }
                    "btn_copy_link" ->  {//复制链接
                        // Copies the share URL with no login check.
                        AppUtils.copyToClipboard(videoModel.shareUrl)
                    }
                    "btn_video_download" -> { //保存到手机
                        if (lifecycle != null) {
                            downloadVideo(lifecycle!!,videoModel)
                        }
                    }
                    "btn_delete" -> {//删除
                        if (lifecycle != null) {
                            deleteVideo(lifecycle!!,videoModel)
                        }
                    }
                    "btn_work_top" -> {//置顶
                        if (lifecycle != null) {
                            toggleWorkTop(lifecycle!!,videoModel)
                        }
                    }

                    "douyin" -> {  //分享到抖音
                        shareToDouyin(videoModel)
                    }

                    else -> {//分享
                        shareVideo(type, videoModel)
                    }
                }
                // Dismissed after every handled type, even when the chosen action did nothing
                // because lifecycle was null.
                lifecycle?.toDialogFactory()?.dismissShareDialog()
            }
        }
    }
}
