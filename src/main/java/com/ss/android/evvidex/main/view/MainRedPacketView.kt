/*
 * Shows a red-packet widget with an amount label that slides in and out sideways, plus open and
 * close icons. setRedPacketData stores the target url and shows the amount, which hides itself
 * after 2 s. Opening parses the stored url and opens the page it describes. Both open and close
 * send a logged-out user to the login screen instead. closeRedPacket calls
 * MainRequests.closeRedPacket and saves red_packet_visible = false. It then hides the amount if it
 * is showing and shrinks and drops the packet layout toward the given view. Finally it hides this
 * widget and plays an appear animation on that view.
 */
package com.ss.android.evvidex.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.bdtracker.MainRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.util.AnimUtil

import java.util.concurrent.TimeUnit

import platform.android.extension.noDoubleClick
import platform.android.extension.visible
import platform.util.action.Action0

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class MainRedPacketView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var redPacketLayout: LinearLayout
    private lateinit var closeButton: ImageView
    private lateinit var openButton: ImageView
    private lateinit var moneyText: TextView
    /**
     * Called when a logged-in user taps the close icon, after the slide-out of the amount has been
     * started.
     */
    var redPacketViewCloseClick: Action0? = null
    /**
     * Holds the page link from setRedPacketData; while it is empty, opening does nothing for a
     * logged-in user.
     */
    private var url = ""
    /**
     * Passed to every slide started by setMoneyVisible; a true result triggers
     * MainRequests.postRedPacket, and a false result does nothing.
     */
    private val visibilityCallback = Action1<Boolean> { isVisible ->
        if (isVisible) {
            MainRequests.postRedPacket()
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_main_redpacket_view, this)
        bindViews()
        setClickListeners()
    }

    private fun bindViews() {
        redPacketLayout = findViewById(R.id.rl_red_packet_tip)
        closeButton = findViewById(R.id.iv_red_packet_close)
        openButton = findViewById(R.id.iv_red_packet_open)
        moneyText = findViewById(R.id.main_money_text)
    }

    private fun setClickListeners() {
        // One shared action, so the open icon and the amount label behave the same way.
        val openAction = Action1<Void?> { openRedPacket() }
        closeButton.noDoubleClick(Action1<Void?> {
            // A logged-in close only hides the amount and defers to redPacketViewCloseClick; it
            // does not call closeRedPacket itself.
            if (AccountManager.isLogin()) {
                setMoneyVisible(false)
                redPacketViewCloseClick?.run { action() }
            } else {
                IntentUtils.startLoginStartActivity(context, "page_home")
            }
        })
        openButton.noDoubleClick(openAction)
        moneyText.noDoubleClick(openAction)
    }

    private fun openRedPacket() {
        // The login check comes before the url check, so a logged-out user is sent to login even
        // when no url is stored.
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivity(context, "page_home")
            return
        }
        if (url.isEmpty()) {
            return
        }
        val redPacketEntity = BridgeUtil.parseWebViewUrl(url)
        BridgeUtil.openPageFromType(context, null, redPacketEntity, "")
        // The amount label hides only after the page has been opened.
        setMoneyVisible(false)
    }

    fun setRedPacketData(text: String, url: String) {
        this.url = url
        // Empty text hides the label but the url is still stored; for example,
        // setRedPacketData("", url) leaves the open icon able to open that url.
        if (text.isEmpty()) {
            setMoneyVisible(false)
        } else {
            moneyText.text = text
            setMoneyVisible(true)
        }
    }

    fun setMoneyVisible(visible: Boolean) {
        // Returns early while the whole widget is hidden, which also stops the delayed hide below
        // from animating anything.
        if (!this.visible) {
            return
        }
        AnimUtil.animateViewHorizontal(visible, moneyText, 300, visibilityCallback)
        if (visible) {
            // Each show schedules a hide 2000 ms later on the main thread, and that hide also
            // passes through visibilityCallback. The timer is never cancelled, so two shows within
            // 2 s produce two hide calls.
            Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ setMoneyVisible(false) }, { it.printStackTrace() })
        }
    }

    fun closeRedPacket(view: View?) {
        // A null target ends the call before any request is made or any setting is changed.
        view ?: return
        MainRequests.closeRedPacket()
        AppSettingManager.instance().modify("red_packet_visible", false)
        // When the amount is showing, it slides out first and the fly starts in that slide's
        // callback, which also calls postRedPacket whatever value it receives.
        if (moneyText.visible) {
            AnimUtil.animateViewHorizontal(false, moneyText, 300, Action1<Boolean?> {
                MainRequests.postRedPacket()
                playFlyAnimation(view)
            })
        } else {
            playFlyAnimation(view)
        }
    }

    private fun playFlyAnimation(target: View) {
        val packetLocation = IntArray(2)
        redPacketLayout.getLocationInWindow(packetLocation)

        val targetLocation = IntArray(2)
        target.getLocationInWindow(targetLocation)

        // Shrinks to 30% around its own center in 300 ms while the 500 ms drop below runs
        // alongside it.
        val scaleAnimation = ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.interpolator = AccelerateInterpolator()

        // The drop distance runs from the packet's top to the target's top plus half the packet's
        // height. For example, a packet at y = 400 with height 100 and a target at y = 1200 gives
        // 1200 + 50 - 400 = 850 px.
        val translateAnimation = TranslateAnimation(0f, 0f, 0f,
                targetLocation[1] + redPacketLayout.height / 2f - packetLocation[1])
        translateAnimation.interpolator = AccelerateInterpolator()
        translateAnimation.duration = 500
        translateAnimation.repeatCount = 0

        // false lets each child animation keep its own interpolator instead of sharing the set's.
        val animationSet = AnimationSet(false)
        scaleAnimation.let { animationSet.addAnimation(it) }
        // With fillAfter false the layout would snap back when the set ends; the end listener
        // hides the whole widget at that point.
        animationSet.fillAfter = false
        translateAnimation.let { animationSet.addAnimation(it) }
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // This clears any animation set on the widget itself; the set was started on
                // redPacketLayout.
                clearAnimation()
                visible = false

                val appearAnimation = AnimationUtils.loadAnimation(context, R.anim.home_red_packet_appear)
                target.startAnimation(appearAnimation)
            }
        })
        redPacketLayout.startAnimation(animationSet)
    }
}
