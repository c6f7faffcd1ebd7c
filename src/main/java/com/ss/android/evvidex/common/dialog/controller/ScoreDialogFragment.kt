/*
 * Shows a rating prompt tied to the page named in its arguments and reacts to four buttons. Each
 * tap dismisses the dialog, logs the button name with that page, writes the score_done setting and
 * sends one of two server requests. Close and later go through close(), which writes 1 and posts a
 * cancel. Praise and complain write 0, open the system rating or the feedback screen, and post a
 * score submission. Build it with newInstance, since onCreateView requires the cur_page argument.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.bytedance.bdtracker.ApiRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.ScoreUtil
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

@PageName(value = "dialog_score")
class ScoreDialogFragment : BaseDialogFragment() {

    private lateinit var mRootView:View
    var mPageName:String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.dialog_score_layout,container,false)
        // Both !! operators throw if the fragment was created without newInstance or without a
        // cur_page string, so that argument is a precondition.
        mPageName = arguments!!.getString("cur_page")!!
        // This runs on every view creation, so a recreated view logs the appearance again.
        LogFacade.scoreAppearance(mPageName)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewByIdCompat<View>(R.id.close_img)?.apply {
            setOnClickListener {
                close()
                LogFacade.clickScore(mPageName,"close")
            }
        }
        view.findViewByIdCompat<View>(R.id.cancel)?.apply {
            setOnClickListener {
                close()
                LogFacade.clickScore(mPageName,"later")
            }
        }
        view.findViewByIdCompat<View>(R.id.good_score_rb)?.apply {
            setOnClickListener {
                //点击赞，触发系统评分
                AppSettingManager.modify("score_done",0)
                // If the fragment is detached and has no context, the system rating is skipped,
                // but dismissal, logging and the request still run.
                this@ScoreDialogFragment.context?.let {
                    ScoreUtil.score(it)
                }
                // The state-loss variant avoids the exception a plain dismiss throws once the
                // host's state has been saved.
                dismissAllowingStateLoss()
                LogFacade.clickScore(mPageName,"praise")
                postScoreOrFeedback()
            }
        }
        view.findViewByIdCompat<View>(R.id.bad_score_rb)?.apply {
            setOnClickListener {
                //点击踩，触发建议反馈页面
                AppSettingManager.modify("score_done",0)
                IntentUtils.startRNFeedbackActivity(activity)
                dismissAllowingStateLoss()
                LogFacade.clickScore(mPageName,"complain")
                postScoreOrFeedback()
            }
        }
    }

    private fun close(){
        AppSettingManager.modify("score_done",1)
        dismissAllowingStateLoss()
        postCancelScore()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before content is added to the window, which is why the window
        // styling is done here rather than after the view is created.
        dialog.window!!.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            decorView?.setPadding(0,0,0,0)
            val lp = attributes
            lp.windowAnimations = R.style.dialog_scale_anim
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Reassigning attributes applies the animation change made to lp.
            attributes = lp
        }
        return dialog
    }

    private fun postCancelScore(){
        ApiRequests.cancelScore(object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@ScoreDialogFragment
            }

            override fun failed(r: FailedResult) {
                // Failures are marked handled and otherwise ignored, and success is empty, so
                // nothing in the dialog depends on the outcome of either request.
                r.setIsHandled(true)
            }

            override fun success() {

            }
        })
    }

    private fun postScoreOrFeedback(){
        ApiRequests.submitScoreFeedback(object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@ScoreDialogFragment
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }

            override fun success() {

            }
        })
    }

    companion object{
        @JvmStatic
        fun newInstance(curPage:String):ScoreDialogFragment {
            val fragment = ScoreDialogFragment()
            val args = Bundle()
            args.putString("cur_page",curPage)
            // False is stored under this key as spelled; this class reads only cur_page from its
            // arguments.
            args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY",false)
            fragment.arguments = args
            return fragment
        }
    }
}
