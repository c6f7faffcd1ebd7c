// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The app's client key, given once at start.
package com.bytedance.sdk.account.bdopen.impl

class BDOpenConfig(@JvmField val clientKey: String)
