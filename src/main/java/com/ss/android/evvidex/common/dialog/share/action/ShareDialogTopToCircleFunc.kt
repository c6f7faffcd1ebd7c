/*
 * Adds a share-dialog action that pins the dialog's post to a circle tag, or unpins it when the
 * owner has already pinned it. The entry is offered only when the logged-in user owns at least one
 * of the post's tags, as found by availTopTags. doAction reports the start to the listener, and
 * doTopToCircleAction logs the choice and sends either the pin or the unpin request. The request's
 * result returns through a Boolean callback to onActionDone. A successful pin or unpin also posts
 * EventBus events that carry the post id, the tag id and the new state.
 */
package com.ss.android.evvidex.common.dialog.share.action

import android.text.TextUtils
import com.bytedance.bdtracker.CircleStarHelper
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.TagApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFunc
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.topic.model.EmptyResult
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import platform.android.util.ToastUtils
import platform.http.responsehandler.ErrNoInterceptor
import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.nanoinject.NanoInject

class ShareDialogTopToCircleFunc(shareDialogFragment: ShareDialogFragment) :
    ShareDialogFunc(shareDialogFragment) {

    private val mPost = mShareDialogFragment.getPost()
    private val shareDataInfo:ShareDataInfo?
    private val availTopTags: List<TagEntity> = availTopTags(mPost)

    init {
        // This stays null when the dialog has no post, and then doAction does nothing. The label
        // offers cancelling when isOwnerTop is true and pinning otherwise.
        shareDataInfo = mPost?.run {
            ShareDataInfo(
                if (isOwnerTop) mShareDialogFragment.getString(R.string.tc_cancel_top) else mShareDialogFragment.getString(R.string.tc_top_to_circle),
                R.drawable.share_dialog_top_to_circle_icon,
                "btn_top_to_circle"
            )
        }
    }

    override fun getShareDataInfo(): ShareDataInfo? {
        return shareDataInfo
    }

    override fun showEntry(): Boolean {
        return !availTopTags.isEmpty()
    }

    override fun doAction(actionListener: ShareDialogFunc.OnActionStateListener?) {
        // With a null shareDataInfo no listener method is called; otherwise onActionDone receives
        // the request's success flag.
        shareDataInfo?.let {
            actionListener?.onActionStart(shareDataInfo)
            doTopToCircleAction {
                actionListener?.onActionDone(shareDataInfo, it)
            }
        }
    }

    private fun doTopToCircleAction(callback: (Boolean) -> Unit) {
        mPost?.run {
            // The type check always holds for the info built in init; the request is sent only for
            // a logged-in user.
            if (getShareDataInfo()?.shareBtnType == "btn_top_to_circle" && AccountManager.instance().isLogin()) {
                // The page refer comes from the parent fragment if it implements PageRefer,
                // otherwise from the activity, otherwise it stays empty.
                var refer = ""
                val parentFragment = mShareDialogFragment.parentFragment
                if (parentFragment is PageRefer) {
                    refer = parentFragment.pageRefer
                } else {
                    val activity = mShareDialogFragment.activity
                    if (activity is PageRefer) {
                        refer = activity.pageRefer
                    }
                }

                // With no toTopTag, nothing is logged or sent and the callback is not called.
                if (toTopTag != null) {
                    LogFacade.topPostToCircle(
                        AccountManager.instance().userId,
                        post_id,
                        refer,
                        !isOwnerTop,
                        toTopTag?.tag_id,
                        false
                    )
                    // isOwnerTop picks the direction: an already pinned post is unpinned. The
                    // logged flag !isOwnerTop is true for a pin.
                    if (isOwnerTop) {
                        cancelTopToTag(toTopTag!!.tag_id, post_id) { callback(it) }
                    } else {
                        topToTag(toTopTag!!.tag_id, toTopTag!!.tag_name, post_id){ callback(it) }
                    }
                }
            }
        }
    }

    private fun topToTag(
        tagId: String,
        tagName: String,
        postId: String,
        callback: (Boolean) -> Unit
    ) {
        TagApi.pinPostToTag(tagId, postId, object : JsonResponseHandler<EmptyResult>() {
            override fun success(data: EmptyResult) {
                CircleStarHelper.centerToastText(
                    ToastUtils.show(EvviDexApplication.instance().resources
                            .getString(R.string.tc_top_success, tagName)))
                EventBus.getDefault().post(CircleWorkTopEvent(postId, tagId, true))
                // Pinning into an owned topic that was not yet a star work makes it one, so a
                // PostStarEvent is posted too. When no topic matches, only the top event is
                // posted.
                mPost?.topics?.find { it.tagId.toString() == tagId && it.isOwner }
                    ?.apply {
                    if (!this.isStarWork){
                        //没有采用机制的作品，顶置后就是采用作品，更新数据
                        EventBus.getDefault().post(PostStarEvent(postId, tagId, true))
                    }
                }
                callback(true)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                callback(false)
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                // failed runs first, so callback(false) fires before the message is handled. An
                // interceptor from NanoInject may claim the error; otherwise errMsg is toasted, or
                // a generic text with errNo is shown. Either way the result ends marked handled.
                failed(r)
                if (r.isHandled) return
                var interceptor = NanoInject.instance().get(ErrNoInterceptor::class.java)
                if (interceptor.handle(r)) {
                    r.setIsHandled(true)
                    return
                }

                if (!r.errMsg.isNullOrEmpty())
                    CircleStarHelper.centerToastText(ToastUtils.show(r.errMsg))
                else
                    HttpToastUtils.show("系统错误" + r.errNo)
                r.setIsHandled(true)
            }
        })
    }

    private fun cancelTopToTag(tagId: String, postId: String, callback: (Boolean) -> Unit) {
        // Unpinning posts only the top event with false, never a PostStarEvent, and does not
        // override errNoFailed.
        TagApi.unpinPostFromTag(tagId, postId, object : JsonResponseHandler<EmptyResult>() {
            override fun success(data: EmptyResult) {
                ToastUtils.show(R.string.tc_cancel_top_success)
                EventBus.getDefault().post(CircleWorkTopEvent(postId, tagId, false))
                callback(true)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                callback(false)
            }
        })
    }

    companion object {
        @JvmField
        val TAG_PIC_TO_TOP_POST = "pick_to_top_post"


        @JvmStatic
        fun availTopTags(post: PostCard?): List<TagEntity> {
            val availTags = mutableListOf<TagEntity>()
            val am = AccountManager.instance()
            if (post != null && am.isLogin() && am.ownerTags.isNotEmpty()){
                for (ownerTag in am.ownerTags){
                    for (postTag in post.tags) {
                        if (TextUtils.equals(ownerTag.tag_id, postTag.tag_id)) {
                            availTags.add(ownerTag)
                        }
                    }
                }
            }
            return availTags
        }
    }
}
