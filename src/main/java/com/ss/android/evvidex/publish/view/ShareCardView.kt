/*
 * Shows two selectable share cards, a picture card and a link card, and reports which one the user
 * picks. The constructor inflates the layout, looks up the child views and then attaches click
 * listeners, so every lateinit view is set before any listener can fire. Tapping either card
 * writes the choose property, whose setter repaints both cards through onChoose and forwards the
 * index to chooseAction. Tapping the picture image itself calls photoClickAction instead. The bind
 * and load methods only fill in card content and never change the selection.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.bind
import platform.android.extension.findColor
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

/**
 * 分享卡片选择
 */
class ShareCardView: FrameLayout {

    /**
     * Resolved through the bind delegate against this view, not assigned in initView like the
     * other views.
     */
    private val mBottomDivider by bind<View>(this, R.id.share_card_v_divider)
    private lateinit var shareCardLayout: LinearLayout
    private lateinit var pictureLayout: RelativeLayout

    private lateinit var pictureText: TextView
    private lateinit var pictureImage: ImageView
    private lateinit var pictureCheck: ImageView

    private lateinit var linkLayout: RelativeLayout
    private lateinit var linkText: TextView
    private lateinit var linkAvatar: ImageView
    private lateinit var linkContent: TextView
    private lateinit var linkCheck: ImageView
    private lateinit var wallpaperTitle: TextView


    /**
     * Selected card index: 0 for the picture card, anything else for the link card. The setter
     * runs onChoose only when the value changes, so assigning 0 before any other value repaints
     * nothing and fires no callback.
     */
    var choose: Int = 0
        set(value) {
            if (field != value) {
                field = value
                onChoose(value)
            }
        }

    /**
     * Receives the new index after each repaint in onChoose.
     */
    var chooseAction: Action1<Int>? = null
    /**
     * Invoked on taps on the picture image, which has its own listener separate from the picture
     * card's.
     */
    var photoClickAction: Action0? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this as the root attaches the layout's views to this FrameLayout, which
        // the findViewById calls in initView rely on.
        LayoutInflater.from(context).inflate(R.layout.widget_share_card_view, this)
        initView()
        initBehavior()
    }

    private fun initView() {
        shareCardLayout = findViewById(R.id.ll_share_card)
        pictureLayout = findViewById(R.id.rl_picture)
        pictureText = findViewById(R.id.tv_picture)
        pictureImage = findViewById(R.id.iv_picture)
        pictureCheck = findViewById(R.id.iv_picture_check)
        linkLayout = findViewById(R.id.rl_link)
        linkText = findViewById(R.id.tv_link)
        linkAvatar = findViewById(R.id.iv_link_avatar)
        linkContent = findViewById(R.id.tv_link_content)
        linkCheck = findViewById(R.id.iv_link_check)
        wallpaperTitle = findViewById(R.id.wallpaper_title)
    }

    private fun initBehavior() {
        pictureLayout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                choose = 0
            }
        })

        pictureImage.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                photoClickAction?.action()
            }
        })

        linkLayout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                choose = 1
            }
        })
    }

    /**
     * 0 selects the picture card, any other value the link card.
     */
    fun onChoose(index: Int) {
        // Example: when choose goes from 0 to 1, this takes the else branch. The link card gets
        // the sezhi_2 background and the selected checkbox, the picture card goes back to white,
        // and 1 is passed to chooseAction.
        if (index == 0) {
            pictureLayout.setBackgroundColor(findColor(R.color.sezhi_2))
            pictureCheck.setImageResource(R.drawable.photo_group_checkbox_select)
            linkLayout.setBackgroundColor(findColor(R.color.white))
            linkCheck.setImageResource(R.drawable.select_box_guide_page)
        } else {
            pictureLayout.setBackgroundColor(findColor(R.color.white))
            pictureCheck.setImageResource(R.drawable.select_box_guide_page)
            linkLayout.setBackgroundColor(findColor(R.color.sezhi_2))
            linkCheck.setImageResource(R.drawable.photo_group_checkbox_select)
        }
        // A direct call to onChoose repaints and notifies without updating choose, so the stored
        // index can then disagree with what is shown.
        chooseAction?.action(index)
    }


    fun bindLinkCard(pageLifecycle: PageLifecycle, avatar: String, desc: String) {
        // If genGlideRequests yields null, the safe-call chain skips the load and the avatar keeps
        // its current image, but the lines below still run.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, linkAvatar.context)
                ?.load(avatar)?.centerCrop()?.into(linkAvatar)
        linkAvatar.setBackgroundColor(Color.TRANSPARENT)
        linkContent.text = desc
    }

    fun showDefaultLinkCard(desc: String) {
        // Fills the link card with the bundled default share icon instead of loading a remote
        // avatar.
        linkAvatar.setImageResource(R.drawable.icon_for_default_share)
        linkAvatar.setBackgroundColor(Color.TRANSPARENT)
        linkContent.text = desc
    }

    fun loadPictureCard(pageLifecycle: PageLifecycle, cardPath: String) {
        // Loads the card image center-cropped into pictureImage, using the same null-skipping
        // chain as bindLinkCard.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, linkAvatar.context)
                ?.load(cardPath)?.centerCrop()?.into(pictureImage)
        pictureImage.setBackgroundColor(Color.TRANSPARENT)
    }

    fun showWallpaperTitle() {
        // Only shows the title; nothing in this view hides it again.
        wallpaperTitle.visibility = View.VISIBLE
    }

    fun setPictureText(pictureText: String) {
        this.pictureText.text = pictureText
    }

    fun hideBottomDivider() {
        // The divider can only be hidden here; no method shows it again.
        mBottomDivider.setVisible(false)
    }
}
