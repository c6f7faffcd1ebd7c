/*
 * Shows a popup window, three quarters of the screen tall by default, and logs how long it stays
 * visible. The constructor sets up the window and attaches a container view to the activity.
 * show() displays that container, registers a lifecycle observer and starts the clock. After that,
 * activity pauses log the time so far, resumes restart the clock, and dismissal logs the last
 * stretch before calling whenDismiss.
 */
package com.ss.android.evvidex.common.base

import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.bdtracker.PageIdProvider
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.view.share.PopWindowContainerView

open class FlowUpPopupWindow(private val mActivity: FragmentActivity, private val whenDismiss: (() -> Unit)?) : PopupWindow(), PageIdProvider {
    
    /**
     * Integer division truncates before scaling: a 1922-pixel screen gives 1922/4 = 480, times 3 =
     * 1440.
     */
    private val defaultHeight by lazy {
        mActivity.resources.displayMetrics.heightPixels /4 * 3
    }
    
    /**
     * Created lazily on its first use, which is attachMeTo in the init block, so the container
     * exists before show() or dismissal can reach it.
     */
    private val mPopupContainer: PopWindowContainerView by lazy {
        PopWindowContainerView(mActivity).apply {
            setPopupWindowAndAnimation(this@FlowUpPopupWindow)
        }
    }
    
    private var mStayPageObserver: StayPageObserver = StayPageObserver()
    
    /**
     * Read only once, by the init block, to set the window height.
     */
    var windowHeight :Int = defaultHeight
    
    var enterTime :Long = 0
    
    /**
     * Empty by default, which makes stayPage log nothing; a subclass must override this to get
     * stay-time records.
     */
    open val pageName: String
        get() = ""
    
    open val pageRefer : String
        get() = ""
    
    override val pageId: String
        get() = ""
    
    init {
        animationStyle = R.style.PopupAnimation
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = windowHeight
        isFocusable = true
        isOutsideTouchable = false
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        // The stay time is logged before the observer is removed, so this final visible stretch is
        // still reported unless a pause already logged it; whenDismiss runs last.
        setOnDismissListener {
            if (mActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                stayPage()
            }
            mActivity.lifecycle.removeObserver(mStayPageObserver)
            mPopupContainer.dismissWindowContainer()
            whenDismiss?.invoke()
        }
        mPopupContainer.attachMeTo(mActivity)
    }
    
    /**
     * The observer is added after the container is shown, and enterTime is set last, so the timer
     * always starts at this call whatever the observer did when it was registered.
     */
    fun show() {
        mPopupContainer.showWindowContainer()
        mActivity.lifecycle.addObserver(mStayPageObserver)
        enterTime = System.currentTimeMillis()
    }
    
    open fun stayPage() {
        val pageName = pageName
        if (!TextUtils.isEmpty(pageName)) {
            val leaveTime = System.currentTimeMillis()
            val pageId = pageId
            // For example, entering at 10000 ms and leaving at 13500 ms gives a stay of 3500 ms.
            val stayTime: Long = leaveTime - enterTime
            // A non-empty pageId picks the overload that also records it.
            if(!TextUtils.isEmpty(pageId)){
                StayPageLogHelper.stayPage(enterTime, stayTime, pageName, pageRefer, pageId)
            }
            else{
                StayPageLogHelper.stayPage(enterTime, stayTime, pageName, pageRefer)
            }
        }
    }
    
    /**
     * Splits visible time around backgrounding: a pause logs the stretch so far and a resume
     * restarts the clock, so time spent with the activity paused is not counted.
     */
    inner class StayPageObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun whenActivityResume() {
            if (isShowing) {
                enterTime = System.currentTimeMillis()
            }
        }
        
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun whenActivityPause() {
            if (isShowing) {
                stayPage()
            }
        }
    }
    
}
