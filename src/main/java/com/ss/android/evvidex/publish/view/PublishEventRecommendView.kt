/*
 * Shows a label, a bold event title and a prize text with an icon, either on one row or with the
 * prize moved to a second row. Each text setter asks for a new layout pass. onMeasure measures the
 * three children, picks the layout mode from their combined width and sets the height. onLayout
 * then places the children by that same mode, so it relies on a measure pass having run first.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.sina.weibo.sdk.utils.UIUtils
import com.ss.android.evvidex.R

class PublishEventRecommendView : ViewGroup {

    private val eventTextView: TextView
    private val prizeTextView: TextView
    private val recommendTextView: TextView
    private val rowGap: Int
    /**
     * Horizontal gap in pixels; it separates the prize text and, with smallGap, sets the prize
     * icon's padding.
     */
    private val columnGap: Int
    private val smallGap: Int

    // 1: everything on one row, 2: prize text moves to a second row
    private var layoutMode: Int
    private val textSize: Float

    /**
     * New text can change which layout mode fits, so the setter requests layout after updating the
     * child.
     */
    var eventText: String = ""
        set(value) {
            field = value
            eventTextView.text = field
            requestLayout()
            invalidate()
        }

    var prizeText: String = ""
        set(value) {
            field = value
            prizeTextView.text = field
            requestLayout()
            invalidate()
        }

    /**
     * All three constructors convert the same dp gaps to pixels for this context, create the
     * children and start in single-row mode before init styles them and adds them.
     */
    constructor(context: Context) : super(context) {
        rowGap = UIUtils.dip2px(10, context)
        columnGap = UIUtils.dip2px(5, context)
        smallGap = UIUtils.dip2px(2, context)
        eventTextView = TextView(context)
        prizeTextView = TextView(context)
        recommendTextView = TextView(context)
        textSize = 13f

        layoutMode = 1

        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        rowGap = UIUtils.dip2px(10, context)
        columnGap = UIUtils.dip2px(5, context)
        smallGap = UIUtils.dip2px(2, context)
        eventTextView = TextView(context)
        prizeTextView = TextView(context)
        recommendTextView = TextView(context)
        textSize = 13f

        layoutMode = 1

        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        rowGap = UIUtils.dip2px(10, context)
        columnGap = UIUtils.dip2px(5, context)
        smallGap = UIUtils.dip2px(2, context)
        eventTextView = TextView(context)
        prizeTextView = TextView(context)
        recommendTextView = TextView(context)
        textSize = 13f

        layoutMode = 1

        init(context)
    }

    private fun init(context: Context) {
        recommendTextView.text = "(推荐)"
        recommendTextView.setTextColor(context.resources.getColor(R.color.gray_99))
        recommendTextView.textSize = textSize
        recommendTextView.includeFontPadding = false

        eventTextView.setTextColor(context.resources.getColor(R.color.gray_22))
        eventTextView.typeface = Typeface.DEFAULT_BOLD
        eventTextView.textSize = textSize
        eventTextView.text = eventText
        eventTextView.maxLines = 1
        eventTextView.ellipsize = TextUtils.TruncateAt.END
        eventTextView.includeFontPadding = false

        prizeTextView.setTextColor(context.resources.getColor(R.color.gray_66))
        prizeTextView.textSize = textSize
        prizeTextView.text = prizeText
        prizeTextView.maxLines = 1
        prizeTextView.ellipsize = TextUtils.TruncateAt.END
        // Icon-to-text padding is columnGap minus smallGap, which is 5dp minus 2dp, so 3dp in
        // pixels.
        prizeTextView.compoundDrawablePadding = columnGap - smallGap
        prizeTextView.includeFontPadding = false
        prizeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_prize, 0, 0, 0)

        addView(recommendTextView)
        addView(prizeTextView)
        addView(eventTextView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure fills in measuredWidth from the width spec, and the mode check below
        // compares against that width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Two rows are chosen when the padding, the three natural widths and two column gaps reach
        // the view width; e.g. width 300, no padding, widths 40, 150 and 100 and gap 10 give 310,
        // so mode 2.
        layoutMode = if (paddingLeft + paddingRight + recommendTextView.measuredWidth +
                        eventTextView.measuredWidth + prizeTextView.measuredWidth + columnGap * 2 >= measuredWidth) 2 else 1

        if (layoutMode == 1) {
            setMeasuredDimension(measuredWidth, recommendTextView.measuredHeight + paddingTop + paddingBottom)
        } else if (layoutMode == 2) {
            // The event text is re-measured to exactly fill the first row after the label and one
            // gap, 300 - 40 - 10 = 250 in the example, and its single line ellipsizes if longer.
            eventTextView.measure(MeasureSpec.makeMeasureSpec(
                            measuredWidth - recommendTextView.measuredWidth - columnGap - paddingLeft - paddingRight, MeasureSpec.EXACTLY), heightMeasureSpec)
            setMeasuredDimension(measuredWidth, recommendTextView.measuredHeight + rowGap + prizeTextView.measuredHeight + paddingTop + paddingBottom)
        }

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The label always sits at the top-left inside the padding, and the other children are
        // placed from its right and bottom edges.
        recommendTextView.layout(paddingLeft, paddingTop, recommendTextView.measuredWidth + paddingLeft,
                recommendTextView.measuredHeight + paddingTop)

        if (layoutMode == 1) {

            eventTextView.layout(recommendTextView.right, paddingTop, recommendTextView.right + eventTextView.measuredWidth,
                    paddingTop + eventTextView.measuredHeight)
            // The prize text starts one column gap plus smallGap after the event text, and its
            // right edge is clamped to the inner right edge in local coordinates, r - l -
            // paddingRight.
            prizeTextView.layout(eventTextView.right + columnGap + smallGap, paddingTop,
                    Math.min(eventTextView.right + prizeTextView.measuredWidth + columnGap + smallGap, r - l - paddingRight),
                    paddingTop + prizeTextView.measuredHeight)
        } else if (layoutMode == 2) {
            eventTextView.layout(recommendTextView.right, paddingTop,
                    Math.min(recommendTextView.right + eventTextView.measuredWidth, r - l - paddingRight), paddingTop + eventTextView.measuredHeight)
            // The prize text starts at the left padding on the second row, below the label plus
            // rowGap, and is clamped on the right the same way.
            prizeTextView.layout(paddingLeft, recommendTextView.bottom + rowGap,
                    Math.min(paddingLeft + prizeTextView.measuredWidth, r - l - paddingRight), recommendTextView.bottom + rowGap + prizeTextView.measuredHeight)
        }
    }


}
