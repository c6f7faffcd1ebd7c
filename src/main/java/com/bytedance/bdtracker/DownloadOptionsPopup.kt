/*
 * Shows a floating menu inside a container where the user picks a photo, video or GIF download,
 * placed just below an anchor view. The menu view is inflated lazily. show adds it to the
 * container once and registers a one-shot pre-draw listener that sets its margins from the anchor;
 * later calls only make it visible again. Each option passes its type constant to the listener and
 * then hides the menu. Taps on the menu root or on the container also hide it.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.bytedance.common.utility.UIUtils
import com.kedian.wei.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible

class DownloadOptionsPopup(
    val activity: Activity,
    private val container: FrameLayout?,
    val anchorView: View?,
    val mListener: OptionListener
) {

    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2
        const val TYPE_GIF = 3
    }

    /**
     * Inflated with the container as parent for layout params but not attached to it. The first
     * access, from show or setGifVisible, builds the view and wires every click handler.
     */
    private val contentView: View by lazy {
        val inflate = activity.layoutInflater.inflate(
            R.layout.fragment_dynamic_cloud_download,
            container,
            false
        )

        val txtPhoto = inflate.findViewById<View>(R.id.tv_download_pic)
        txtPhoto?.noDoubleClick {
            mListener.onOptionSelected(TYPE_PHOTO)
            hideContent()
        }
        val txtVideo = inflate.findViewById<View>(R.id.tv_download_video)
        txtVideo?.noDoubleClick {
            // Logging needs pageName and pageRefer, so it runs only when the host activity is a
            // BaseActivity.
            if (activity is BaseActivity) {
                VideoDownloadLogger.logDownloadStep(
                    position = "download_dynamic_cloud_click",
                    currentPage = activity.pageName,
                    enterFrom = activity.pageRefer
                )
            }
            mListener.onOptionSelected(TYPE_VIDEO)
            hideContent()
        }
        val txtGif = inflate.findViewById<View>(R.id.tv_download_gif)
        txtGif?.noDoubleClick {
            mListener.onOptionSelected(TYPE_GIF)
            hideContent()
        }

        inflate.noDoubleClick {
            hideContent()
        }
        inflate
    }

    fun show() {
        // A null parent means the view was never added. Hiding only sets GONE, so reopening just
        // restores visibility and keeps the position computed earlier.
        if (contentView.parent == null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            container?.addView(contentView, params)
            contentView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        } else {
            contentView.visibility = View.VISIBLE
        }
        container?.noDoubleClick {
            hideContent()
        }
    }

    fun setGifVisible(visible: Boolean) {
        contentView.findViewById<View>(R.id.dynamic_cloud_v_gif_divider)?.setVisible(visible)
        contentView.findViewById<View>(R.id.tv_download_gif)?.setVisible(visible)
    }

    private fun hideContent() {
        contentView.visibility = View.GONE
        // Clears the container's clickable flag so it stops consuming taps while the menu is
        // hidden; show installs the container handler again.
        container?.isClickable = false
    }

    private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            val location = IntArray(2)
            anchorView?.getLocationOnScreen(location)
            // Removed on the first call, so the position is computed once per attach. Returning
            // true lets this frame draw, and assigning layoutParams below triggers a new layout
            // with the margins.
            contentView.viewTreeObserver?.removeOnPreDrawListener(this)

            val layoutParams = contentView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val viewWidth = anchorView?.width ?: 0
                val viewHeight = anchorView?.height ?: 0
                // Centres the menu on the anchor's left edge and puts its top 11dp above the
                // anchor's bottom. For an anchor at (300, 800) with height 60, menu width 200 and
                // 11dp = 33px, the margins are left 200 and top 827. A null anchor leaves the
                // location at (0, 0) with height 0.
                layoutParams.leftMargin = location[0] - contentView.width / 2
                layoutParams.topMargin = location[1] - UIUtils.dip2Px(contentView.context, 11f).toInt() + viewHeight
                contentView.layoutParams = layoutParams
            }
            return true
        }
    }

    interface OptionListener: BaseDialogFragment.BaseDialogListener {
        fun onOptionSelected(type: Int)
    }
}
