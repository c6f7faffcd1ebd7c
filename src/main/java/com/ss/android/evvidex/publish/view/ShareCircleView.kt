/*
 * Lets the user choose between sharing to a circle as a link card or as a token card, and reports
 * the choice. Construction inflates the layout, forces vertical orientation, finds the child views
 * and wires both cards through the noDoubleClick helper. Each tap writes the choose property. Its
 * setter repaints through onChoose only when the index changes, and then passes the index to
 * chooseAction. bindLinkCard and setTokenTip fill in card content without touching the selection.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.bind
import platform.android.extension.findColor
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * 分享到圈子
 */
class ShareCircleView : LinearLayout {

    private lateinit var circleCardLayout: LinearLayout
    private lateinit var linkLayout: RelativeLayout
    private lateinit var linkText: TextView
    private lateinit var linkAvatar: ImageView
    private lateinit var linkContent: TextView
    private lateinit var linkCheck: ImageView
    private lateinit var tokenLayout: RelativeLayout
    private lateinit var emojiText: TextView

    /**
     * Checkbox of the token card, looked up by the iv_picture_check id.
     */
    private lateinit var tokenCheck: ImageView

    /**
     * 0 selects the link card and other values the token card. Writing the current value does
     * nothing, so the initial 0 never triggers onChoose on its own.
     */
    var choose : Int = 0
        set(value){
            if (field != value){
                field = value
                onChoose(value)
            }
        }
    var chooseAction : Action1<Int>? = null

    /**
     * Token tip label, resolved through the bind delegate rather than in initView.
     */
    private val mShareTokenTipTv by bind<TextView>(this, R.id.tv_share_token_tip)

    constructor(context: Context) : this(context, null, 0){

    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){

    }

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style){
        LayoutInflater.from(context).inflate(R.layout.widget_share_circle_view, this)
        // Set in code after inflation, so the children stack vertically whatever orientation the
        // passed attributes give.
        orientation = LinearLayout.VERTICAL
        initView()
        initBehavior()
    }

    private fun initView() {
        circleCardLayout = findViewById(R.id.ll_share_circle_card)
        tokenLayout = findViewById(R.id.rl_circle_token)
        emojiText = findViewById(R.id.tv_share_circle_emoji)
        tokenCheck = findViewById(R.id.iv_picture_check)
        linkLayout = findViewById(R.id.rl_link)
        linkText = findViewById(R.id.tv_link)
        linkAvatar = findViewById(R.id.iv_link_avatar)
        linkContent = findViewById(R.id.tv_link_content)
        linkCheck = findViewById(R.id.iv_link_check)
    }

    private fun initBehavior() {
        // Taps arrive as rx Action1<Void> callbacks, the form noDoubleClick takes here. Each one
        // only writes choose and leaves the repaint and notification to the setter.
        val linkClick = rx.functions.Action1<Void> {
            choose = 0
        }
        val tokenClick = rx.functions.Action1<Void> {
            choose = 1
        }
        linkLayout.noDoubleClick(linkClick)
        tokenLayout.noDoubleClick(tokenClick)
    }

    /**
     * 0 selects the link card, any other value the token card.
     */
    fun onChoose(choose : Int){
        // Both colors are looked up once per call and shared by the two branches.
        val colorWhite = findColor(R.color.white)
        val colorSelected = findColor(R.color.sezhi_2)
        // Example: tapping the token card while choose is 0 sets it to 1. This then takes the else
        // branch, highlights the token card, turns the link card white and sends 1 to
        // chooseAction.
        if (choose == 0){
            tokenLayout.setBackgroundColor(colorWhite)
            tokenCheck.setImageResource(R.drawable.select_box_guide_page)
            linkLayout.setBackgroundColor(colorSelected)
            linkCheck.setImageResource(R.drawable.photo_group_checkbox_select)
        }else{
            tokenLayout.setBackgroundColor(colorSelected)
            tokenCheck.setImageResource(R.drawable.photo_group_checkbox_select)
            linkLayout.setBackgroundColor(colorWhite)
            linkCheck.setImageResource(R.drawable.select_box_guide_page)

        }
        chooseAction?.action(choose)
    }


    fun bindLinkCard(pageLifecycle: PageLifecycle, image : String?, desc : String){

        // A null image falls back to the bundled default share icon. A non-null image is loaded
        // center-cropped, and the load is skipped if genGlideRequests yields null.
        if (image != null) {
            ImageLoaderUtils.genGlideRequests(pageLifecycle, linkAvatar.context)
                    ?.load(image)?.centerCrop()?.into(linkAvatar)
        } else {
            linkAvatar.setImageResource(R.drawable.icon_for_default_share)
        }
        linkAvatar.setBackgroundColor(Color.TRANSPARENT)
        linkContent.text = desc
    }

    fun setTokenTip(tipText: String, tokenEmoji: String?) {
        mShareTokenTipTv.text = tipText
        // A null tokenEmoji is assigned as is, which leaves the emoji label empty.
        emojiText.text = tokenEmoji
    }

}
