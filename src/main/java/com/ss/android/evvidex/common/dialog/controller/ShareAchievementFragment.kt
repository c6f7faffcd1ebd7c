/*
 * Turns the arguments packed by newInstance into a ShareAchievementView inside a transparent
 * dialog. A share tap renders the card and the QR-code URL argument into an image on the io
 * scheduler, then hands the image path and a share type string to the host listener on the main
 * thread. The listener arrives separately through onReceiveDialogListener, so a tap made before it
 * arrives still renders an image but delivers the path to nobody.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.bdtracker.AchievementShareImage
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.publish.view.ShareAchievementView
import platform.android.util.ToastUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The achievement card of a post (its picture, title and count); sharing to WeChat friends or
 * moments draws the card into a poster with the QR code of qrCodeUrl and hands its path to the
 * listener.
 */
@PageName("dialog_share_achievement")
class ShareAchievementFragment : BaseDialogFragment() {

    interface ShareAchievementListener : BaseDialogListener {
        fun onShareItemClick(path: String, shareType: String)
    }

    /**
     * Stays null until a listener of the right type arrives; any other BaseDialogListener is
     * ignored and leaves the previous value in place.
     */
    private var mListener: ShareAchievementListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is ShareAchievementListener) {
            mListener = listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window's own background so only the card view is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A fragment made without newInstance has no arguments; the empty bundle then yields empty
        // title and content, level 0, false and a null QR URL.
        val args = arguments ?: Bundle()
        val view = ShareAchievementView(inflater.context)
        view.mFragment = this
        view.bindWorkpiece(this, args.getString(KEY_CONTENT) ?: "", args.getString(KEY_TITLE) ?: "", false)
        view.setAchievementCount(args.getInt(KEY_LEVEL), args.getBoolean(KEY_ON_HONOR))
        view.cancelClickAction = platform.util.action.Action0 { dismissAllowingStateLoss() }
        // A which of 1 selects "weixinfriend" and every other value selects "weixin"; because of
        // observeOn, the listener call and the toast both run on the main thread.
        view.shareAction = platform.util.action.Action1 { which ->
            val shareType = if (which == 1) "weixinfriend" else "weixin"
            AchievementShareImage.shareAchievement(view, null, args.getString(KEY_QR_CODE_URL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ path ->
                    if (path != null) {
                        mListener?.onShareItemClick(path, shareType)
                    } else {
                        // A null path means no image was produced, so the user gets a toast and
                        // the listener is not called.
                        ToastUtils.show("图片生成失败")
                    }
                }, { e -> LogcatUtils.logException(e) })
        }
        return view
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_LEVEL = "medal_level"
        private const val KEY_ON_HONOR = "is_on_honor"
        private const val KEY_QR_CODE_URL = "cz_url"
        private const val KEY_SHARE_URL = "share_url"

        @JvmStatic
        fun newInstance(title: String?, content: String?, medalLevel: Int, isOnHonor: Boolean, czUrl: String?,
                        shareUrl: String?): ShareAchievementFragment {
            val fragment = ShareAchievementFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
                putInt(KEY_LEVEL, medalLevel)
                putBoolean(KEY_ON_HONOR, isOnHonor)
                putString(KEY_QR_CODE_URL, czUrl)
                putString(KEY_SHARE_URL, shareUrl)
            }
            return fragment
        }
    }
}
