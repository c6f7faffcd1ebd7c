/*
 * Groups a name string with two PhotoUpImageItem lists, bgList and waterMarkList; only the two
 * lists are exposed, through getters, while the name stays private.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.PhotoUpImageItem

class ImageUploadPlan(private val tccName: String, private val bgList: List<PhotoUpImageItem>, private val waterMarkList: List<PhotoUpImageItem>) {

    fun getBgList(): List<PhotoUpImageItem> {
        return bgList
    }

    fun getWaterMarkList(): List<PhotoUpImageItem> {
        return waterMarkList
    }
}
