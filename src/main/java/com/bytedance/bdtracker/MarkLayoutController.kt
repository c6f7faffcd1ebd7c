/*
 * Manages one lazily inflated mark view that is moved between containers: show attaches it as the
 * first child of a LinearLayout, makes it visible and sets its click action, while detach hides it
 * and clears the action but leaves it inside its parent.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.kedian.wei.R
import platform.android.extension.noDoubleClick
import platform.util.action.Action0

class MarkLayoutController(private val context: Context) {
    private val mMarkLayout: View by lazy{
        LayoutInflater.from(context).inflate(R.layout.mark_layout,null)
    }

    /**
     * Returns the mark view once it sits in the target; it first leaves any other parent because
     * an Android view can have only one parent at a time.
     */
    private fun attachTo(view:View):View?{
        //如果已经被attach到目标view上了
        val parentView = mMarkLayout.parent
        if(parentView == view){
            return mMarkLayout
        }
        //如果被attach到其他分支
        if(parentView is ViewGroup){
            parentView.removeView(mMarkLayout)
        }
        //target没有被atatch过
        if(view is LinearLayout){
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            view.addView(mMarkLayout,0,lp)
            return mMarkLayout
        }
        // Targets that are not a LinearLayout give null, so show then does nothing.
        return null
    }

    /**
     * Acts only when parentView is the current parent, so a late call from a container the view
     * has already left does not hide it in its new place.
     */
    fun detach(parentView: View){
        if(parentView == mMarkLayout.parent){
            mMarkLayout.visibility = View.GONE
            mMarkLayout.setOnClickListener(null)
        }
    }


    fun show(parentView:View,action: Action0?){
        attachTo(parentView)?.let {
            it.visibility = View.VISIBLE
            it.noDoubleClick {
                action?.action()
            }
        }
    }
}
