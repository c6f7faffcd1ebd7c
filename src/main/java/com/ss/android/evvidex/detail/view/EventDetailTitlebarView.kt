/*
 * Draws a detail-page title bar that crossfades between a white and a black icon set as the caller
 * feeds it an alpha value. Each constructor inflates the layout, binds the views, then wires the
 * clicks, in that order, because the click setup reads the bound views. The back and share icons
 * in both sets call the same two nullable actions, so a caller sets each action once.
 * updateTitlebarAlpha drives the fade, and setTitleValue controls the title text.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.nineoldandroids.view.ViewHelper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.LinearGradientUtil

import platform.android.extension.setVisible
import platform.util.action.Action0

import widget.RoundedImageView

class EventDetailTitlebarView : FrameLayout {
    /**
     * Run by both back icons; while it is null, taps do nothing.
     */
    var backClickAction: Action0? = null
    var shareClickAction: Action0? = null
    private lateinit var rlWhiteView: View
    private lateinit var tvTitle: TextView
    lateinit var ivMusicPic: RoundedImageView
    private lateinit var rlBlackView: View
    lateinit var ivShareWhite: ImageView
    lateinit var ivBackWhite: ImageView
    lateinit var ivShareBlack: ImageView
    private lateinit var ivBackBlack: ImageView
    private lateinit var clTitlebarView: View

    /**
     * Built from opaque white and opaque black; updateTitlebarAlpha passes its alpha to it to pick
     * the title colour.
     */
    private var gradientUtil: LinearGradientUtil = LinearGradientUtil(Color.argb(255, 255, 255, 255),
            Color.argb(255, 0, 0, 0))

    constructor(context: Context?) : super(context, null, 0) {
        LayoutInflater.from(this.context).inflate(R.layout.event_detail_titlebar, this)
        initViews()
        initClickListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0) {
        LayoutInflater.from(this.context).inflate(R.layout.event_detail_titlebar, this)
        initViews()
        initClickListener()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.event_detail_titlebar, this)
        initViews()
        initClickListener()
    }

    private fun initViews() {
        clTitlebarView = findViewById(R.id.cl_titlebar_view)
        rlWhiteView = findViewById(R.id.titlebar_white_view)
        ivShareBlack = findViewById(R.id.titlebar_share)
        ivBackBlack = findViewById(R.id.titlebar_back)
        rlBlackView = findViewById(R.id.titlebar_black_view)
        ivShareWhite = findViewById(R.id.titlebar_whiteshare)
        ivBackWhite = findViewById(R.id.titlebar_whiteback)
        tvTitle = findViewById(R.id.evnet_titlebar_title)
        ivMusicPic = findViewById(R.id.music_pic_image_view)
    }

    /**
     * Needs initViews to have run first, or the lateinit icons throw on access; calling it again
     * replaces the existing listeners.
     */
    fun initClickListener() {
        ivShareBlack.setOnClickListener {
            shareClickAction?.action()
        }
        ivShareWhite.setOnClickListener {
            shareClickAction?.action()
        }
        ivBackBlack.setOnClickListener {
            backClickAction?.action()
        }
        ivBackWhite.setOnClickListener {
            backClickAction?.action()
        }
    }

    /**
     * The value is not clamped. The title and the black set take alpha while the white set takes 1
     * - alpha, so at 0.3 they sit at 0.3 and 0.7. The background is white with an alpha of 255 *
     * alpha, truncated, so 0.5 gives 127.
     */
    fun updateTitlebarAlpha(alpha: Float) {
        ViewHelper.setAlpha(tvTitle, alpha)
        ViewHelper.setAlpha(rlBlackView, alpha)
        ViewHelper.setAlpha(rlWhiteView, 1 - alpha)

        tvTitle.setTextColor(gradientUtil.getColor(alpha))
        clTitlebarView.setBackgroundColor(Color.argb((255 * alpha).toInt(), 255, 255, 255))
        // The white set is shown only up to 0.2: 0.2 keeps it on and 0.21 turns it off.
        rlWhiteView.setVisible(alpha <= 0.2)
    }

    /**
     * A null title leaves the view untouched; an empty one hides it, and any other text is shown.
     */
    fun setTitleValue(title: String?) {
        title?.let {
            if (it.isEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = it
            }
        }
    }
}
