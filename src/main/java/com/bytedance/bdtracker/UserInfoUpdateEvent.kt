package com.bytedance.bdtracker

/**
 * EventBus event: the user's description (updateDesc) or address (updateAddress) changed in the
 * account's extra info; the new text comes with it.
 */
class UserInfoUpdateEvent(@JvmField val updateDesc: Boolean, @JvmField val updateAddress: Boolean) {
    var description: String? = null
    var address: String? = null
}
