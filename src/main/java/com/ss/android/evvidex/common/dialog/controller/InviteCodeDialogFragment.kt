/*
 * Shows a dialog where the user enters an invite code to bind to the tag id passed to newInstance,
 * with a close button and a link to a help page. Confirm clears any earlier error and calls
 * checkInviteCode. That method rejects an empty code locally, and otherwise locks the inputs,
 * shows the progress bar and sends the code through InviteCodeApi. On success the listener set by
 * onReceiveDialogListener is told and the dialog closes, a server error is shown on the field, and
 * end restores the inputs. While the user types, the confirm button's checked state follows
 * whether the field is empty.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar

import com.bytedance.bdtracker.InviteCodeApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.http.Urls

import platform.android.extension.findViewByIdCompat
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

class InviteCodeDialogFragment : BaseDialogFragment() {

    private lateinit var mRootView: View
    private var mListener: InviteCodeDialogListener? = null
    private lateinit var confirmRb: RadioButton
    private lateinit var inviteEdt: EditText
    private lateinit var mProgressBar: ContentLoadingProgressBar

    /**
     * Only an InviteCodeDialogListener is kept. Any other listener leaves mListener unchanged, so
     * no bind callback fires.
     */
    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is InviteCodeDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.dialog_invite_code_layout, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 关闭
        val closeImg: View? = view.findViewByIdCompat(R.id.close_img)
        closeImg?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })

        // 说明
        val explainTxt: View? = view.findViewByIdCompat(R.id.explation_txt)
        explainTxt?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showExplanation()
            }
        })

        inviteEdt = view.findViewByIdCompat(R.id.invite_code_edt) as EditText
        mProgressBar = view.findViewByIdCompat(R.id.progress_bar) as ContentLoadingProgressBar
        val drawable = mProgressBar.indeterminateDrawable
        // MULTIPLY tints the spinner with theme_1. activity!! requires the fragment to be attached
        // when the view is created.
        drawable.setColorFilter(ContextCompat.getColor(activity!!, R.color.theme_1), PorterDuff.Mode.MULTIPLY)
        // 确认
        confirmRb = view.findViewByIdCompat(R.id.ensure_txt) as RadioButton
        confirmRb.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the error first stops an old server message from staying on the field
                // while a new check runs.
                inviteEdt.error = null
                checkInviteCode(inviteEdt.text.toString())
            }
        })

        inviteEdt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Checked while the text is empty, and unchecked as soon as it holds a character.
                confirmRb.isChecked = TextUtils.isEmpty(s)
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is set, so it is requested here on the
        // freshly created dialog.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    private fun showExplanation() {
        // Opens the invite help URL in a web view, titled as an introduction to the invite
        // contest.
        IntentUtils.startWebViewActivity(activity, Urls.TC_EVENT_INVITE_HELP, "邀请赛简介")
        LogUtil.i("showExplanation")
    }

    /**
     * 验证邀请码是否可用
     */
    private fun checkInviteCode(inviteCode: String) {
        if (TextUtils.isEmpty(inviteCode)) {
            // An empty code never reaches the server. The message is shown on the field, and the
            // progress bar and inputs stay as they were.
            inviteEdt.error = "邀请码不能为空！"
            return
        }

        // tagId comes from the arguments written by newInstance. arguments!! throws if the
        // fragment was created without arguments.
        val tagId = arguments!!.getString("tagId")
        mProgressBar.visibility = View.VISIBLE
        confirmRb.isChecked = true
        // Disabling the button and the field blocks a second request while this one is pending;
        // end enables them again.
        confirmRb.isEnabled = false
        inviteEdt.isEnabled = false
        InviteCodeApi.bindInviteCode(tagId, inviteCode, object : SimpleJsonResponseHandler(){
            override fun success() {
                mListener?.onInviteCodeBind()
                dismissAllowingStateLoss()
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                // The failure is marked handled before super runs, and the server's errMsg is
                // shown inline on the field.
                r.setIsHandled(true)
                inviteEdt.error = r.errMsg
                super.errNoFailed(r)
            }

            override fun end(result: IResult) {
                // After super, end puts the progress bar, the button and the field back into their
                // idle state.
                super.end(result)
                mProgressBar.visibility = View.GONE
                confirmRb.isChecked = false
                confirmRb.isEnabled = true
                inviteEdt.isEnabled = true
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Implemented by the host to learn that a code was bound. The host passes it in through
     * onReceiveDialogListener.
     */
    interface InviteCodeDialogListener : BaseDialogFragment.BaseDialogListener {
        fun onInviteCodeBind()
    }

    companion object {
        @JvmStatic
        fun newInstance(tagId: String): InviteCodeDialogFragment {
            val fragment = InviteCodeDialogFragment()
            val args = Bundle()
            args.putString("tagId", tagId)
            // False is stored under this key next to the tag id. Any reader must use the key
            // spelled exactly as written here.
            args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY", false)
            fragment.arguments = args
            return fragment
        }
    }
}
