package com.ss.android.evvidex.lorriren.agent

/**
 * The account's state with the cloud album service: whether it is bound (authorized), whether a
 * mobile number is bound, and whether that number already has a service account.
 */
class BindLorriRenInfo {
    var isBind: Boolean = false
    var isBindMobile: Boolean = false
    var isRegister: Boolean = false
    var mobileNumber: String? = null
}
