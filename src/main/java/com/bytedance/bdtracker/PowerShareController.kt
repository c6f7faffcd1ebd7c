/*
 * Shows a share bar, inflated once and pinned to the top of a FrameLayout or RelativeLayout
 * container, and wires its two buttons to pass the current post card and a share channel string to
 * the caller's action. Hide only changes visibility, so the bar stays attached to the container it
 * was first added to.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kedian.wei.R
import com.ss.android.evvidex.common.model.bean.PostCard
import platform.android.extension.noDoubleClick
import platform.util.action.Action2

class PowerShareController(context: Context) {
    /**
     * True from show until the next hide, so repeated hide calls skip the visibility change.
     */
    private var shareVisible = false
    private val mShareLayout:View by lazy { LayoutInflater.from(context).inflate(R.layout.layout_feed_share,null) }
    private val mPowerSharePYQ:ImageView by lazy { mShareLayout.findViewById<ImageView>(R.id.power_share_pyq) }
    private val mPowerShareWX:ImageView by lazy { mShareLayout.findViewById<ImageView>(R.id.power_share_wx)  }
    fun show(picContainerFrameLayout:View,postCard: PostCard,action:Action2<PostCard,String>?){
        // The bar is added only while it has no parent, so a later show with a different container
        // does not move it; containers of any other type leave it unattached.
        if(mShareLayout.parent == null){
            if (picContainerFrameLayout is FrameLayout) {
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.TOP
                picContainerFrameLayout.addView(mShareLayout, lp)
            } else if (picContainerFrameLayout is RelativeLayout) {
                val lp = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                picContainerFrameLayout.addView(mShareLayout, lp)
            }
        }
        shareVisible = true
        mShareLayout.visibility = View.VISIBLE
        // Listeners are set again on each show, so the buttons always report the postCard from the
        // most recent call.
        mPowerSharePYQ.noDoubleClick {
            action?.action(postCard,"weixin")
        }
        mPowerShareWX.noDoubleClick {
            action?.action(postCard,"weixinfriend")
        }

    }
    /**
     * Does not remove the bar from its container, so the next show only has to make it visible
     * again.
     */
    fun hide(){
        if(shareVisible){
            mShareLayout.visibility = View.GONE
            shareVisible = false
        }
    }
}
