/*
 * Provides a bottom bar with a more-users control and a follow button, each forwarding clicks to a
 * callback that callers can set. Click handling is attached only when the bar is made visible.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.ss.android.evvidex.R

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.util.action.Action0

import rx.functions.Action1

class FollowNotUserBottomView : FrameLayout {

    var hotUserClickAction : Action0?= null
    var userFollowClickAction : Action0?= null

    private lateinit var tvMoreUser : TextView
    private lateinit var btnInsertFollow : Button

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here; the layout is inflated into this frame before
     * initViews looks up its children.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_follow_not_user_bottom_view, this)
        initViews()

    }

    private fun initViews() {
        tvMoreUser = findViewByIdCompat(R.id.btn_more_user) as TextView
        btnInsertFollow = findViewById(R.id.btn_insert_follow)
    }

    /**
     * Listeners are registered through noDoubleClick each time the bar is shown. Each one reads
     * its action property only when clicked, so actions assigned after this call still take
     * effect, and a null action does nothing. Hiding the bar leaves the listeners in place.
     */
    fun setViewVisibility(isVisibility: Boolean) {
        if (isVisibility) {
            visibility = View.VISIBLE

            tvMoreUser.noDoubleClick(Action1 {
                hotUserClickAction?.action()
            })

            btnInsertFollow.noDoubleClick(Action1 { userFollowClickAction?.action() })

        } else {
            visibility = View.GONE
        }
    }

}
