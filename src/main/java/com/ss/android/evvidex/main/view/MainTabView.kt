/*
 * Renders a bottom tab bar with home, publish, find, message and mine entries. Each tap is
 * forwarded to clickAction as a string key, and one of four icons is tracked as selected. Show and
 * hide requests go through postTabVisible, which queues a delayed message on mHandler. handleMsg
 * then calls setVisible, which slides the bar in or out and blocks touches through enableClick
 * while the animation runs. The red-dot properties toggle their indicator views directly, and the
 * mine tab switches between a refresh icon and its normal icon depending on minePageRefreshable
 * and the selected tab.
 */
package com.ss.android.evvidex.main.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.bdtracker.ShadowLineDrawable
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.NotchUtils

import platform.android.extension.getVisible
import platform.android.extension.setVisible
import platform.util.action.Action1

class MainTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) , WeakHandler.IHandler{

    /**
     * Each red-dot property only stores its flag and shows or hides the matching indicator view;
     * reading it returns the last value set, not the view's actual visibility.
     */
    var redDotMineVisible:Boolean = false
        set(value) {
            field = value
            vMineState.setVisible(value)
        }
    var redDotHomeVisible:Boolean = false
        set(value) {
            field = value
            vHomeState.setVisible(value)
        }
    var redDotMessageVisible:Boolean = false
        set(value) {
            field = value
            vMessageDot.setVisible(value)
        }
    /**
     * Receives one of the keys "home", "message", "publish", "find" or "mine" on each tab tap;
     * when null, taps on message, find and mine still request the bar to show but report nothing.
     */
    var clickAction:Action1<String>? = null

    /**
     * Remembered refresh state of the mine tab; setMinePageRefreshDrawable compares against it and
     * selectTab reapplies it.
     */
    var minePageRefreshable:Boolean = false

    /**
     * False while a show or hide animation runs, which makes onInterceptTouchEvent swallow every
     * touch so no tab can be clicked mid-animation.
     */
    var enableClick = true

    private val MSG_SHOW: Int = 10001
    private val MSG_HIDE: Int = 10002
    /**
     * Built with this view as the message target, so MSG_SHOW and MSG_HIDE are delivered to
     * handleMsg on the main looper.
     */
    protected val mHandler: Handler  = WeakHandler(Looper.getMainLooper(),this)

    /**
     * Color resource ids used only when setTabViewBackground is called with reset set to true;
     * changing them has no visible effect until that call.
     */
    var defaultBgColor = R.color.white_transparent
    var defaultTextColor = R.color.sezhi_8
    var defaultLineTextColor = R.color.sezhi_8_10

    /**
     * Runs before the property initializers declared further down, so the lateinit views and
     * tabIcons are assigned here and currentIndex is set to -1 afterwards.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_main_tab_view, this)
        initViews()
        initListeners()
    }

    private lateinit var llTabLayout: View
    private lateinit var vgHome: View
    private lateinit var ivHome: ImageView
    private lateinit var tvHomeName: TextView
    private lateinit var vHomeState: View
    private lateinit var vgPublish: RelativeLayout
    private lateinit var ivPublish: ImageView
    private lateinit var tvPublishName: TextView
    private lateinit var vgFind: RelativeLayout
    private lateinit var ivFind: ImageView
    private lateinit var tvFindName: TextView
    private lateinit var vgMine: View
    private lateinit var ivMine: ImageView
    private lateinit var tvMineName: TextView
    private lateinit var vMineState: View
    private lateinit var vgMessage: ViewGroup
    private lateinit var ivMessage: ImageView
    private lateinit var vMessageDot: View

    private fun initViews() {
        llTabLayout = findViewById(R.id.ll_tab_layout)
        vgHome = findViewById(R.id.vg_home)
        ivHome = findViewById(R.id.iv_home)
        tvHomeName = findViewById(R.id.tv_home_name)
        vHomeState = findViewById(R.id.v_home_state)
        vgPublish = findViewById(R.id.vg_publish)
        ivPublish = findViewById(R.id.iv_publish)
        tvPublishName = findViewById(R.id.tv_publish_name)
        vgFind = findViewById(R.id.vg_find)
        ivFind = findViewById(R.id.iv_find)
        tvFindName = findViewById(R.id.tv_find_name)
        vgMine = findViewById(R.id.vg_mine)
        ivMine = findViewById(R.id.iv_mine)
        tvMineName = findViewById(R.id.tv_mine_name)
        vMineState = findViewById(R.id.v_mine_state)
        vgMessage = findViewById(R.id.vg_dynamic)
        ivMessage = findViewById(R.id.iv_dynamic)
        vMessageDot = findViewById(R.id.v_main_tab_message_dot)

        // When NotchUtils.isHwHasNotch returns true, the tab row height is overridden from the
        // home_tab_height dimension; otherwise the layout's own height stays.
        if (NotchUtils.isHwHasNotch(context)){
            llTabLayout.layoutParams.height = resources.getDimensionPixelSize(R.dimen.home_tab_height)
        }

    }




    private fun initListeners() {
        setLayerType(View.LAYER_TYPE_SOFTWARE,null)
        setTabViewBackground()
        // Order fixes the selectTab indices: 0 home, 1 find, 2 message, 3 mine; the publish tab
        // has no entry and can never be marked selected.
        tabIcons = arrayOf<ImageView>(ivHome,ivFind,ivMessage,ivMine)
        vgHome.setOnClickListener { clickAction?.action("home")}

        vgMessage.setOnClickListener {
            clickAction?.action("message")
            postTabVisible(true)
        }

        vgPublish.setOnClickListener { clickAction?.action("publish") }
        vgFind.setOnClickListener {
            clickAction?.action("find")
            postTabVisible(true)
        }
        vgMine.setOnClickListener {
            clickAction?.action("mine")
            postTabVisible(true)
        }
    }


    fun setTabViewBackground(reset:Boolean = false) {
        val hasNotch = NotchUtils.isHwHasNotch(context)
        // The old drawable is dropped before a new ShadowLineDrawable is built, with the enlarged
        // height following the same notch check as initViews.
        background = null
        // Without reset, the drawable's own default colors are used
        background = if (reset) ShadowLineDrawable(context, defaultBgColor,defaultLineTextColor, hasNotch)
         else ShadowLineDrawable(context, enlargeHeight = hasNotch)
    }

    /**
     * With isMinePager false, the mine tab always returns to its normal icon and label and
     * minePageRefreshable is left untouched. With isMinePager true, a call that matches the stored
     * state is skipped unless isForce is set. For example, with the stored state false, a call
     * (true, true) stores true and shows the refresh icon, while (true, false) returns early.
     */
    fun setMinePageRefreshDrawable(isMinePager:Boolean,isRefreshable:Boolean = false,isForce:Boolean = false) {
        if (isMinePager) {
            if (!isForce && minePageRefreshable == isRefreshable) return
            minePageRefreshable = isRefreshable
            if (isRefreshable) {
                ivMine.setImageResource(R.drawable.ic_mine_refresh)
                tvMineName.setText(R.string.main_tab_mine_refresh)
                return
            }
        }
        ivMine.setImageResource(R.drawable.ic_mine_selector)
        tvMineName.setText(R.string.main_tab_mine)
    }

