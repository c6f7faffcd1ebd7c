package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

/**
 * 首页头部view的显隐状态
 * 首页头部是否透明
 */
data class HomeHeaderVisibleEvent(
        @JvmField val isViewVisible:Boolean,
        @JvmField val statusBarTransparent:Boolean
)
