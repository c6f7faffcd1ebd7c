/*
 * Hosts a row of face icons beside a text line and turns taps on either into comment requests.
 * bindFaces sizes the face grid and sends a face tap (with the face's value) or a tap anywhere
 * else (with an empty string) to handleCommentClick. A logged-in user's click goes straight to
 * commentClickAction. Otherwise the two texts are parked in the static
 * LoginStartActivity.loginInfo and a login screen is started for a result. The host must pass its
 * activity result to handleActivityResult, which replays the parked click after a successful login
 * and always clears the parked info.
 */
package com.ss.android.evvidex.comment.rich.face

import com.bytedance.bdtracker.AppUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.controller.LoginStartActivity
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.util.TCConstants
import com.ss.android.evvidex.common.util.toPageRefer

import kotlin.jvm.JvmOverloads

import platform.android.extension.bind
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class TextFaceGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val faceViewLazy = bind<TCFaceGridView>(R.id.text_face_group_fl_faces)
    private val textViewLazy = bind<TextView>(R.id.text_face_group_tv_text)
    /**
     * Receives (secondary, primary): the tapped face's value, or an empty string for a plain tap,
     * followed by the primaryText given to bindFaces. While it is null, clicks by a logged-in user
     * do nothing.
     */
    var commentClickAction: Action2<String, String>? = null
    private val mFaceView: TCFaceGridView by faceViewLazy
    private val mTextView: TextView by textViewLazy
    /**
     * Passed to the click log on each face tap, read at tap time rather than at bind time.
     */
    var logPosition: String = ""

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_text_face_group, this, true)
    }

    @JvmOverloads
    fun bindFaces(
        faceList: List<FaceInfo>,
        lifecycle: PageLifecycle?,
        primaryText: String?,
        showTip: Boolean = false
    ) {
        // With a null lifecycle or a null or empty primaryText nothing is bound, and listeners
        // from an earlier successful call stay in place.
        if (lifecycle is PageLifecycle && primaryText is String && primaryText.isNotEmpty()) {
            // The grid is 30dp per face, so three faces at a density of 2.0 give 60px each and a
            // 180px wide grid.
            val width = UIUtils.dip2Px(context, 30f).toInt()
            val layoutParams = mFaceView.layoutParams
            layoutParams.width = faceList.size * width
            mFaceView.layoutParams = layoutParams
            mFaceView.setFaces(faceList, lifecycle, faceList.size, false)
            mFaceView.faceClickAction = (object : Action1<FaceInfo> {
                override fun action(t: FaceInfo) {
                    onFaceClick(t)
                }

                private fun onFaceClick(face: FaceInfo) {
                    ButtonClickLogHelper.clickFace(logPosition)
                    handleCommentClick(
                        face.value,
                        lifecycle,
                        primaryText
                    )
                }
            })
            // A tap outside the faces counts as a comment with no face, so the secondary text is
            // an empty string.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    handleCommentClick(
                        "",
                        lifecycle,
                        primaryText
                    )
                }
            })
            if (showTip) {
                mTextView.text = AppUtils.getRandomTip()
            } else {
                mTextView.text = "写评论..."
            }
        }
    }

    /**
     * Login is judged by AccountManager, which needs both a stored user id and a token.
     */
    private fun handleCommentClick(secondaryText: String?, lifecycle: PageLifecycle, primaryText: String?) {
        if (AccountManager.instance().isLogin()) {
            commentClickAction?.action(secondaryText, primaryText)
        } else {
            // The click is kept in a static slot so handleActivityResult can replay it after
            // login; a second pending login overwrites the first.
            LoginStartActivity.loginInfo = LoginStartActivity.LoginInfo().apply {
                primary = primaryText
                secondary = secondaryText
            }
            // The two branches make the same call, but each smart cast picks its own overload; a
            // lifecycle that is neither a Fragment nor an Activity stores the info but starts no
            // login.
            if (lifecycle is Fragment) {
                IntentUtils.startLoginStartActivityForResult(lifecycle, lifecycle.toPageRefer()?.pageName ?: "", TCConstants.REQUEST_CODE_LOGIN_FEED_COMMENT)
            } else if(lifecycle is Activity) {
                IntentUtils.startLoginStartActivityForResult(lifecycle, lifecycle.toPageRefer()?.pageName ?: "", TCConstants.REQUEST_CODE_LOGIN_FEED_COMMENT)
            }
        }
    }

    /**
     * Returns true to mark the result as consumed whenever the request code matches, even when
     * login was cancelled. The click is replayed only for RESULT_OK with a non-empty primary text.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == TCConstants.REQUEST_CODE_LOGIN_FEED_COMMENT) {
            if (null != LoginStartActivity.loginInfo && resultCode == Activity.RESULT_OK) {
                if (null != LoginStartActivity.loginInfo!!.primary && LoginStartActivity.loginInfo!!.primary!!.isNotEmpty()) {
                    commentClickAction?.action(
                        LoginStartActivity.loginInfo!!.secondary,
                        LoginStartActivity.loginInfo!!.primary
                    )
                }
            }
            LoginStartActivity.loginInfo = null
            return true
        }
        return false
    }

}