    private var currentIndex:Int = -1
    private lateinit var tabIcons:Array<ImageView>
    val cIndex:Int get() = currentIndex

    /**
     * Out-of-range indices are ignored. The previous icon is deselected only if currentIndex is
     * valid, so the first call, with currentIndex at -1, just selects. Passing isForce reapplies
     * the stored refresh state when the mine icon (index 3) becomes selected and restores the
     * normal mine icon for any other index.
     */
    fun selectTab(index:Int) {
        if (index <0 || index >= tabIcons.size) return
        if (currentIndex in 0..(tabIcons.size-1)) {
            tabIcons[currentIndex].isSelected = false
        }
        tabIcons[index].isSelected = true
        setMinePageRefreshDrawable(tabIcons[index] == ivMine,minePageRefreshable,true)
        currentIndex = index
    }


    /**
     * Returning true intercepts every touch before the child tabs see it; while clicks are
     * enabled, normal dispatch applies.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (enableClick)  super.onInterceptTouchEvent(ev)
        else  true
    }

    /**
     * Each request cancels a pending opposite message and schedules its own 50 ms later, so if a
     * show and then a hide arrive within that window, only the hide runs.
     */
    fun postTabVisible(visible:Boolean) {
        if (visible) {
            mHandler.removeMessages(MSG_HIDE)
            mHandler.sendEmptyMessageDelayed(MSG_SHOW,50)
        } else {
            mHandler.removeMessages(MSG_SHOW)
            mHandler.sendEmptyMessageDelayed(MSG_HIDE,50)
        }
    }


    /**
     * Visibility changes at once. The animation and the touch lock start only when the state
     * actually changes, so a repeated request leaves clicks enabled. onAnimationEnd clears the
     * animation and re-enables clicks.
     */
    private fun setVisible(isVisible: Boolean) {
        val wasVisible = this@MainTabView.getVisible()
        visibility = if (isVisible) View.VISIBLE else View.GONE
        if (wasVisible != isVisible) {
            startTabAnimation(isVisible,object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    enableClick = false
                }

                override fun onAnimationEnd(animation: Animation?) {
                    clearAnimation()
                    enableClick = true
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            }   )
        }
    }


    /**
     * Offsets are fractions of this view's own height: showing moves from 1 (one full height
     * below) to 0, and hiding moves from 0 to 1. Alpha goes from 0 to 1 when showing and stays at
     * 1 when hiding. The returned value is always true.
     */
    private fun startTabAnimation(isVisible: Boolean, listener: Animation.AnimationListener): Boolean {
        val tabAnimation = AnimationSet(true)
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, if (isVisible) 1f else 0f
            , Animation.RELATIVE_TO_SELF, if (isVisible) 0f else 1f
        )
        translateAnimation.duration = 400
        translateAnimation.interpolator = DecelerateInterpolator()
        tabAnimation.addAnimation(translateAnimation)

        val alphaAnim = AlphaAnimation(if (isVisible) 0f else 1f,1f)
        alphaAnim.interpolator = DecelerateInterpolator(3f)
        alphaAnim.duration = 400
        tabAnimation.addAnimation(alphaAnim)

        tabAnimation.setAnimationListener(listener)
        startAnimation(tabAnimation)
        return true
    }

    /**
     * Message codes other than MSG_SHOW and MSG_HIDE are ignored.
     */
    override fun handleMsg(msg: Message) {
        when (msg.what) {
            MSG_SHOW -> {
                setVisible(true)
            }
            MSG_HIDE -> { setVisible(false) }
        }
    }


}
