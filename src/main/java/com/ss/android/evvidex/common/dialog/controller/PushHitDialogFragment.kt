/*
 * Shows a centered hint dialog with a transparent background that asks the user to turn on
 * notifications, using a hint text taken from the fragment arguments. makeFragment packs the page
 * name and hint into the arguments, and onCreate reads the hint back. onCreateView inflates the
 * layout and binds the views, then onViewCreated loads the image, wires both buttons and fades the
 * content in. Either button stamps the current time into the shared app tip settings, logs which
 * choice was made with pageRefer, and dismisses the dialog.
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
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils

import platform.android.extension.noDoubleClick

import rx.functions.Action1

class PushHitDialogFragment : BaseDialogFragment() {

    lateinit var mRootView: View

    lateinit var ivClose: ImageView
    lateinit var ivPushImage: ImageView
    lateinit var btnOpenSet: Button
    lateinit var tvHint: TextView

    /**
     * Read from the arguments in onCreate. It stays null when the argument is absent, and a null
     * or empty value leaves the layout's own hint text in place.
     */
    private var mHintText: String? = ""

    companion object {

        private var KEY_PAGE_REFER = "referer"
        private var KEY_HINT_TEXT = "hint_text"

        fun makeFragment(pageName: String, hintText: String): PushHitDialogFragment {
            val fragment = PushHitDialogFragment()
            val args = Bundle()
            putCancelableParam(args, false)
            args.putString(KEY_PAGE_REFER, pageName)
            args.putString(KEY_HINT_TEXT, hintText)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHintText = arguments?.getString(KEY_HINT_TEXT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The title feature is requested first, because a window rejects requestFeature once its
        // content has been set.
        dialog.window!!.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)

            val decorView = it.decorView
            decorView.setPadding(0, 0, 0, 0)

            // Zero decor padding, WRAP_CONTENT size and a transparent background make the window
            // as big as the inflated layout, centered, with no visible frame.
            val params = it.attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = params
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching it to container. assignViews must run right
        // after, since onViewCreated reads the lateinit views it sets.
        mRootView = inflater.inflate(R.layout.dialog_push_hit_layout, container, false)
        assignViews()
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImageLoaderUtils.displayImage(this, "https://s1.cdn.example/content-image/201801/64febf92c81e793e1d8cc48dd2718db0.gif", ivPushImage)

        ivClose.noDoubleClick(Action1<Void> {
            // Closing stores the current time in showPushSwitchHit, writes the tip info back and
            // logs false with pageRefer. dismissAllowingStateLoss does not throw if state has
            // already been saved.
            val appTip = AppSettingManager.instance().appTipInfo
            appTip.showPushSwitchHit = System.currentTimeMillis()
            AppSettingManager.instance().modifyAppTip(appTip)
            LogFacade.pushHintAction(false, pageRefer)
            dismissAllowingStateLoss()
        })

        btnOpenSet.noDoubleClick(Action1<Void> {
            // The system notification settings open first. The rest mirrors the close path, except
            // that the log gets true.
            AppUtil.openAppNotificationSetting(activity)
            val appTip = AppSettingManager.instance().appTipInfo
            appTip.showPushSwitchHit = System.currentTimeMillis()
            AppSettingManager.instance().modifyAppTip(appTip)
            LogFacade.pushHintAction(true, pageRefer)
            dismissAllowingStateLoss()
        })

        mHintText?.let {
            if (it.isNotEmpty()) {
                tvHint.text = it
            }
        }

        tryShowAnim(true, null)
    }

    private fun assignViews() {
        ivClose = mRootView.findViewById(R.id.iv_push_hit_close)!!
        ivPushImage = mRootView.findViewById(R.id.iv_push_image)!!
        btnOpenSet = mRootView.findViewById(R.id.btn_open_push_set)!!
        tvHint = mRootView.findViewById(R.id.tv_hint)!!
    }

    /**
     * Runs a 400 ms alpha animation on mRootView and returns true. The alpha goes from 0 to 1 when
     * isShowAnim is true, and from 0 to 0 otherwise.
     */
    private fun tryShowAnim(isShowAnim: Boolean, listener: Animation.AnimationListener?): Boolean {
        val animationSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0f, if (isShowAnim) 1f else 0f)
        alphaAnimation.interpolator = DecelerateInterpolator(3f)
        alphaAnimation.duration = 400L
        animationSet.addAnimation(alphaAnimation)
        mRootView.startAnimation(animationSet)
        return true
    }

    /**
     * Plays the animation with isShowAnim false, then lets the base dismiss. Any Throwable from
     * the base call is logged through LogcatUtils instead of propagating.
     */
    override fun onDismiss(dialog: DialogInterface) {
        tryShowAnim(false, null)
        try {
            super.onDismiss(dialog)
        } catch (t: Throwable) {
            LogcatUtils.logException(t)
        }
    }

}
