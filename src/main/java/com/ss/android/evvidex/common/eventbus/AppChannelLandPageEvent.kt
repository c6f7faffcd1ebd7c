/*
 * Event carrying a url to open and an optional open type.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class AppChannelLandPageEvent(@JvmField val openUrl: String?, @JvmField val openType:String = "") {

}
