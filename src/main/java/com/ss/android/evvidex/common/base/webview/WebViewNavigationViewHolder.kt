/*
 * Drives the web view screen's SimpleNavigationView. It sets the title, shows or hides the bar,
 * and sets up the right button as a more, refresh or search icon, or as a text label chosen by
 * page script. Each setRight... call replaces the right button's click listener and, for the icon
 * variants, its drawable. The last call therefore decides what the button looks like and does.
 */
package com.ss.android.evvidex.common.base.webview

import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.find.controller.SearchActivity

/**
 * @package com.ss.android.evvidex.common.base.webview
 * @description webview导航栏管理
 */
class WebViewNavigationViewHolder(val activity: WebViewActivity, var mSimpleNavigationView: SimpleNavigationView) {

    public val RIGHT_BTN_TYPE_MORE: String = "more"

    public val RIGHT_BTN_TYPE_SEARCH: String = "search"

    public val RIGHT_BTN_TYPE_REFRESH: String = "refresh"

    //设置导航栏title
    fun setTitleText(mTitle: String?) {
        mSimpleNavigationView.setTitleText(mTitle)
    }


    /**
     * 导航栏左侧按钮的点击响应
     */
    fun setLeftOnClickListener(callBack: () -> Unit) {
        mSimpleNavigationView.setLeftOnClickListener(View.OnClickListener { callBack.invoke() })
    }

    /**
     * 导航栏右侧按钮的点击响应
     */
    fun setRightOnClickListener(callBack: () -> Unit) {
        mSimpleNavigationView.setRightOnClickListener(View.OnClickListener { callBack.invoke() })
    }

    /**
     * 1 hides the bar with GONE, so it takes no space, and 0 shows it; any other value leaves the
     * visibility as it is.
     */
    fun setNavigateLayout(showOrHide: Int) {
        if (showOrHide == 1) {
            mSimpleNavigationView.setVisibility(View.GONE)
        } else if (showOrHide == 0) {
            mSimpleNavigationView.setVisibility(View.VISIBLE)
        }
    }

    fun setNavigateMoreBtn(isNativeSet: Boolean) {

    }

    /**
     * The given callback replaces any earlier right-button listener, including those set by
     * setRightOnClickListener.
     */
    fun setRightMoreBtn(callBack: () -> Unit) {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(activity, R.drawable.titlebar_more))
        mSimpleNavigationView.setRightOnClickListener(View.OnClickListener { callBack.invoke() })
    }

    /**
     * Tapping reloads through the activity's own refresh.
     */
    fun setRightRefreshBtn() {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(activity, R.drawable.titlebar_refresh))
        mSimpleNavigationView.setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.refresh()
            }
        })
    }

    /**
     * Tapping opens SearchActivity, passing the activity as both arguments. It then swaps the
     * default transition for the enter animation from AppUtils and the out_from_stop exit
     * animation.
     */
    fun setRightSearcheBtn() {
        mSimpleNavigationView.setRightDrawable(ContextCompat.getDrawable(activity, R.drawable.titlebar_search))
        mSimpleNavigationView.setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = SearchActivity.newIntent(activity, activity)
                activity.startActivity(intent)
                activity.overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop)
            }
        })
    }


    /**
     * The text is applied before the color check, so it shows even when the color is rejected.
     */
    fun setRightTextForJS(text: String, color: String) {
        mSimpleNavigationView.setRightText(text)
        // An empty color or "#0" keeps the current text color, and so does a value that
        // Color.parseColor can't read.
        if (!TextUtils.isEmpty(color) && !TextUtils.equals("#0", color)) {
            try {
                mSimpleNavigationView.setRightTextColor(Color.parseColor(color))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

}
