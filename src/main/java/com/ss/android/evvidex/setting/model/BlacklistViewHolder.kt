/*
 * Shows one blacklisted site in a list row: the avatar, the name, the description and a button
 * whose click goes to popClickAction. Views are looked up once in init. After that, updateWithItem
 * refreshes them and rebinds both click listeners to the current item on every bind. The click
 * actions are public fields, which the adapter fills in after make builds the holder.
 */
package com.ss.android.evvidex.setting.model

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.detail.controller.BlacklistResultModel
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.item_black_list_manage)
class BlacklistViewHolder(private val pageLifecycle: PageLifecycle, view: View) : BaseViewHolder<BlacklistResultModel.Sites>(view) {
    /**
     * Null means a click does nothing. The listeners read this field when the click happens, so a
     * value set later still applies.
     */
    var avatarClickAction: Action1<BlacklistResultModel.Sites>? = null
    var popClickAction: Action1<BlacklistResultModel.Sites>? = null
    /**
     * These are set in init, and reading any of them before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var avatarImg: AvatarImageView
    private lateinit var nicknameTxt: TextView
    private lateinit var signTxt: TextView
    private lateinit var popBtn: Button

    override fun init() {
        avatarImg = itemView.findViewByIdCompat(R.id.avatar_img) as AvatarImageView
        nicknameTxt = itemView.findViewByIdCompat(R.id.nickname_txt) as TextView
        signTxt = itemView.findViewByIdCompat(R.id.sign_txt) as TextView
        popBtn = itemView.findViewById(R.id.pop_blacklist)
    }

    override fun updateWithItem(item: BlacklistResultModel.Sites) {
        // Listeners are replaced on each bind, so a recycled row reports the item it now shows and
        // not the one it showed before.
        avatarImg.setOnClickListener {
            avatarClickAction?.action(item)
        }
        popBtn.setOnClickListener {
            popClickAction?.action(item)
        }
        // Along with the icon and both verification fields, the avatar view is given the page
        // lifecycle.
        avatarImg.updateItem(pageLifecycle, item.icon, item.verifications, item.verificationList)
        nicknameTxt.text = item.name
        signTxt.text = item.description
    }

    companion object {
        // Inflates the layout declared by @LayoutResource and wraps it in a holder
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, group: ViewGroup?): BlacklistViewHolder {
            val view = BaseViewHolder.makeView(BlacklistViewHolder::class.java, group)
            return BlacklistViewHolder(pageLifecycle, view)
        }
    }
}
