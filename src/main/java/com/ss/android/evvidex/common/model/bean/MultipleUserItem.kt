package com.ss.android.evvidex.common.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the contacts list: either an app user (with its index among them) or a contact to
 * invite (with its index among those).
 */
class MultipleUserItem(
        val tcFriendModel: TcFriendModel?,
        val friendModelIndex: Int,
        val phoneFriendModel: PhoneFriendModel?,
        val phoneModelIndex: Int
) : MultiItemEntity {

    override fun getItemType(): Int = if (tcFriendModel != null) TYPE_TC_FRIEND else TYPE_PHONE_FRIEND

    companion object {
        const val TYPE_TC_FRIEND = 1
        const val TYPE_PHONE_FRIEND = 2
    }
}
