/*
 * Comment list header that shows the total comment count and two sort tabs, hottest and latest.
 * Tapping a tab first sets chooseIndex, whose setter recolours both tabs, and then fires that
 * tab's callback.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import platform.android.extension.findColor
import platform.android.extension.findViewByIdCompat
import platform.util.action.Action0

class CommentHeaderView(context: Context): FrameLayout(context) {

    private lateinit var tvCommentCount: TextView
    private lateinit var tvLatest: TextView
    private lateinit var tvHottest: TextView

    var hottestClickAction: Action0? = null

    var latestClickAction: Action0? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_comment_header_view, this)

        initViews()
        bindClickListeners()
    }

    private fun initViews(){
        tvCommentCount = findViewByIdCompat(R.id.tv_comment_count) as TextView
        tvLatest = findViewByIdCompat(R.id.tv_latest) as TextView
        tvHottest = findViewByIdCompat(R.id.tv_hottest) as TextView

    }

    private fun bindClickListeners(){
        tvHottest.setOnClickListener {
            // The index is set before the callback, so the highlight is already updated when the
            // callback runs.
            chooseIndex = 0
            hottestClickAction?.action()
        }
        tvLatest.setOnClickListener {
            chooseIndex = 1
            latestClickAction?.action()
        }
    }

    /**
     * The property initializer does not run the setter, so the label keeps its layout text until
     * the first assignment.
     */
    var commentNum : Int = 0
    set(value) {
        field = value
        tvCommentCount.text = "全部${value}条评论"
    }

    /**
     * 0 highlights hottest and 1 highlights latest; any other value greys both. The initial 0
     * leaves the colours from the layout until the first assignment.
     */
    var chooseIndex : Int = 0
    set(value) {
        field = value
        tvHottest.setTextColor(findColor(if (value == 0) R.color.theme_1 else R.color.sezhi_5))
        tvLatest.setTextColor(findColor(if (value == 1) R.color.theme_1 else R.color.sezhi_5))
    }


}
