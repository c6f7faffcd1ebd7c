/*
 * Toggles and saves whether a post is starred ("精选") in a circle tag it belongs to, and centers
 * the text of a toast. toggleCircleStar only flips the flag on the matching TagModel, passes the
 * new state to the caller's action and logs it. setCircleStar sends the state to the server
 * through TagApi. It sets the flag before the request, puts it back if the request fails, and
 * posts EventBus events when it succeeds. Both methods read and write the same TagModel.isStarWork
 * flag, and setCircleStar also reads isTopWork.
 */
package com.bytedance.bdtracker

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.dialog.controller.DialogFactory
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.detail.circle.CircleStarDialog
import com.ss.android.evvidex.topic.model.EmptyResult
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

object CircleStarHelper {

    /**
     * 切换作品在所属圈子中的精选状态
     */
    @JvmStatic
    fun toggleCircleStar(
        postCard: PostCard,
        pageRefer: String,
        dialogFactory: DialogFactory,
        circleStarDialogFragmentListener: CircleStarDialog.TagSelectListener,
        action: Action3<PostCard, Boolean, TagModel>?
    ) {
        // Stays null unless a topic matches; in that case the apply block below is skipped, so no
        // flag changes, no action runs and nothing is logged.
        var userTag: TagModel? = null
        val topics = postCard.topics
        if (topics != null) {
            for (topic in topics) {
                // A topic matches only when the user owns it and its tagId, as a string, equals
                // the post's toTopTag tag_id. The first match wins. If toTopTag is null, the
                // comparison is against null and never matches.
                if (topic.isOwner && topic.tagId.toString() == postCard.toTopTag?.tag_id) {
                    userTag = topic
                    break
                }
            }
        }

        userTag?.apply {
            // The flip comes before the action, so the action gets the new state: a tag that was
            // false is passed as true.
            isStarWork = !isStarWork
            action?.action(postCard, isStarWork, this)

            // Logs the post id and this tag's id as a string, together with the page refer the
            // caller supplied.
            CirclesLogHelper.circleStar(postCard.post_id,tagId.toString() , pageRefer, false, false)
        }

    }

    /**
     * 以Net请求的方式，设置作品在圈子中的精选状态
     */
    @JvmStatic
    @JvmOverloads
    fun setCircleStar(
        pageLifecycle: PageLifecycle,
        post: PostCard,
        isStar: Boolean,
        tagModel: TagModel,
        action: Action1<Boolean>? = null,
        failureAction: Action2<PostCard, Boolean>? = null
    ) {
        val topTagId = tagModel.tagId
        // The flag is set before the request, so the UI can show the new state at once. The
        // failure branch below reverses it.
        tagModel.isStarWork = isStar
        val tagIdText: String = topTagId.toString()
        TagApi.setTagPostStarred(tagIdText, post.post_id, isStar, object : JsonResponseHandler<EmptyResult>() {
            override fun lifecycle(): PageLifecycle? =pageLifecycle

            override fun success(data: EmptyResult) {
                // Listeners receive the tag id as the same string that was sent to the server.
                EventBus.getDefault().post(PostStarEvent(post.post_id, tagIdText, isStar))
                if (isStar) {
                    ToastUtils.show("添加精选到圈子成功")
                } else {
                    ToastUtils.show("从圈子取消精选成功")
                    // Un-starring a post that is also top in this circle also posts a
                    // CircleWorkTopEvent with false for the same post and tag.
                    if (tagModel.isTopWork) {
                        EventBus.getDefault().post(CircleWorkTopEvent(post.post_id, topTagId.toString(), false))
                    }
                }
            }

            override fun failed(r: FailedResult) {
                // The errNo check runs after the base handling. When it matches, isStarWork stays
                // true, failureAction is not called, and no PostStarEvent is posted.
                super.failed(r)
                // 添加发现精选失败， ErrNo = 5，认定为成功
                if (isStar && r is ErrNoFailedResult && r.errNo == 5) {
                    r.setIsHandled(true)
                    ToastUtils.show("添加精选到圈子成功")
                } else {
                    // Sets the model back to the state it had before the call. failureAction gets
                    // the state that was requested, not the one restored.
                    tagModel.isStarWork = !isStar
                    if (failureAction != null) {
                        failureAction.action(post, isStar)
                    }
                }
            }
        })
    }

    /**
     * Finds the toast's standard message TextView and centers it horizontally. A null toast or a
     * toast with no view is left unchanged, and any Throwable is logged and swallowed.
     */
    @JvmStatic
    fun centerToastText(toast: Toast?) {
        if (toast == null) return
        var tvMessage: TextView?
        try {
            val view = toast.view
            if (view != null) {
                // 获取toast内部的TextView id并修改属性
                tvMessage = view.findViewById<View>(android.R.id.message) as TextView?
                tvMessage?.gravity = Gravity.CENTER_HORIZONTAL
            }
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }


}
