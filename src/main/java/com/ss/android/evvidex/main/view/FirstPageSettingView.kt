/*
 * Inflates a two-button prompt and routes both buttons to this container's own click handling. The
 * setting button also sends a request to make this the default main page. Only when that request
 * succeeds does it store default_main_page as 1 and clear the showFirstPageFilm tip flag. Because
 * performClick runs right after the request is sent, the host's click listener fires before the
 * response arrives.
 */
package com.ss.android.evvidex.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.bytedance.bdtracker.SettingsHttpApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager

import platform.android.extension.findViewByIdCompat
import platform.http.responsehandler.SimpleJsonResponseHandler

class FirstPageSettingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var settingButton: TextView
    private lateinit var cancelButton: TextView

    /**
     * The layout has to be inflated before bindViews, because both lookups search this view's
     * children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_first_page_layout, this)
        bindViews()
        setClickListeners()
    }

    private fun bindViews() {
        settingButton = findViewByIdCompat(R.id.btn_set_first_page) as TextView
        cancelButton = findViewByIdCompat(R.id.btn_cancel_first_page) as TextView
    }

    private fun setClickListeners() {
        settingButton.setOnClickListener {
            // The settings are changed only in success(), so a failed request leaves them
            // untouched.
            SettingsHttpApi.setDefaultMainPage(true, object : SimpleJsonResponseHandler() {
                override fun success() {
                    AppSettingManager.instance().modify("default_main_page", 1)
                    val info = AppSettingManager.instance().appTipInfo
                    info.showFirstPageFilm = false
                    AppSettingManager.instance().modifyAppTip(info)
                }
            })
            // performClick fires whatever OnClickListener was set on this view itself, so both
            // buttons end in the same host callback.
            performClick()
        }
        cancelButton.setOnClickListener {
            performClick()
        }
    }

}
