/*
 * Positions a wrap-content dialog window by one of its corners. onCreate reads the target
 * rectangle, corners, distances and margin from the arguments that mark builds. onCreateDialog
 * turns them into a window gravity plus x and y offsets from that gravity's edges. onCreateView
 * wraps the subclass content in a FrameLayout. The arguments must be set before onCreate, since
 * nothing reads them later.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.Context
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
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.ss.android.evvidex.common.view.explore.HeaderUtils

/**
 * A popup placed beside a target rectangle: the popup's popupAt corner is put at the target's
 * targetAt corner (moved in by pointAtMargin dp, then by the distances). Subclasses give the
 * content; a tap on it closes the popup.
 */
abstract class BasePopupDialogFragment : DialogFragment() {

    enum class ControlPoint(val ord: Int) {
        LEFT_TOP(1),
        RIGHT_TOP(2),
        LEFT_BOTTOM(3),
        RIGHT_BOTTOM(4);

        companion object {
            @JvmStatic
            fun fromInt(ord: Int): ControlPoint = values().firstOrNull { it.ord == ord } ?: LEFT_TOP
        }
    }

    private var targetRect = Rect()
    private var targetAt = ControlPoint.LEFT_BOTTOM
    private var popupAt = ControlPoint.LEFT_TOP
    private var horizontalDistance = 0
    private var verticalDistance = 0
    private var pointAtMargin = 24

    abstract fun getContentView(): View?

    /** The arguments that place the popup. */
    fun mark(targetRect: Rect, targetAt: ControlPoint, popupAt: ControlPoint, horizontalDistance: Int,
             verticalDistance: Int, pointAtMargin: Int): Bundle {
        // Only builds the bundle, which has no effect until it is passed to setArguments before
        // the fragment is created.
        return Bundle().apply {
            putParcelable("targetRect", targetRect)
            putInt("targetAt", targetAt.ord)
            putInt("popupAt", popupAt.ord)
            putInt("horizontalDistance", horizontalDistance)
            putInt("verticalDistance", verticalDistance)
            putInt("pointAtMargin", pointAtMargin)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            targetRect = it.getParcelable("targetRect") ?: Rect()
            targetAt = ControlPoint.fromInt(it.getInt("targetAt"))
            popupAt = ControlPoint.fromInt(it.getInt("popupAt"))
            horizontalDistance = it.getInt("horizontalDistance")
            verticalDistance = it.getInt("verticalDistance")
            // Only pointAtMargin defaults to 24 when absent; the other ints fall back to 0.
            pointAtMargin = it.getInt("pointAtMargin", 24)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = getContentView() ?: return null
        val root = FrameLayout(inflater.context)
        root.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // dismissAllowingStateLoss closes the popup even after the host has saved its state, where
        // dismiss would throw.
        root.setOnClickListener { dismissAllowingStateLoss() }
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // Called here, before the dialog gets its content, as requestFeature requires.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(0))
            val margin = HeaderUtils.dp2px(context, pointAtMargin)
            // The margin moves the point inward on the horizontal only: left corners add it and
            // right corners subtract it, while y is the target's top or bottom plus
            // verticalDistance.
            var x = when (targetAt) {
                ControlPoint.LEFT_TOP, ControlPoint.LEFT_BOTTOM -> targetRect.left + margin
                ControlPoint.RIGHT_TOP, ControlPoint.RIGHT_BOTTOM -> targetRect.right - margin
            } + horizontalDistance
            var y = when (targetAt) {
                ControlPoint.LEFT_TOP, ControlPoint.RIGHT_TOP -> targetRect.top
                ControlPoint.LEFT_BOTTOM, ControlPoint.RIGHT_BOTTOM -> targetRect.bottom
            } + verticalDistance
            val size = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
            val horizontal = if (popupAt == ControlPoint.LEFT_TOP || popupAt == ControlPoint.LEFT_BOTTOM) {
                Gravity.START
            } else {
                // A right-hand popup corner anchors the window at END, and x becomes the distance
                // from the screen's right edge. With width 1080, right 1000, a margin of 72 px and
                // no distance, x is 928, then 1080 - 928 = 152.
                x = size.x - x
                Gravity.END
            }
            val vertical = if (popupAt == ControlPoint.LEFT_TOP || popupAt == ControlPoint.RIGHT_TOP) {
                Gravity.TOP
            } else {
                // A bottom popup corner likewise measures y up from the screen's bottom, so
                // targetRect must be in the same pixel space as the display size.
                y = size.y - y
                Gravity.BOTTOM
            }
            val attrs = attributes
            attrs.x = x
            attrs.y = y
            attrs.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = attrs
            setGravity(horizontal or vertical)
        }
        return dialog
    }
}
