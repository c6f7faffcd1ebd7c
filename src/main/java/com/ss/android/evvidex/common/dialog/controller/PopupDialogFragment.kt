/*
 * Shows a text bubble as a dialog window, placed next to a corner of a target view on the screen.
 * Builder takes a snapshot of the target's screen rectangle and the placement settings, and writes
 * them into the arguments bundle. onCreate reads that bundle back into fields. onCreateDialog then
 * uses calWindowLocation to turn those fields into a window offset and gravity. onCreateView
 * inflates the bubble, sets its text and keeps one pointer ear aligned to the chosen corner. A tap
 * anywhere on the bubble dismisses it, and onDismiss then calls whenDismiss.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.view.explore.HeaderUtils

import java.io.Serializable

import kotlin.jvm.JvmStatic

import platform.android.extension.setVisible
import platform.util.tuple.Tuple3

class PopupDialogFragment : DialogFragment() {


    /**
     * Names a corner of a rectangle. ord is the value stored in the bundle, and fromInt turns it
     * back into the enum.
     */
    enum class ControlPoint(val ord: Int) : Serializable {
        LEFT_TOP(1),
        RIGHT_TOP(2),
        LEFT_BOTTOM(3),
        RIGHT_BOTTOM(4);

        companion object {
            @JvmStatic
            fun fromInt(ord: Int): ControlPoint {
                // Any unknown value falls back to LEFT_TOP. This includes 0, which Bundle.getInt
                // returns when the key is absent.
                return when (ord) {
                    1 -> LEFT_TOP
                    2 -> RIGHT_TOP
                    3 -> LEFT_BOTTOM
                    4 -> RIGHT_BOTTOM
                    else -> LEFT_TOP
                }
            }
        }
    }

    //设置监听器，监听Dialog Dismiss事件
    var whenDismiss: (() -> Unit)? = null

    /**
     * The margin is in dp and is converted with HeaderUtils.dp2px wherever it is used. onCreate
     * replaces this default with the bundled value, which reads as 0 if the key is missing.
     */
    private var pointAtMargin = 24
    private var text = ""
    /**
     * The target's bounds in screen pixels, as measured by Builder.build.
     */
    private var targetRect = Rect()
    private var targetAt: ControlPoint = ControlPoint.LEFT_TOP
    private var popupAt: ControlPoint = ControlPoint.LEFT_TOP

    //距离targetAt的水平距离
    private var horizontalDistance = 0

    //距离targetAt的垂直距离
    private var verticalDistance = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field keeps its initial value.
        arguments?.let {
            text = it.getString("text", "")
            targetRect = it.getParcelable("targetRect") ?: Rect()
            targetAt = ControlPoint.fromInt(it.getInt("targetAt"))
            popupAt = ControlPoint.fromInt(it.getInt("popupAt"))
            horizontalDistance = it.getInt("horizontalDistance")
            verticalDistance = it.getInt("verticalDistance")
            pointAtMargin = it.getInt("pointAtMargin")
            // dimAmount keeps its current value when the key is missing, so the value set by
            // Builder.build through setWindowDimAmount still applies.
            dimAmount = it.getFloat("dimAmount", dimAmount)
        }
    }

    /**
     * Its initializer runs during construction, so it has already run when onCreate reads this
     * property.
     */
    private var dimAmount = 0.0f

    //设置背景部分透明度
    private fun setWindowDimAmount(dimAmount: Float) {
        this.dimAmount = dimAmount
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_popup_dialog, container, false)
        adjustInflatedView(rootView)
        initViews(rootView)
        return rootView
    }

    /**
     * This runs after onCreate, so the fields read from the bundle are already set when the window
     * position is computed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // x and y are offsets from the screen edges named by the gravity, not absolute
            // coordinates.
            val (x, y, gravity) = calWindowLocation()
            val attrs = attributes
            // The !! assertions cannot fail here, because calWindowLocation always fills all three
            // tuple slots with non-null ints.
            attrs.x = x!!
            attrs.y = y!!
            attrs.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = attrs
            setDimAmount(dimAmount)
            setGravity(gravity!!)

            // The title feature has to be requested before the fragment's view becomes the dialog
            // content.
            requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent background means only the inflated bubble layout is visible, without
            // the default dialog frame.
            setBackgroundDrawable(ColorDrawable(0))
        }
        return dialog
    }

    /**
     * Keeps the ear on the side given by popupAt and hides the other one. For example, with
     * RIGHT_BOTTOM the top ear is hidden, and the bottom ear's end is aligned to the text's end,
     * pulled inward by the pointAtMargin converted to pixels.
     */
    private fun adjustInflatedView(view: View) {

        val container = view as RelativeLayout

        val tvText = container.findViewById<TextView>(R.id.tv_text)!!
        tvText.text = text

        // If the layout lacks either ear, the method stops here, so only the text is set.
        val earTop = container.findViewById<View>(R.id.rl_top) ?: return
        val earBottom = container.findViewById<View>(R.id.rl_bottom) ?: return

        when (popupAt) {
            ControlPoint.LEFT_TOP -> {
                earBottom.setVisible(false)
                val layoutParams = earTop.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.tv_text)
                layoutParams.marginStart = HeaderUtils.dp2px(context, pointAtMargin)
                // The params were changed in place. Removing the ear and adding it back with those
                // params makes the RelativeLayout apply the new rule and margin.
                container.removeView(earTop)
                container.addView(earTop, layoutParams)
            }
            ControlPoint.RIGHT_TOP -> {
                earBottom.setVisible(false)
                val layoutParams = earTop.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.tv_text)
                layoutParams.marginEnd = HeaderUtils.dp2px(context, pointAtMargin)
                container.removeView(earTop)
                container.addView(earTop, layoutParams)
            }
            ControlPoint.LEFT_BOTTOM -> {
                earTop.setVisible(false)
                val layoutParams = earBottom.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.tv_text)
                layoutParams.marginStart = HeaderUtils.dp2px(context, pointAtMargin)
                container.removeView(earBottom)
                container.addView(earBottom, layoutParams)
            }
            ControlPoint.RIGHT_BOTTOM -> {
                earTop.setVisible(false)
                val layoutParams = earBottom.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.tv_text)
                layoutParams.marginEnd = HeaderUtils.dp2px(context, pointAtMargin)
                container.removeView(earBottom)
                container.addView(earBottom, layoutParams)
            }
        }
    }

    fun initViews(view: View) {
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Works out the anchor point, then expresses it relative to the edges the gravity uses.
     * Example: targetRect is (100, 200, 300, 260), targetAt is LEFT_BOTTOM, dp2px gives 72 and
     * both distances are 0, so the anchor is (172, 260). If popupAt is RIGHT_TOP and the screen is
     * 1080 wide, the result is x = 908, y = 260 with gravity TOP or END.
     */
    private fun calWindowLocation(): Tuple3<Int?, Int?, Int?> {
        var x = 0
        var y = 0
        // The anchor point is shifted inward from the target's edge by pointAtMargin
        val xDistance = HeaderUtils.dp2px(context, pointAtMargin)
        when (targetAt) {
            ControlPoint.LEFT_TOP -> {
                x = targetRect.left + xDistance
                y = targetRect.top
            }
            ControlPoint.RIGHT_TOP -> {
                x = targetRect.right - xDistance
                y = targetRect.top
            }
            ControlPoint.LEFT_BOTTOM -> {
                x = targetRect.left + xDistance
                y = targetRect.bottom
            }
            ControlPoint.RIGHT_BOTTOM -> {
                x = targetRect.right - xDistance
                y = targetRect.bottom
            }
        }
        x += horizontalDistance
        y += verticalDistance
        // The display size comes from the application's WindowManager, so the result does not
        // depend on this fragment's own context.
        val wm = EvviDexApplication.instance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displaySize = Point()
        wm.defaultDisplay.getSize(displaySize)
        val deviceWidth = displaySize.x
        val deviceHeight = displaySize.y
        val gravity: Int
        // With END or BOTTOM gravity, the window offset counts from the right or bottom screen
        // edge. For those cases the anchor coordinate is therefore converted into a distance from
        // that edge.
        when (popupAt) {
            ControlPoint.LEFT_TOP ->
                gravity = Gravity.TOP or Gravity.START
            ControlPoint.RIGHT_TOP -> {
                gravity = Gravity.TOP or Gravity.END
                x = deviceWidth - x
            }
            ControlPoint.LEFT_BOTTOM -> {
                gravity = Gravity.BOTTOM or Gravity.START
                y = deviceHeight - y
            }
            ControlPoint.RIGHT_BOTTOM -> {
                gravity = Gravity.BOTTOM or Gravity.END
                x = deviceWidth - x
                y = deviceHeight - y
            }
        }
        return Tuple3(x, y, gravity)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs after the base class has finished its dismiss handling. When
        // whenDismiss is null, nothing extra happens.
        whenDismiss?.invoke()
    }


    /**
     * Collects the placement settings in one place. horizontalDistance and verticalDistance have
     * no defaults and must always be given.
     */
    class Builder(
        val text: String,
        val target: View,
        val targetAt: ControlPoint = ControlPoint.LEFT_BOTTOM,
        val popupAt: ControlPoint = ControlPoint.LEFT_TOP,
        val horizontalDistance: Int,
        val verticalDistance: Int) {

        var pointAtMargin: Int = 24
            set(value) {
                field = value
            }

        private var dimAmount = 0.0f

        //设置背景部分透明度
        fun setWindowDimAmount(dimAmount: Float): Builder {
            this.dimAmount = dimAmount
            return this
        }

        fun pointAtMargin(margin: Int): Builder {
            this.pointAtMargin = margin
            return this
        }

        /**
         * The target's position and measured size are read once, at the moment build is called.
         * The target should already be laid out, and the resulting rectangle does not follow the
         * view if it moves later.
         */
        fun build(): PopupDialogFragment {
            val location = IntArray(2)
            target.getLocationOnScreen(location)
            val measuredWidth = target.measuredWidth
            val measuredHeight = target.measuredHeight
            val rect = Rect(
                location[0],
                location[1],
                location[0] + measuredWidth,
                location[1] + measuredHeight)
            val fragment = PopupDialogFragment()
            val bundle = Bundle()
            bundle.putString("text", text)
            bundle.putParcelable("targetRect", rect)
            // The enums are stored by their ord values, which onCreate decodes with
            // ControlPoint.fromInt.
            bundle.putInt("targetAt", targetAt.ord)
            bundle.putInt("popupAt", popupAt.ord)
            bundle.putInt("horizontalDistance", horizontalDistance)
            bundle.putInt("verticalDistance", verticalDistance)
            bundle.putInt("pointAtMargin", pointAtMargin)
            bundle.putFloat("dimAmount", dimAmount)
            fragment.arguments = bundle
            // dimAmount is also set on the instance, alongside the copy in the arguments bundle.
            fragment.setWindowDimAmount(dimAmount)
            return fragment
        }
    }
}
