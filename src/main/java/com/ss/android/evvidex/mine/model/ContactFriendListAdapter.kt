/*
 * Shows a mixed list of in-app friends and phone-contact entries, and picks each row's layout by
 * the item type that init registers. convert hands each row to bindUserItem, which runs both
 * binders in turn. Each binder returns at once unless its own model is set on the item, so a row
 * fills only the layout for the model it carries. In-app rows show an avatar, name, contact name
 * and follow state. Contact rows get a cycling default avatar and an invite button. Taps are
 * registered as child clicks, so the adapter's child-click listener receives them by view id.
 */
package com.ss.android.evvidex.mine.model

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.MultipleUserItem
import com.ss.android.evvidex.common.model.bean.PhoneFriendModel
import com.ss.android.evvidex.common.model.bean.TcFriendModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils

import platform.http.PageLifecycle

class ContactFriendListAdapter(
    private val pageLifecycle: PageLifecycle,
    private val context: Context?,
    pageName: String,
    data: List<MultipleUserItem>?
) : BaseMultiItemQuickAdapter<MultipleUserItem?, BaseViewHolder>(data) {
    val tcFriendModels = ArrayList<TcFriendModel>()
    val phoneFriendModels = ArrayList<PhoneFriendModel>()


    init {
        addItemType(
            TC_FRIEND_TYPE,
            R.layout.tc_friend_list_item
        )
        addItemType(
            PHONE_FRIEND_TYPE,
            R.layout.phone_user_list_item
        )
    }

    override fun convert(helper: BaseViewHolder, item: MultipleUserItem?) {
        bindUserItem(helper, item)
    }

    /**
     * Protected so a subclass can reuse the binding. A null item or holder leaves the row as it
     * is.
     */
    protected fun bindUserItem(help: BaseViewHolder?, item: MultipleUserItem?) {
        if (item == null || help == null) {
            return
        }
        bindTcFriend(help, item)
        bindPhoneFriend(help, item)
    }

    private fun bindTcFriend(help: BaseViewHolder, item: MultipleUserItem) {
        val friendModel = item.tcFriendModel ?: return
        // The section label shows only on the row with index 0, so it heads the in-app friends
        // once.
        help.setGone(R.id.tc_friend_label, item.friendModelIndex == 0)
        val avatarView =
            help.getView<ImageView>(R.id.tc_friend_avatar)
        ImageLoaderUtils.displayImage(pageLifecycle, friendModel.iconUrl, avatarView, R.drawable.all_head64)
        help.setText(R.id.tc_friend_name, friendModel.name)
        // With no contact name, the description view is gone; otherwise it shows the prefixed
        // contact name.
        if (TextUtils.isEmpty(friendModel.phoneName)) {
            help.setGone(R.id.tc_friend_desc, false)
        } else {
            help.setGone(R.id.tc_friend_desc, true)
            help.setText(
                R.id.tc_friend_desc,
                "通讯录好友：" + friendModel.phoneName
            )
        }

        // The label depends on both follow flags, but the checked state below follows isFollowing
        // alone.
        help.setText(
            R.id.ctv_tc_friend_follow,
            Utils.getFollowText(friendModel.isFollowing, friendModel.isFollower)
        )
        if (friendModel.isFollowing) {
            help.setChecked(R.id.ctv_tc_friend_follow, true)
        } else {
            help.setChecked(R.id.ctv_tc_friend_follow, false)
        }
        // These ids reach the adapter's child-click listener, which must tell the row tap from the
        // follow tap by id.
        help.addOnClickListener(R.id.tc_friend_item_layout)
        help.addOnClickListener(R.id.ctv_tc_friend_follow)
    }

    private fun bindPhoneFriend(help: BaseViewHolder, item: MultipleUserItem) {
        val friendModel = item.phoneFriendModel ?: return
        help.setGone(R.id.phone_user_label, item.phoneModelIndex == 0)
        // Cycle through the three default avatars
        val index = item.phoneModelIndex % 3
        // Example: phoneModelIndex 4 gives 4 % 3 = 1, the second avatar. A negative index gives a
        // negative remainder and falls to the third.
        var avatar = when (index) {
            0 -> R.drawable.ic_recommend_avatar_default_one
            1 -> R.drawable.ic_recommend_avatar_default_two
            else -> R.drawable.ic_recommend_avatar_default_three
        }
        help.setText(R.id.ctv_user_invite, "去邀请")
        help.setImageResource(R.id.phone_user_avatar, avatar)

        help.setText(R.id.phone_user_name, friendModel.phoneName)
        help.addOnClickListener(R.id.ctv_user_invite)
    }

    companion object {
        /**
         * Each item's reported type must equal one of these for its layout to be found.
         */
        private const val TC_FRIEND_TYPE = 1
        private const val PHONE_FRIEND_TYPE = 2
    }
}
