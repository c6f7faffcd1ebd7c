/*
 * Shows a full-screen dimmed red packet dialog that names a user and a money amount, both passed
 * in the arguments built by newInstance. onCreate sets a full-screen theme with no title bar, and
 * onCreateDialog sizes the window to fill the screen with side margins and a translucent black
 * background. onCreateView inflates the layout, and onViewCreated fills in the texts and makes the
 * confirm button dismiss. Each onStart slides the content down while fading it in, and onDismiss
 * plays the upward slide before the base dismissal.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R

import platform.android.extension.findViewByIdCompat

class RedPacketDialogFragment : BaseDialogFragment() {
    private lateinit var mRootView: View
    private lateinit var usernameTxt: TextView
    private lateinit var moneyTxt: TextView
    private lateinit var confirmBtn: Button
    private var closeImg: ImageView? = null

    companion object {
        @JvmStatic
        fun newInstance(userName: String, money: String): RedPacketDialogFragment {
            return RedPacketDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("username", userName)
                    putString("money", money)
                    putBoolean("EXTRA_DIALOG_CANELABLE_KEY", false)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.dialog_red_packet_layout, container, true)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        usernameTxt = view.findViewByIdCompat(R.id.user_name_txt) as TextView
        moneyTxt = view.findViewByIdCompat(R.id.money_txt) as TextView

        usernameTxt.text = arguments?.getString("username")
        // The amount is formatted into R.string.red_packet_money. A missing argument gives null
        // for username and a null format argument for money.
        moneyTxt.text = getString(R.string.red_packet_money, arguments?.getString("money"))

        confirmBtn = view.findViewById(R.id.ensure_btn)!!
        confirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set here because it has to be in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // horizontalMargin is a fraction of the screen width, so 32 dp is converted to pixels and
        // divided by the width. For example, 96 px on a 1080 px wide screen gives about 0.089.
        params.horizontalMargin = UIUtils.dip2Px(context, 32f) / resources.displayMetrics.widthPixels
        // An alpha of 204 out of 255 gives a black scrim at 80% opacity behind the content.
        window.setBackgroundDrawable(ColorDrawable(Color.argb(204, 0, 0, 0)))
        window.attributes = params
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the entry animation replays whenever the fragment starts
        // again.
        tryShowAnim(true)
    }

    /**
     * With isShowAnim true, the content moves from one of its own heights above down into place
     * and fades from 0 to 1. With false, it moves from its place up by one height while alpha
     * stays at 1. Both parts last 400 ms and run together on mRootView.
     */
    private fun tryShowAnim(isShowAnim: Boolean): Boolean {
        val animationSet = AnimationSet(true)

        val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, if (isShowAnim) -1.0f else 0.0f, Animation.RELATIVE_TO_SELF, if (isShowAnim) 0.0f else -1.0f)
        translateAnimation.duration = 400L
        translateAnimation.interpolator = DecelerateInterpolator()
        animationSet.addAnimation(translateAnimation)

        val alphaAnimation = AlphaAnimation(if (isShowAnim) 0f else 1f, 1f)
        alphaAnimation.interpolator = DecelerateInterpolator(3f)
        alphaAnimation.duration = 400L
        animationSet.addAnimation(alphaAnimation)

        mRootView.startAnimation(animationSet)
        return true
    }

    override fun onDismiss(dialog: DialogInterface) {
        tryShowAnim(false)
        super.onDismiss(dialog)
    }
}
