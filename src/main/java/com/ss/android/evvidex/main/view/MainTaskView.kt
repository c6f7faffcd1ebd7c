/*
 * Shows a task entry whose label and target URL come from setTaskData. A tap, through the handler
 * registered with noDoubleClick, sends logged-out users to the login screen and otherwise opens
 * the stored URL through BridgeUtil.
 */
package com.ss.android.evvidex.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.util.LogFacade

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible

import rx.functions.Action1

class MainTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_main_task_view, this)
        initViews()
        rlTaskLayout.noDoubleClick(Action1 { openTaskPage() })
    }


    private lateinit var rlTaskLayout: View
    private lateinit var tvTaskText: TextView
    /**
     * Empty until setTaskData supplies a URL; while it is empty, clicks from logged-in users do
     * nothing.
     */
    private var taskUrl = ""

    private fun initViews() {
        rlTaskLayout = findViewById(R.id.rl_task_view)
        tvTaskText = findViewByIdCompat(R.id.tv_task_text) as TextView
    }

    /**
     * The return inside apply exits openTaskPage itself because apply is inline, so nothing is
     * logged or opened for an empty URL. A non-empty URL is logged, parsed by parseWebViewUrl and
     * passed to openPageFromType.
     */
    private fun openTaskPage() {
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivity(context,"page_home")
        } else {
            taskUrl.apply {
                if (isEmpty()) return
                LogFacade.clickTaskViewAction(false,"","")
                BridgeUtil.parseWebViewUrl(this).apply {
                    BridgeUtil.openPageFromType(context,null,this,"")
                }
            }
        }
    }

    fun setTaskData(text:String,url:String) {
        // The text is shown now; the URL is kept and read on the next click.
        tvTaskText.text = text
        taskUrl = url
    }

    /**
     * Delegates to the setVisible extension on this view itself.
     */
    fun setTaskViewVisible(isVisible:Boolean) {
        this@MainTaskView.setVisible(isVisible)
    }

}
