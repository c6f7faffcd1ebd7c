package com.bytedance.bdtracker

/**
 * 提供pageId的接口
 */
interface PageIdProvider {
    /**
     * 返回pageId
     */
    val pageId: String
        get() = ""
}
