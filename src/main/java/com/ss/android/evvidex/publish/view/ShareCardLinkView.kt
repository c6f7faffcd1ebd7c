/*
 * Shows a link card made of an avatar image and a description line. The constructor inflates the
 * layout and binds both views, and bindLinkCard fills them through Glide requests tied to the
 * given fragment.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.util.ImageLoaderUtils

class ShareCardLinkView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_share_card_link_view, this)

        initViews()
    }

    private lateinit var ivLinkAvatar: ImageView
    private lateinit var tvLinkContent: TextView

    private fun initViews() {
        ivLinkAvatar = findViewById(R.id.iv_link_avatar)
        tvLinkContent = findViewById(R.id.tv_link_content)
    }

    /**
     * If genGlideRequests yields null, the avatar load is skipped but the description is still
     * set.
     */
    fun bindLinkCard(fragment: BaseDialogFragment, avatar: String, desc: String) {
        ImageLoaderUtils.genGlideRequests(fragment, ivLinkAvatar.context)
                ?.load(avatar)
                ?.centerCrop()
                ?.into(ivLinkAvatar)
        // Clears any background colour from the layout, so only the loaded avatar shows behind the
        // image.
        ivLinkAvatar.setBackgroundColor(Color.TRANSPARENT)

        tvLinkContent.text = desc
    }

}
