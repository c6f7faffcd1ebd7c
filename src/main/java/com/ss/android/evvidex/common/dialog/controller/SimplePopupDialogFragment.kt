/*
 * Shows a short tip text in a popup placed against an anchor view. Builder reads the anchor's
 * bounds on screen and creates the fragment. It hands the fragment the dim amount and text through
 * setters, and stores the placement from mark() as its arguments. The fragment then dims its
 * dialog window with that amount and supplies a centered TextView as the content.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext

class SimplePopupDialogFragment : BasePopupDialogFragment() {
    private var dimAmount:Float = 0f
    private var tipText: String = ""
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With no window the dim step is skipped; the default amount is 0, which means no dimming.
        dialog.window?.setDimAmount(dimAmount)
        return  dialog
    }

    fun setTipText(tipText: String) {
        this.tipText = tipText
    }

    override fun getContentView(): View? {
        return TextView(EvviDexAppContext.getContext()).apply {
            text = tipText
            setTextColor(EvviDexAppContext.getContext().resources.getColor(R.color.sezhi_8))
            textSize = 12f
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_corner_popup)
            // Padding is 20dp on the left and right and 7dp on top and bottom, converted to pixels
            // and truncated by toInt.
            UIUtils.dip2Px(context, 20f).also {
                UIUtils.dip2Px(context, 7f).also { padding ->
                    setPadding(it.toInt(), padding.toInt(), it.toInt(), padding.toInt())
                }
            }
        }
    }

    private fun setWindowDimAmount(dimAmount: Float) {
        this.dimAmount = dimAmount
    }

    /**
     * targetAt defaults to LEFT_BOTTOM and popupAt to LEFT_TOP, while the two distances have no
     * default and must be passed.
     */
    class Builder(
//弹窗锚点
        val target: View,
        //弹窗位置策略
        private val targetAt: BasePopupDialogFragment.ControlPoint = BasePopupDialogFragment.ControlPoint.LEFT_BOTTOM,
        private val popupAt: BasePopupDialogFragment.ControlPoint = BasePopupDialogFragment.ControlPoint.LEFT_TOP,
        private val horizontalDistance: Int,
        private val verticalDistance: Int
    ) {
        private var dimAmount:Float = 0f
        private var pointAtMargin = 24
        private var tipText: String = ""
        fun setTipText(tipText: String): Builder {
            this.tipText = tipText
            return this
        }

        fun pointAtMargin(margin:Int):Builder{
            pointAtMargin = margin
            return this
        }

        fun setWindowDimAmount(dimAmount: Float): Builder {
            this.dimAmount = dimAmount
            return this
        }

        fun build():SimplePopupDialogFragment{
            val location = intArrayOf(0, 0)
            target.getLocationOnScreen(location)
            // This uses the measured size, so the anchor must already have been measured. For
            // example, an anchor at (100, 300) measuring 80×40 gives Rect(100, 300, 180, 340).
            val targetRect = Rect(location[0], location[1], location[0] + target.measuredWidth, location[1] + target.measuredHeight)
            val f = SimplePopupDialogFragment()
            f.setWindowDimAmount(dimAmount)
            f.setTipText(tipText)
            // pointAtMargin is 24 unless pointAtMargin() was called.
            f.arguments = f.mark(targetRect,targetAt,popupAt,horizontalDistance,verticalDistance,pointAtMargin)
            return f
        }
    }

}
