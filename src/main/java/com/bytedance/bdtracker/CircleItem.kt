/*
 * Wraps a TagModel as a list row that is either a section title or a circle, and records when the
 * row was last selected.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.common.model.bean.TagModel

class CircleItem(val tagModel: TagModel) : MultiItemEntity {
    /**
     * Holds the System.nanoTime() of the latest selection, so a later pick has a larger value; it
     * is -1 while the row is not selected.
     */
    var numberObj: Long = -1L
        private set

    var isSelected: Boolean = false
        set(isSelect) {
            field = isSelect
            //选中时间，当取消的时候要重新设置时间
            numberObj = if (isSelect) System.nanoTime() else -1L
        }

    var type = keyCircle
    var text = ""

    companion object{
        val typeTitle = 0
        val typeCircle = 1

        val keyTitle = "title"
        val keyCircle = "circle"
        val labelFirst = "已加入圈子"
        val labelSecond = "推荐圈子"
    }

    override fun getItemType(): Int = if(type == keyTitle) typeTitle else typeCircle

}
